/*
 * Keeps the set of connected BLE devices by MAC address and sends packets to each one through the
 * BluetoothClient, choosing service and characteristic UUIDs by the type recorded at connect time.
 * addConnection registers a per-device status listener and a notify subscription. When the library
 * reports a disconnect, the listener clears the per-MAC maps and, unless disconnect() marked the
 * MAC beforehand, ReconnectTask retries the connection on the main-thread handler. The observable
 * connections list drives the periodic time and version sync tasks. The maps, the connections list
 * and userDisConnectList are shared by the send methods, the listener and the handler tasks.
 */
package com.evlezo.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.databinding.ObservableArrayList;
import android.databinding.ObservableList;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.evlezo.bluetooth.data.AppVersionData;
import com.evlezo.bluetooth.data.Enum.LightMode;
import com.evlezo.bluetooth.data.FanData;
import com.evlezo.bluetooth.data.LightData;
import com.evlezo.bluetooth.data.TimeData;
import com.evlezo.component.delegate.DefaultOnListChangedCallback;
import com.evlezo.component.preferences.AppPreferences_;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import evdenix.me.base.component.AppApplication;
import evdenix.me.base.utils.ContentUtil;

import static com.inuker.bluetooth.library.Constants.STATUS_CONNECTED;
import static com.inuker.bluetooth.library.Constants.STATUS_DISCONNECTED;
import static com.evlezo.bluetooth.BluetoothHelper.ACTION_DEVICE_CONNECTED;
import static com.evlezo.bluetooth.BluetoothHelper.ACTION_DEVICE_DISCONNECTED;
import static com.evlezo.bluetooth.BluetoothHelper.AUTH_BYTES;
import static com.evlezo.bluetooth.BluetoothHelper.EXTRA_DEVICE_ADDRESS;
import static com.evlezo.bluetooth.BluetoothHelper.INTEVAL_WRITE_TIME;
import static com.evlezo.bluetooth.BluetoothHelper.INTEVAL_WRITE_VERSION;
import static com.evlezo.bluetooth.BluetoothHelper.TYPE_1;
import static com.evlezo.bluetooth.BluetoothHelper.TYPE_2;
import static com.evlezo.bluetooth.BluetoothHelper.UUID_AUTH;
import static com.evlezo.bluetooth.BluetoothHelper.UUID_NOTIFY;
import static com.evlezo.bluetooth.BluetoothHelper.UUID_NOTIFY2;
import static com.evlezo.bluetooth.BluetoothHelper.UUID_SERVICE;
import static com.evlezo.bluetooth.BluetoothHelper.UUID_SERVICE2;
import static com.evlezo.bluetooth.BluetoothHelper.UUID_WRITE;
import static com.evlezo.bluetooth.BluetoothHelper.UUID_WRITE2;

public class BleHelper {
    private static final String TAG = "BLEHelper4";
    /**
     * ReconnectTask stops once its count reaches 18. Attempts run with counts 0 to 18, so a lost
     * device is tried at most 19 times, each later try 10 s after the previous one fails.
     */
    private final int retryMaxTimes = 18;
    private final int retryInterval = 10 * 1000;
    /**
     * MACs whose setup in addConnection has begun; each add or remove notifies changeListener.
     */
    private ObservableArrayList<String> connections = new ObservableArrayList<>();
    /**
     * Holds the exact listener object registered with the client, so the same instance can be
     * unregistered later.
     */
    private ArrayMap<String, BleConnectStatusListener> listeners = new ArrayMap<>();
    private ArrayMap<String, BleNotifyResponse> notifiers = new ArrayMap<>();
    /**
     * Device type (TYPE_1 or TYPE_2) per MAC; sendData sends nothing to a MAC without an entry
     * here.
     */
    private ArrayMap<String, Integer> types = new ArrayMap<>();
    private BluetoothClient client;
    private LocalBroadcastManager localBCM;
    private Context context;
    private AppPreferences_ pref;
    private boolean startedSync = false;
    /**
     * startedSync tracks whether at least one BLE MAC is in connections whenever onChanged fires;
     * the time and version sync tasks run while it is true.
     */
    private ObservableList.OnListChangedCallback changeListener = new DefaultOnListChangedCallback<ObservableList<String>>() {

        @Override
        public void onChanged(ObservableList<String> list) {
            // Only transitions act: callbacks are removed only if sync was running and posted only
            // if it was not. This keeps a second device from starting a second copy of each
            // self-rescheduling task.
            if (list.size() == 0) {
                boolean lastStarted = startedSync;
                startedSync = false;
                if (lastStarted) {
                    handler.removeCallbacks(timeSyncTask);
                    handler.removeCallbacks(versionSyncTask);
                }
            } else {
                boolean lastStarted = startedSync;
                startedSync = true;
                if (!lastStarted) {
                    handler.post(timeSyncTask);
                    handler.post(versionSyncTask);
                }
            }
        }
    };
    private Handler handler;

    public BleHelper(Context context) {
        this.context = context;
        client = AppApplication.getBluetoothClient(context);
        localBCM = LocalBroadcastManager.getInstance(context);
        pref = new AppPreferences_(context);
        // Main-looper handler, so the sync and reconnect tasks run one at a time on the main
        // thread.
        handler = new Handler(Looper.getMainLooper());
        // Registered before any connection exists, so the first added MAC starts the sync tasks.
        connections.addOnListChangedCallback(changeListener);
    }

    public void stop() {
        // Clearing every pending callback first drops scheduled sync runs and queued
        // ReconnectTasks. disconnectAll then marks each MAC as user-requested, so the listener
        // posts no new reconnect.
        handler.removeCallbacksAndMessages(null);
        disconnectAll();
    }

    public ObservableArrayList<String> getConnections() {
        return connections;
    }

    /**
     * Returns the listener stored for the MAC, or a new one that this method does not store.
     * addConnection puts it into listeners, and releaseConnectionResources depends on getting that
     * stored instance back.
     */
    public BleConnectStatusListener getListener(String mac) {
        BleConnectStatusListener rs = listeners.get(mac);
        if (rs == null) {
            rs = new BleConnectStatusListener() {
                @Override
                public void onConnectStatusChanged(String mac, int status) {
                    if (status == STATUS_CONNECTED) {
                        Log.i(TAG, "client Connected: " + mac);
                    } else if (status == STATUS_DISCONNECTED) {
                        Log.i(TAG, "client Disconnected: " + mac);
                        // An entry here came from disconnect(). It is consumed, so only that one
                        // disconnect skips the reconnect.
                        if (userDisConnectList.contains(mac)) {
                            userDisConnectList.remove(mac);
                        } else {
                            // Posting hands the reconnect to the main-thread handler instead of
                            // starting it inside the library callback.
                            handler.post(new ReconnectTask(mac, 0));
                        }

                        // Resources are released on every disconnect, whether or not the user
                        // asked for it, and only then is the broadcast sent. A disconnect the
                        // user did not ask for is followed by reconnect attempts.
                        releaseConnectionResources(mac);
                        localBCM.sendBroadcast(new Intent(ACTION_DEVICE_DISCONNECTED)
                                .putExtra(EXTRA_DEVICE_ADDRESS, mac)
                        );
                    }
                }
            };
        }
        return rs;
    }

    /**
     * Same lookup-or-create pattern as getListener; the new notifier only logs incoming data as
     * hex.
     */
    public BleNotifyResponse getNotifier(String mac) {
        BleNotifyResponse rs = notifiers.get(mac);
        if (rs == null) {
            rs = new BleNotifyResponse() {

                @Override
                public void onNotify(UUID service, UUID character, byte[] value) {
                    Log.i(TAG, "receive notify  data:" + BluetoothUtils.byte2hex(value));
                }

                @Override
                public void onResponse(int code) {
                }
            };
        }
        return rs;
    }


    /**
     * Membership alone counts, so a MAC reads as connected as soon as addConnection has added it.
     */
    public boolean isConnected(String mac) {
        return connections.contains(mac);
    }

    public boolean hasDeviceConnected() {
        return connections.size() != 0;
    }

    /**
     * Called after a successful connect, with the type found from the GATT services. The MAC goes
     * into connections first, which may post the sync tasks. When this runs on the main thread
     * those tasks run only after it returns, by which time types holds the entry sendData needs.
     * Type 1 subscribes on the first service; any other type subscribes on the second.
     */
    public void addConnection(String mac, int type) {
        Log.i(TAG, "add connected device:  " + mac + ", and type is  " + type);
        connections.add(mac);

        BleConnectStatusListener listener = getListener(mac);
        listeners.put(mac, listener);
        client.registerConnectStatusListener(mac, listener);

        types.put(mac, type);

        BleNotifyResponse notifier = getNotifier(mac);
        notifiers.put(mac, notifier);

        if (type == TYPE_1) {
            client.notify(mac, UUID_SERVICE, UUID_NOTIFY, notifier);
        } else {
            client.notify(mac, UUID_SERVICE2, UUID_NOTIFY2, notifier);
        }
    }

    /**
     * Marks the MAC as user-requested before disconnecting, so the listener skips the reconnect.
     * The connections entry is removed only when the listener reports the disconnect.
     */
    public void disconnect(String mac) {
        userDisConnectList.add(mac);
        client.disconnect(mac);
    }

    /**
     * Drops the MAC from connections at once but does not add it to userDisConnectList. If the
     * library reports this disconnect to the still-registered listener, that listener posts a
     * ReconnectTask.
     */
    public void removeAndDisconnect(String mac) {

        connections.remove(mac);
        client.disconnect(mac);

    }

    public void disconnectAll() {
        // Each MAC goes through disconnect(), so none of these disconnects triggers a reconnect.
        for (String mac : connections) {
            disconnect(mac);
        }
    }


    /**
     * Old fan models, matched by exact scanned name, get a light packet carrying the fan level in
     * its extras; every other device gets the fan packet. The light packet comes from a clone, so
     * the app's shared LightData keeps its own extras. Example: HIGH arrives as extras {1,0,0,0},
     * so an old fan gets the current light settings with extraA = 1.
     */
    public void sendFanLevelData(FanData fanData, int[] extras) {
        LightData data = (LightData) AppApplication.getLightData(context).clone();
        data.setExtraA(extras[0]);
        data.setExtraB(extras[1]);
        data.setExtraC(extras[2]);
        data.setExtraD(extras[3]);

        for (String mac : connections) {
            // A MAC never seen in a scan yields null, which OLD_DEVICE_FANS does not contain, so
            // that device gets the fan packet.
            String deviceName = BluetoothHelper.historyScanedMap.get(mac);
            sendData(mac, (BluetoothHelper.OLD_DEVICE_FANS.contains(deviceName)
                    ? data.getPackageData() : fanData.getPackageData()));
        }
    }

    /**
     * Both packets are built once, before the loop. Old fan models get the light settings with the
     * fan extras stored on FanData, so their packet still carries the last fan level. All other
     * devices get the data unchanged.
     */
    public void sendLightData(LightData data) {
        LightData compatibleData = (LightData) data.clone();
        compatibleData.setExtraA(FanData.extraA);
        compatibleData.setExtraB(FanData.extraB);
        compatibleData.setExtraC(FanData.extraC);
        compatibleData.setExtraD(FanData.extraD);

        byte[] defaultPackage = data.getPackageData();
        byte[] compatiblePackage = compatibleData.getPackageData();

        for (String mac : connections) {
            String deviceName = BluetoothHelper.historyScanedMap.get(mac);
            if (BluetoothHelper.OLD_DEVICE_FANS.contains(deviceName)) {
                sendData(mac, compatiblePackage);
                continue;
            }
            sendData(mac, defaultPackage);
        }
    }

    /**
     * Flips extraA on the caller's object, which keeps the flipped value after return, and only
     * then clones it, so both packets carry the flipped flag. Old fan models are skipped. Names
     * starting with an OLD_DEVICE_PREFIXS entry get the packet in the current light mode; all
     * others get the clone switched to SIDELIGHT. Example: extraA true on entry becomes 0 in both
     * packets.
     */
    public void sendSideLightControlData(LightData data) {
        boolean isExtraA = data.isExtraA();
        data.setExtraA(!isExtraA ? 1 : 0); // 取反
        LightData singleData = (LightData) data.clone();
        singleData.setLightMode(LightMode.SIDELIGHT);

        for (String mac : connections) {
            String deviceName = BluetoothHelper.historyScanedMap.get(mac);
            if (BluetoothHelper.OLD_DEVICE_FANS.contains(deviceName)) {
                continue;
            }

            boolean oldDevice = false;
            for (String prefix : BluetoothHelper.OLD_DEVICE_PREFIXS) {
                // A name that ContentUtil.isEmpty reports as empty is never tested with startsWith
                // and falls to the SIDELIGHT packet.
                if (!ContentUtil.isEmpty(deviceName)
                        && deviceName.startsWith(prefix)) {
                    oldDevice = true;
                    break;
                }
            }
            if (oldDevice) {
                sendData(mac, data.getPackageData());
            } else {
                sendData(mac, singleData.getPackageData());
            }
        }
    }

    /**
     * Sends the raw packet to every connected MAC; the per-device type is chosen in sendData(mac,
     * value).
     */
    public void sendData(final byte[] value) {
        for (String mac : connections) {
            sendData(mac, value);
        }
    }

    /**
     * Does nothing for a MAC that is not in connections or has no recorded type. All writes expect
     * no response. Type 1 writes straight to UUID_WRITE. Type 2 first writes AUTH_BYTES to
     * UUID_AUTH and sends the data from that write's callback.
     */
    public void sendData(final String mac, final byte[] value) {
        if (connections.contains(mac)) {
            Integer type = types.get(mac);
            if (type != null) {
                if (type.intValue() == TYPE_1) {

                    client.writeNoRsp(mac, UUID_SERVICE, UUID_WRITE, value, new BleWriteResponse() {
                        @Override
                        public void onResponse(int code) {

                        }
                    });

                } else if (type.intValue() == TYPE_2) {

                    // type 2 devices need the auth bytes written before each data write
                    client.writeNoRsp(mac, UUID_SERVICE2, UUID_AUTH, AUTH_BYTES, new BleWriteResponse() {
                        @Override
                        public void onResponse(int code) {

                            // The code is not checked, so the data write follows the auth write
                            // whether or not that write succeeded, and never comes before it.
                            client.writeNoRsp(mac, UUID_SERVICE2, UUID_WRITE2, value, new BleWriteResponse() {
                                @Override
                                public void onResponse(int code) {

                                }
                            });

                        }
                    });

                }
            }
        }
    }

    /**
     * Unregistering must come before listeners.remove. getListener returns the stored instance
     * only while it is in the map; afterwards it would build a new object the client never
     * registered. Removing the last MAC from connections stops the sync tasks through
     * changeListener.
     */
    private void releaseConnectionResources(String mac) {
        connections.remove(mac);
        client.unregisterConnectStatusListener(mac, getListener(mac));
        listeners.remove(mac);
        types.remove(mac);
        notifiers.remove(mac);
    }

    // =================== 自动校验时间 ===========================================
    private final Runnable timeSyncTask = new Runnable() {
        @Override
        public void run() {
            // A fresh TimeData with the current calendar is built on each run, so every packet
            // carries the time it is sent.
            TimeData data = new TimeData();
            data.setCalendar(Calendar.getInstance());
            Log.i(TAG, "timeSyncTask:  同步时间");
            for (String mac : connections) {
                sendData(mac, data.getPackageData());
            }
            // Reschedules itself every INTEVAL_WRITE_TIME ms (5 s) until changeListener or stop()
            // removes it.
            handler.postDelayed(timeSyncTask, INTEVAL_WRITE_TIME);
        }
    };

    // =================== 自动校验版本 ===========================================
    private final Runnable versionSyncTask = new Runnable() {
        @Override
        public void run() {
            AppVersionData data = new AppVersionData();
            Log.i(TAG, "versionSyncTask:  同步app版本");
            for (String mac : connections) {
                sendData(mac, data.getPackageData());
            }
            // Reschedules every INTEVAL_WRITE_VERSION ms (2 s), removed the same way as the time
            // task.
            handler.postDelayed(versionSyncTask, INTEVAL_WRITE_VERSION);
        }
    };



    /**
     * MACs whose next disconnect was requested through disconnect(). Duplicates are possible, and
     * each reported disconnect consumes one entry.
     */
    private ArrayList<String> userDisConnectList = new ArrayList<>();

    /**
     * One connection attempt for a lost MAC; retryTime counts the attempts already made and starts
     * at 0 from the status listener.
     */
    private class ReconnectTask implements Runnable {

        private String mac;
        private int retryTime;

        public ReconnectTask(String mac, int retryTime) {
            this.mac = mac;
            this.retryTime = retryTime;
        }

        @Override
        public void run() {

            // Each attempt carries its own library-level retries: up to 3 connect retries with 15
            // s timeouts and 3 service-discovery retries with 10 s timeouts.
            BleConnectOptions options = new BleConnectOptions.Builder()
                    .setConnectRetry(3)
                    .setConnectTimeout(15 * 1000)
                    .setServiceDiscoverRetry(3)
                    .setServiceDiscoverTimeout(10 * 1000)
                    .build();

            client.connect(mac, options, new BleConnectResponse() {
                @Override
                public void onResponse(int code, BleGattProfile data) {

                    boolean success = false;
                    // The GATT profile is read only when the code is success; on any other code
                    // data is left untouched.
                    if (BluetoothOperator.checkResponseSuccess(context, code)) {

                        int type = 0;
                        // The first service that matches either known service UUID decides the
                        // type. A device exposing neither leaves type 0.
                        for (BleGattService service : data.getServices()) {
                            if (service.getUUID().equals(UUID_SERVICE)) {
                                type = TYPE_1;
                                break;
                            } else if (service.getUUID().equals(UUID_SERVICE2)) {
                                type = TYPE_2;
                                break;
                            } else {
                                continue;
                            }
                        }
                        if (type != 0) {
                            success = true;

                            addConnection(mac, type);

                            localBCM.sendBroadcast(new Intent(ACTION_DEVICE_CONNECTED)
                                    .putExtra(EXTRA_DEVICE_ADDRESS, mac));
                        } else {
                            // A device without a known service is disconnected and counts as a
                            // failure, so the retry below still applies.
                            client.disconnect(mac);
                        }
                    }

                    if (!success) {
                        // Example: a task with retryTime 17 fails and posts retryTime 18 after 10
                        // s. If that one fails too, 18 is not below 18, so retries stop.
                        if (retryTime < retryMaxTimes) {
                            handler.postDelayed(new ReconnectTask(mac, retryTime + 1), retryInterval);
                        }
                    }
                }
            });
        }
    }
}
