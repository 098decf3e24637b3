// Stand-in for the BLE library's client. It answers as the devices NearbyDevices lists: a search
// finds them (classic tasks the "spp" ones, BLE tasks the others, with an advertisement carrying
// name and service), a BLE device connects with its one service, and every frame written to it is
// kept in NearbyDevices. Callbacks come on the main looper, as the library's do.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static com.inuker.bluetooth.library.Constants.REQUEST_FAILED;
import static com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS;
import static com.inuker.bluetooth.library.Constants.STATUS_CONNECTED;
import static com.inuker.bluetooth.library.Constants.STATUS_DISCONNECTED;

/**
 * Serves searches, connects, notify requests and writes from the NearbyDevices list instead of the
 * radio, posting every reply on the main looper; connect records the address in a set that writes,
 * notify requests and disconnect check.
 */
public class BluetoothClient {
    private static final UUID GENERIC_ACCESS = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Handler searchHandler = new Handler(Looper.getMainLooper());
    private final Set<String> connected = new HashSet<>();
    private final Map<String, List<BleConnectStatusListener>> statusListeners = new HashMap<>();
    private SearchResponse searching;

    public BluetoothClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isBluetoothOpened() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public boolean isBleSupported() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean openBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.enable();
    }

    /** Runs the request's tasks in order; each finds the listed devices of its kind once. */
    public void search(SearchRequest request, final SearchResponse response) {
        stopSearch();
        searchHandler.post(new Runnable() {
            @Override
            public void run() {
                searching = response;
                response.onSearchStarted();
            }
        });
        // Devices are not scanned but posted at their task's start: a classic task of 5000 ms then
        // a BLE task of 3000 ms gives spp devices at 0 ms, BLE ones at 5000 ms and onSearchStopped
        // at 8000 ms.
        long at = 0;
        for (SearchRequest.Task task : request.getTasks()) {
            for (final NearbyDevices.Device d : NearbyDevices.all()) {
                if (d.isSpp() == task.classic) {
                    searchHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            response.onDeviceFounded(found(d));
                        }
                    }, at);
                }
            }
            at += task.duration;
        }
        searchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                searching = null;
                response.onSearchStopped();
            }
        }, at);
    }

    /** A search that has started is reported canceled; one not yet started just does not run. */
    public void stopSearch() {
        searchHandler.removeCallbacksAndMessages(null);
        if (searching != null) {
            SearchResponse response = searching;
            searching = null;
            response.onSearchCanceled();
        }
    }

    /**
     * The options are ignored, unlike the library, which retries and times out by them; the
     * profile holds only the generic access service and the device's own.
     */
    public void connect(final String mac, BleConnectOptions options, final BleConnectResponse response) {
        final NearbyDevices.Device d = NearbyDevices.find(mac);
        if (d == null || d.isSpp()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    response.onResponse(REQUEST_FAILED, null);
                }
            });
            return;
        }
        connected.add(mac);
        handler.post(new Runnable() {
            @Override
            public void run() {
                response.onResponse(REQUEST_SUCCESS, new BleGattProfile(Arrays.asList(
                        new BleGattService(GENERIC_ACCESS), new BleGattService(d.service()))));
            }
        });
        status(mac, STATUS_CONNECTED);
    }

    public void disconnect(String mac) {
        if (connected.remove(mac)) {
            status(mac, STATUS_DISCONNECTED);
        }
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        if (!statusListeners.containsKey(mac)) {
            statusListeners.put(mac, new ArrayList<BleConnectStatusListener>());
        }
        statusListeners.get(mac).add(listener);
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        if (statusListeners.containsKey(mac)) {
            statusListeners.get(mac).remove(listener);
        }
    }

    /**
     * The characteristic is ignored and onNotify is never called, unlike the library, which
     * delivers that characteristic's notifications.
     */
    public void notify(String mac, UUID service, UUID character, final BleNotifyResponse response) {
        final int code = offers(mac, service) ? REQUEST_SUCCESS : REQUEST_FAILED;
        handler.post(new Runnable() {
            @Override
            public void run() {
                response.onResponse(code);
            }
        });
    }

    /** The device takes the frame at once; the response follows on the main looper. */
    public void writeNoRsp(String mac, UUID service, UUID character, byte[] value, final BleWriteResponse response) {
        final int code;
        // Only the service is checked; the characteristic is ignored, unlike the library, which
        // writes to it.
        if (offers(mac, service)) {
            NearbyDevices.receive(mac, value);
            code = REQUEST_SUCCESS;
        } else {
            code = REQUEST_FAILED;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                response.onResponse(code);
            }
        });
    }

    private boolean offers(String mac, UUID service) {
        NearbyDevices.Device d = NearbyDevices.find(mac);
        return connected.contains(mac) && d != null && service.equals(d.service());
    }

    private void status(final String mac, final int status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<BleConnectStatusListener> listeners = statusListeners.get(mac);
                if (listeners != null) {
                    for (BleConnectStatusListener l : new ArrayList<>(listeners)) {
                        l.onConnectStatusChanged(mac, status);
                    }
                }
            }
        });
    }

    private static SearchResult found(NearbyDevices.Device d) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(d.address);
        if (d.isSpp()) {
            hearName(device, d.name);
            return new SearchResult(device, null);
        }
        return new SearchResult(device, advertisement(d.name, d.service()));
    }

    /**
     * A classic device tells its name in its inquiry answer, and the phone's Bluetooth stack keeps
     * it for BluetoothDevice.getName(). Here that stack is Robolectric's, which takes the name
     * through its shadow; elsewhere the system does this itself.
     */
    private static void hearName(BluetoothDevice device, String name) {
        try {
            Object stack = Class.forName("org.robolectric.shadow.api.Shadow")
                    .getMethod("extract", Object.class).invoke(null, device);
            stack.getClass().getMethod("setName", String.class).invoke(stack, name);
        } catch (Exception e) {
            // not on Robolectric
        }
    }

    /** Advertisement AD structures: flags, complete local name, 128-bit service UUID. */
    private static byte[] advertisement(String name, UUID service) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        byte[] n = name.getBytes(Charset.forName("UTF-8"));
        out.write(n.length + 1);
        out.write(0x09);
        out.write(n, 0, n.length);
        out.write(17);
        out.write(0x07);
        long[] halves = {service.getLeastSignificantBits(), service.getMostSignificantBits()};
        for (long half : halves) {
            for (int i = 0; i < 8; i++) {
                out.write((int) (half >>> (8 * i)) & 0xFF);
            }
        }
        return out.toByteArray();
    }
}
