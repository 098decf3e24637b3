/*
 * Shows the saved device groups and ungrouped devices from the local database in a three-column
 * grid, runs Bluetooth scans that add matching nearby devices to it, and connects the devices a
 * user picks over SPP or BLE. A scan filters found names in this order of preference: a device
 * list from the server, a copy of that list cached in preferences, or built-in name prefixes. The
 * same source later decides which devices count as BLE. Found addresses go into BluetoothHelper's
 * static scanned set, and each row and group popup works out its icon at bind time from btHelper's
 * connection state and that set, so a refresh only needs notifyDataSetChanged. Connections start
 * asynchronously and report into shared counters, which afterFinishOneConnection checks to end the
 * loading state.
 */
package com.evlezo.view;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.akexorcist.bluetotohspp.library.BluetoothSPP;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.gelitenight.waveview.library.WaveView;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.evlezo.activity.R;
import com.evlezo.bluetooth.BluetoothHelper;
import com.evlezo.bluetooth.BluetoothOperator;
import com.evlezo.bluetooth.ScanRecord;
import com.evlezo.component.preferences.AppPreferences_;
import com.evlezo.db.DAO;
import com.evlezo.db.DeviceGroup;
import com.evlezo.db.DeviceInfo;
import com.evlezo.db.DeviceMultiItem;
import com.evlezo.db.DeviceType;
import com.evlezo.net.AppNetService;
import com.evlezo.net.BaseResult;
import com.evlezo.net.RemoteDeviceInfo;
import com.evlezo.net.RemoteDeviceResult;
import com.evlezo.utils.WaveHelper;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.collections4.Closure;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import evdenix.me.base.component.AppApplication;
import evdenix.me.base.component.AppService;
import evdenix.me.base.component.BaseActivity;
import evdenix.me.base.delegate.ArrayAdapter;
import evdenix.me.base.delegate.MultiItemAdapter;
import evdenix.me.base.utils.ContentUtil;
import evdenix.me.base.utils.NetworkUtil;
import evdenix.me.base.widget.PermissionSettingDialog;
import evdenix.me.base.widget.PopupMenuBuilder;

/**
 * 搜索/展示手机所配对的设备
 */
@EActivity(R.layout.activity_search)
@RuntimePermissions
public class SearchActivity2 extends BaseActivity {
    private static final String TAG = "SearchActivity";
    private static final int REQUEST_ENABLED_BT = 99;
    public static final int REQUEST_PERMISSION_SETTING = 98;
    private static final int REQUEST_EDIT = 97;

    //多样列表
    public final static int TYPE_ITEM = 1;
    public final static int TYPE_GROUP = 2;


    /**
     * Rows behind the main grid: groups first, then ungrouped saved devices as initData builds
     * them, then unsaved devices found during a scan appended after them. ItemsAdapter is built on
     * this list, and refreshData clears and refills it.
     */
    private List<DeviceMultiItem> dataList = new ArrayList<>();

    @Pref
    AppPreferences_ appPref;

    @ViewById
    RecyclerView rcvContent;

    @ViewById
    Toolbar barTitle;
    @ViewById
    ImageButton imbActionLeft;
    @ViewById
    TextView txvSearch;
    @ViewById
    View panelRoot;
    @ViewById
    View panelTop;
    @ViewById
    WaveView wave;

    /**
     * Drives the wave animation and the txvSearch label; it starts when a search starts and is
     * cancelled when the search stops or is cancelled.
     */
    private WaveHelper waveHelper;

    private ItemsAdapter itemsAdapter;
    /**
     * Set only once the library reports the search started, and cleared on stop or cancel.
     * txvSearchClicked ignores taps while it is true, and onSearchCanceled uses it to tell whether
     * mReceiver is registered.
     */
    private boolean isScanning = false;//是否正在进行搜索

    /**
     * Non-null only while a group popup is showing: showGroupDialog sets it and the popup's
     * dismiss listener clears it, so every refresh path checks for null before notifying it.
     */
    private GroupDialog currentGroupDialog;//当前正在展示的组

    private BluetoothHelper btHelper;

    private boolean autoConnectDialogShowed = false;

    private BluetoothClient bluetoothClient;


    /**
     * prepareAndConnect resets these three counters. Each connection attempt adds one to
     * totalResultCount when it reports, and a success also adds one to currentConnectedCount.
     */
    private int currentConnectedCount;//当前已经连接的灯的数量
    private int totalToConnectCount;//总共需要连接的灯的数量
    private int totalResultCount;   //连接结果的总数，不管连接成功与否

    private boolean hasDeviceConnected; //是否内部有灯连接

    /**
     * Filled by requestRemoteDeviceList. remoteBleDeviceList is the subset flagged as BLE, which
     * prepareAndConnect reads to split devices by transport.
     */
    private List<RemoteDeviceInfo> remoteDeviceList; //远端的设备数据
    private List<RemoteDeviceInfo> remoteBleDeviceList; //远端的设备数据中的BLE设备

    /**
     * Parsed from the JSON that requestRemoteDeviceList saved in preferences; it is used only when
     * the server list is not usable.
     */
    private List<RemoteDeviceInfo> storedDeviceList;//存储在本地的远端设备数据
    private List<RemoteDeviceInfo> storedBleDeviceList; //存储在本地的远端设备数据中的BLE设备

    /**
     * Both flags are set to false at the start of each load and turn true only once a non-empty
     * list has loaded. handleFoundDevice and prepareAndConnect prefer the remote list, then the
     * stored one, then the built-in prefixes.
     */
    private boolean canUseStoreDevicesToScan = false; //是否能使用存储在本地的数据进行设备检索
    private boolean canUserRemoteDevicesToScan = false; //是否能使用远端数据进行设备检索


    /**
     * Runs after views are bound. It asks for Bluetooth to be turned on if it is off and sets up
     * the circular wave. It then loads rows from the database and wires the grid and its click
     * listeners. Last, it simulates a tap on txvSearch, so a scan starts at once through the same
     * permission path as a user tap.
     */
    @AfterViews
    void init() {
        if (!BluetoothOperator.checkEnabled(this)) {
            BluetoothOperator.openBluetooth(this);
        }

        btHelper = AppApplication.getBtHelper(this);
        bluetoothClient = AppApplication.getBluetoothClient(getContext());
        wave.setShapeType(WaveView.ShapeType.CIRCLE);
        wave.setWaveColor(
                ContextCompat.getColor(getContext(), R.color.appWaveGreen),
                ContextCompat.getColor(getContext(), R.color.appWaveGreenLight)
        );
        wave.setShowWave(true);
        waveHelper = new WaveHelper(wave, txvSearch);


        initData();
        // Groups and single devices share one three-column grid, each row taking one cell.
        rcvContent.setLayoutManager(new GridLayoutManager(getContext(), 3));
        itemsAdapter = new ItemsAdapter(dataList);
        rcvContent.setAdapter(itemsAdapter);

        //列表的点击事件
        rcvContent.addOnItemTouchListener(itemClickListener);
        rcvContent.addOnItemTouchListener(itemLongClickListener);
        txvSearch.performClick();

        hasDeviceConnected = btHelper.hasDeviceConnected();

        // While this request is in flight, handleFoundDevice filters with the stored list or the
        // built-in prefixes.
        requestRemoteDeviceList(); //从远端服务器获取设备数据
    }

    /**
     * Appends to dataList without clearing it, so any call after the first must clear the list
     * first, as refreshData does. Groups are added before ungrouped devices, which fixes the order
     * in the grid.
     */
    private void initData() {
        List<DeviceGroup> groups = DAO.queryAllGroup();
        for (DeviceGroup group : groups) {
            dataList.add(new DeviceMultiItem(TYPE_GROUP, group));
        }

        List<DeviceInfo> deviceInfos = DAO.queryAllDeviceNotGrouped();
        for (DeviceInfo info : deviceInfos) {
            dataList.add(new DeviceMultiItem(TYPE_ITEM, info));
        }
    }

    /**
     * Handles the answer to the enable-Bluetooth request; a refusal only shows a toast and nothing
     * retries it.
     */
    @OnActivityResult(REQUEST_ENABLED_BT)
    void resultBluetooth(int code, final Intent data) {
        if (code != RESULT_OK) {
            toast("开启蓝牙失败");
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending main-thread callbacks and stops any running search, so no queued work or
        // search callback runs against the destroyed activity.
        getMainHandler().removeCallbacksAndMessages(null);
        bluetoothClient.stopSearch();
        super.onDestroy();
    }

    /**
     * 接收到了设备断开连接的广播
     */
    @Receiver(actions = "com.evlezo.activity.actions.ACTION_DEVICE_DISCONNECTED", local = true)
    void receiveDeviceDisconnected(@Receiver.Extra String extraAddress) {
        // Icons are computed from btHelper when a row binds, so redrawing the grid and any open
        // group popup is enough to show the device's new state.
        itemsAdapter.notifyDataSetChanged();
        if (currentGroupDialog != null) {
            currentGroupDialog.notifyDataSetChanged();
        }
    }

    /**
     * 设置时用户返回
     */
    @OnActivityResult(REQUEST_PERMISSION_SETTING)
    void resultPerMissionSetting(int code, Intent intent) {

        // The settings screen gives no usable answer, so the permission is checked directly. If it
        // is granted, the scan runs without going through the dispatcher again.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            doScanAfter23();
        }
    }

    @OnActivityResult(REQUEST_EDIT)
    void resultEdit(int code, Intent data) {
        // RESULT_OK from the group editor means groups or their members may have changed, so rows
        // are rebuilt from the database.
        if (code == RESULT_OK) {
            refreshData();
        }

    }

    @Click
    void imbActionLeftClicked() {
        finish();
    }

    @Click
    void imbActionRightClicked() {
        // A new group gets the current time in milliseconds as its id; the editor's answer comes
        // back through REQUEST_EDIT.
        DeviceGroupActivity_.intent(getContext())
                .groupId(System.currentTimeMillis())
                .isNewGroup(true)
                .startForResult(REQUEST_EDIT);
    }

    @Click
    void txvSearchClicked() {
        // Taps while a search is running are ignored.
        if (!isScanning) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//23以后需要开启位置权限
                // The generated dispatcher calls doScanAfter23 when the permission is held or
                // granted. It calls requestLCPermission when a rationale is due, and
                // noLCPermission when the user chose never to be asked again.
                SearchActivity2PermissionsDispatcher.doScanAfter23WithPermissionCheck(this);
            } else {
                doScan();
            }
        }
    }


    @NeedsPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
    void doScanAfter23() {
        doScan();
    }

    /**
     * 开启定位的提示
     */
    @OnShowRationale(Manifest.permission.ACCESS_COARSE_LOCATION)
    void requestLCPermission(final PermissionRequest request) {
        // Explains why location is needed. proceed shows the system permission prompt again;
        // cancel ends the request without scanning.
        new MaterialDialog.Builder(getContext())
                .theme(Theme.LIGHT)
                .title(R.string.tips)
                .content(R.string.lcPermissionRequest)
                .positiveText(R.string.allow)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        request.proceed();
                    }
                })
                .negativeText(R.string.deny)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        request.cancel();
                    }
                })
                .show();
    }

    /**
     * 用户勾选了不再提醒
     */
    @OnNeverAskAgain(Manifest.permission.ACCESS_COARSE_LOCATION)
    void noLCPermission() {
        // A stored preference can silence the settings prompt; when it is set, the scan is skipped
        // without any message.
        boolean ignoring = appPref.ignoreSDPermession().get();
        if (ignoring) {
            return;
        }
        // Offers to open the app settings; the return comes back as REQUEST_PERMISSION_SETTING and
        // is handled by resultPerMissionSetting.
        PermissionSettingDialog.build(this, REQUEST_PERMISSION_SETTING)
                .theme(Theme.DARK)
                .content(R.string.lcPermissionNever)
                .neverText(null)
                .show();
    }

    /**
     * 具体处理搜索的过程
     */
    private void doScan() {
        // Both device lists are reloaded before a scan unless already usable. The server request
        // is asynchronous, so this scan may still filter with the cache or the prefixes. The cache
        // read is synchronous and applies at once.
        if (!canUserRemoteDevicesToScan) {
            requestRemoteDeviceList();
        }

        if (!canUseStoreDevicesToScan) {
            requestStoreDeviceList();
        }
        // The stages run one after another, adding up to 18 seconds of scanning (5 + 4 + 5 + 4)
        // before onSearchStopped.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothClassicDevice(5000) // 经典蓝牙扫描5s
                .searchBluetoothLeDevice(4000) // BLE蓝牙扫描4s
                .searchBluetoothClassicDevice(5000) // 经典蓝牙扫描5s
                .searchBluetoothLeDevice(4000) // BLE蓝牙扫描4s
                .build();

        bluetoothClient.search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
                isScanning = true;
                txvSearch.setText(R.string.scanning);
                // The scanned set is cleared before refreshData. Every row then shows offline
                // until its device is found again, and refreshData rebuilds rows from the
                // database, dropping unsaved devices left over from the last scan.
                BluetoothHelper.scanedDevices.clear();
                refreshData();
                waveHelper.start();

                //监听蓝牙广播
                IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                // The ACTION_FOUND receiver also catches classic discovery broadcasts and routes
                // them into the same filter. It is registered only while a search runs, and
                // onSearchStopped, or onSearchCanceled after a start, unregisters it.
                registerReceiver(mReceiver, filter);
            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                if (device.scanRecord == null) {//scanRecord为null是经典蓝牙,有些设备在经典蓝牙模式下搜索不到,只有在用户手机连接的时候才会显示出来
                    if (device.device != null) {
                        if ((device.device.getBondState()) == BluetoothDevice.BOND_BONDED) {//已配对过
                            try {
                                // isConnected is a non-public BluetoothDevice method, so it is
                                // reached by reflection. A bonded classic device is reported only
                                // while it is connected, and any reflection failure just skips the
                                // device.
                                Method m = BluetoothDevice.class.getDeclaredMethod("isConnected");
                                m.setAccessible(true);
                                boolean isConnected = (boolean) m.invoke(device.device);
                                if (isConnected) {
                                    handleFoundDevice(device.device.getAddress(), device.device.getName());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {//未配对
                            handleFoundDevice(device.device.getAddress(), device.device.getName());
                        }
                    }
                    // Classic results end here; the code below handles BLE results, which carry
                    // advertisement bytes.
                    return;
                }
                String name = device.getName();
                // When the result has no name, the local name is parsed from the raw
                // advertisement. If parsing fails, name stays null and handleFoundDevice discards
                // the device.
                if (name == null) {
                    ScanRecord record = null;
                    try {
                        record = ScanRecord.parseFromBytes(device.scanRecord);
                        name = record.getDeviceName();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                handleFoundDevice(device.getAddress(), name);
            }

            @Override
            public void onSearchStopped() {
                isScanning = false;
                waveHelper.cancel();
                txvSearch.setText(R.string.clickToScan);

                // Pairs with the registration in onSearchStarted.
                unregisterReceiver(mReceiver);
            }

            @Override
            public void onSearchCanceled() {
                if (isScanning) { // registered only once the search has started
                    unregisterReceiver(mReceiver);
                }
                isScanning = false;
                waveHelper.cancel();
                txvSearch.setText(R.string.clickToScan);
            }
        });
    }

    /**
     * Passes each system ACTION_FOUND discovery to handleFoundDevice with the device's current
     * name; a device without a name is dropped there.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    handleFoundDevice(device.getAddress(), device.getName());
                }
            }
        }
    };

    /**
     * 处理搜索到的设备
     *
     * @param address 设备的MAC
     * @param name    设备的名字
     */
    private void handleFoundDevice(String address, String name) {

        if (ContentUtil.isEmpty(name)) {
            return;//屏蔽掉设备名称为空的设备
        }

        boolean matchedName = false; //设备名称是否匹配

        //过滤掉与发现的设备名称不相符的设备
        if (canUserRemoteDevicesToScan) { //如果可以使用远端的设备数据
            // Server entries must equal the found name exactly, unlike the built-in fallback
            // below, which only tests the start of the name.
            for (RemoteDeviceInfo remoteDeviceInfo : remoteDeviceList) {
                if (remoteDeviceInfo.getName().equals(name)) {
                    matchedName = true;
                    break;
                }
            }
        } else if (canUseStoreDevicesToScan){ //如果可以使用存储在本地的远端设备数据
            for (RemoteDeviceInfo remoteDeviceInfo : storedDeviceList) {
                if (remoteDeviceInfo.getName().equals(name)) {
                    matchedName = true;
                    break;
                }
            }
        } else { // 检测内置的名称前缀
            // With no list loaded, any built-in prefix at the start of the name is enough to
            // accept the device.
            for (String allowPrefix : BluetoothHelper.DEVICE_PREFIXS) {
                if (name.startsWith(allowPrefix)) {
                    matchedName = true;
                    break;
                }
            }
        }

        if (!matchedName) {
            return;
        }
        // historyScanedMap keeps the first name seen for each address across searches; this code
        // never clears it, unlike scanedDevices.
        if (!BluetoothHelper.historyScanedMap.containsKey(address)) {
            BluetoothHelper.historyScanedMap.put(address, name);
        }

        // scanedDevices is cleared when each search starts. An address therefore causes one redraw
        // and at most one new row per search, even when both the receiver and the search callback
        // report it.
        if (!BluetoothHelper.scanedDevices.contains(address)) {
            BluetoothHelper.scanedDevices.add(address);
            itemsAdapter.notifyDataSetChanged();

            if (!DAO.isSavedDevice(address)) {//如果该设备不在收藏列表里
                DeviceInfo deviceInfo = new DeviceInfo(address, null, name);

                if (canUserRemoteDevicesToScan) {//远端提供的数据有deviceType
                    // The name was just matched against this same list under the same flag, so
                    // find returns an entry and its device type is copied onto the new row.
                    RemoteDeviceInfo remoteDeviceInfo = IterableUtils.find(remoteDeviceList, new Predicate<RemoteDeviceInfo>() {
                        @Override
                        public boolean evaluate(RemoteDeviceInfo object) {
                            return object.getName().equals(name);
                        }
                    });
                    deviceInfo.setDeviceType(remoteDeviceInfo.getDeviceType());
                    itemsAdapter.addData(new DeviceMultiItem(TYPE_ITEM, deviceInfo));
                } else if (canUseStoreDevicesToScan) {//本地存储的远端设备数据
                    RemoteDeviceInfo remoteDeviceInfo = IterableUtils.find(storedDeviceList, new Predicate<RemoteDeviceInfo>() {
                        @Override
                        public boolean evaluate(RemoteDeviceInfo object) {
                            return object.getName().equals(name);
                        }
                    });
                    deviceInfo.setDeviceType(remoteDeviceInfo.getDeviceType());
                    itemsAdapter.addData(new DeviceMultiItem(TYPE_ITEM, deviceInfo));
                } else { //检测内置的特殊设备名称
                    // 检测设备是灯(2)还是风扇(1)
                    int deviceType = name.startsWith("YOUKAIN") ||
                            BluetoothHelper.DEVICE_FANLIGHTS.contains(name) ?
                            DeviceType.FAN_LIGHT : DeviceType.LIGHT;
                    // Example: a name listed in DEVICE_FANLIGHTS, or one starting with the fixed
                    // prefix, gives FAN_LIGHT; any other accepted name gives LIGHT.
                    deviceInfo.setDeviceType(deviceType);
                    // Unsaved found devices are only appended to dataList; the next refreshData
                    // drops them unless the database has gained them by then.
                    itemsAdapter.addData(new DeviceMultiItem(TYPE_ITEM, deviceInfo));
                }
            }
        }
    }

    /**
     * 准备连接灯,根据传进来的DeviceInfo,把BLE和SPP分开,然后开启连接进程
     */
    private void prepareAndConnect(List<DeviceInfo> deviceInfos) {
        // A null or empty list shows a hint to scan first and starts nothing, so no counters are
        // left waiting for results.
        if (CollectionUtils.isEmpty(deviceInfos)) {
            toast(R.string.noLightToConnectScanFirst);
            return;
        }

        // The loading state stays up until afterFinishOneConnection has seen one result per
        // device.
        showLoading(false);
        totalToConnectCount = deviceInfos.size();
        currentConnectedCount = 0;
        totalResultCount = 0;

        List<DeviceInfo> sppList = new ArrayList<>();
        List<DeviceInfo> bleList = new ArrayList<>();
        for (DeviceInfo info : deviceInfos) {
            boolean isBleDevice = false;
            // Picks BLE with the same source order as handleFoundDevice: the server's BLE subset,
            // then the stored BLE subset, then BLE_DEVICE_PREFIXS. Anything else goes to SPP.
            // Example: three devices, one named in remoteBleDeviceList, give one BLE and two SPP
            // connections.
            if (canUserRemoteDevicesToScan) {
                for (RemoteDeviceInfo remoteDeviceInfo : remoteBleDeviceList) {
                    if (remoteDeviceInfo.getName().equals(info.getDeviceName())) {
                        isBleDevice = true;
                        break;
                    }
                }
            } else if (canUseStoreDevicesToScan) {
                for (RemoteDeviceInfo storedInfo : storedBleDeviceList) {
                    if (storedInfo.getName().equals(info.getDeviceName())) {
                        isBleDevice = true;
                        break;
                    }
                }
            } else {
                for (String prefix : BluetoothHelper.BLE_DEVICE_PREFIXS) {
                    if (info.getDeviceName().startsWith(prefix)) {
                        isBleDevice = true;
                        break;
                    }
                }
            }

            if (isBleDevice) {
                bleList.add(info);
            } else {
                sppList.add(info);
            }
        }

        // Both transports start together and share the counters, so results can arrive in any
        // order.
        if (CollectionUtils.isNotEmpty(sppList)) {
            doConnectSpp(sppList);
        }
        if (CollectionUtils.isNotEmpty(bleList)) {
            doConnectBle(bleList);
        }

    }

    /**
     * 通过SPP连接设备
     */
    private void doConnectSpp(List<DeviceInfo> deviceInfos) {
        for (final DeviceInfo deviceInfo : deviceInfos) {
            final String mac = deviceInfo.getAddress();
            final String scanDeviceName = deviceInfo.getDeviceName();
            // Each device gets its own BluetoothSPP instance. On success it is handed to
            // btHelper's SPP helper, keyed by MAC; on failure its service is stopped.
            final BluetoothSPP spp = new BluetoothSPP(SearchActivity2.this);
            spp.setupService();
            spp.startService(false);
            spp.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {
                @Override
                public void onDeviceConnected(String name, String address) {

                    // Registration uses the name and address that the connection reports, while
                    // the database and preferences below use the MAC and name taken from the scan.
                    AppService.startRegisterDevice(getContext(), address, name);

                    btHelper.getSppHelper().addConnection(mac, spp);
                    itemsAdapter.notifyDataSetChanged();
                    if (currentGroupDialog != null) {
                        currentGroupDialog.notifyDataSetChanged();
                    }
                    // Stores the scanned name and type for this MAC in the database.
                    DAO.updateConnectedDeviceInfo(mac, scanDeviceName, deviceInfo.getDeviceType());

                    // Records this device as the last one connected; when several devices connect,
                    // the last success to arrive is the one kept.
                    appPref.edit()
                            .lastConnectedDevice().put(mac)
                            .lastConnectedDeviceName().put(deviceInfo.getDeviceName())
                            .apply();

                    currentConnectedCount++;
                    totalResultCount++;
                    afterFinishOneConnection();
                }

                // Later disconnects change no counter; the counters track only the first outcome
                // of each attempt.
                @Override
                public void onDeviceDisconnected() {

                }

                @Override
                public void onDeviceConnectionFailed() {
                    spp.stopService();
                    totalResultCount++;
                    afterFinishOneConnection();
                }
            });
            // The listener is attached before connect is called.
            spp.connect(mac);
        }
    }

    /**
     * 通过BLE连接设备
     *
     * @param deviceInfos BLE设备
     */
    private void doConnectBle(List<DeviceInfo> deviceInfos) {
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(3)   // 连接如果失败重试3次
                .setConnectTimeout(15 * 1000)   // 连接超时15s
                .setServiceDiscoverRetry(3)  // 发现服务如果失败重试3次
                .setServiceDiscoverTimeout(10 * 1000)  // 发现服务超时10s
                .build();
        for (final DeviceInfo deviceInfo : deviceInfos) {
            final String mac = deviceInfo.getAddress();
            final String scanDeviceName = deviceInfo.getDeviceName();
            // Every path through onResponse adds one to totalResultCount exactly once, so each BLE
            // device reports a single result.
            bluetoothClient.connect(mac, options, new BleConnectResponse() {
                @Override
                public void onResponse(int code, BleGattProfile data) {
                    // A failed code still counts as a result, so the loading state ends even when
                    // every BLE connection fails.
                    if (!BluetoothOperator.checkResponseSuccess(getContext(), code)) {
                        totalResultCount++;
                        afterFinishOneConnection();
                        return;//如果连接失败
                    }
                    //查看设备是否具有对应的服务
                    int serviceType = 0; //服务的ID
                    // The first service in the profile that matches either known UUID decides the
                    // type; 0 means neither was found.
                    for (BleGattService service : data.getServices()) {
                        if (service.getUUID().equals(BluetoothHelper.UUID_SERVICE)) {
                            serviceType = BluetoothHelper.TYPE_1;
                            break;
                        } else if (service.getUUID().equals(BluetoothHelper.UUID_SERVICE2)) {
                            serviceType = BluetoothHelper.TYPE_2;
                            break;
                        }
                    }
                    if (serviceType == 0) {
                        LogUtils.i(TAG, "BLE设备没发现对应服务");
                        // A device without a known service is disconnected and counted as a
                        // failure, not as connected.
                        bluetoothClient.disconnect(mac);
                        totalResultCount++;
                        afterFinishOneConnection();
                        return;
                    }

                    AppService.startRegisterDevice(getContext(), mac, scanDeviceName);

                    // The BLE connection is stored in btHelper's BLE helper under its MAC,
                    // together with the service type found.
                    btHelper.getBleHelper().addConnection(mac, serviceType);
                    itemsAdapter.notifyDataSetChanged();
                    if (currentGroupDialog != null) {
                        currentGroupDialog.notifyDataSetChanged();
                    }
                    DAO.updateConnectedDeviceInfo(mac, scanDeviceName, deviceInfo.getDeviceType());

                    appPref.edit()
                            .lastConnectedDevice().put(mac)
                            .lastConnectedDeviceName().put(deviceInfo.getDeviceName())
                            .apply();

                    currentConnectedCount++;
                    totalResultCount++;
                    afterFinishOneConnection();
                }
            });
        }
    }

    /**
     * 在完成一个连接操作之后
     */
    private void afterFinishOneConnection() {
        // Acts only once every device has reported. Example: with three devices, two successes and
        // one failure give partConnectFail and the screen stays. Three successes set the done
        // result and close the screen. Zero successes give connectFail.
        if (totalToConnectCount == totalResultCount) {//所有连接都已经返回连接结果
            dismissLoading();
            if (currentConnectedCount == 0) {
                toast(R.string.connectFail);
            } else if (currentConnectedCount == totalToConnectCount) {//全部连接成功
                setShowResult(R.string.done);
                finish();
            } else {//部分连接失败
                toast(R.string.partConnectFail);
            }
        }
    }


    //刷新数据
    private void refreshData() {
        // Rebuilds from the database, so found devices not saved there drop out. BluetoothHelper's
        // scanned set is left alone, so icons keep their online state.
        dataList.clear();
        initData();
        itemsAdapter.notifyDataSetChanged();
        if (currentGroupDialog != null) {
            currentGroupDialog.notifyDataSetChanged();
        }
    }

    /**
     * 显示分组对应的对话框
     *
     * @param groupName 分组名称
     * @param deviceIds 分组中的设备列表
     */
    private void showGroupDialog(String groupName, int deviceType, List<DeviceInfo> deviceIds) {
        // The dismiss listener clears the field, so later refreshes stop notifying a closed popup.
        currentGroupDialog = new GroupDialog(getContext(), groupName, deviceType, deviceIds);
        currentGroupDialog.show();
        currentGroupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                currentGroupDialog = null;
            }
        });
    }

    /**
     * 不在线的设备的点击事件
     *
     * @param isFromLongClick 判断是否是长按调用此方法
     */
    private void onClickUnavailableItem(final DeviceInfo info, View view, boolean isFromLongClick) {
        // A long press offers delete or rename; a short press only explains that the device is
        // offline.
        if (isFromLongClick) {
            final String mac = info.getAddress();
            PopupMenuBuilder builder = new PopupMenuBuilder(getContext(), view);
            builder.inflate(R.menu.pop_light_unavailble)
                    .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Any menu item other than miDelete is treated as rename.
                            if (item.getItemId() == R.id.miDelete) {
                                new MaterialDialog.Builder(getContext())
                                        .title(R.string.tips)
                                        .theme(Theme.LIGHT)
                                        .content(R.string.confirmDeviceDelete)
                                        .positiveText(R.string.ok)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                // Removes the device from the database by MAC and
                                                // rebuilds the rows.
                                                DAO.clearDevice(info.getAddress());
                                                refreshData();
                                            }
                                        })
                                        .negativeText(R.string.cancel)
                                        .show();
                            } else {
                                // Rename starts from the name stored for this MAC. The new name is
                                // saved on this DeviceInfo, and rows are rebuilt so the grid shows
                                // it.
                                new MaterialDialog.Builder(getContext())
                                        .title(R.string.inputDeviceName)
                                        .theme(Theme.LIGHT)
                                        .inputType(InputType.TYPE_CLASS_TEXT)
                                        .positiveText(R.string.ok)
                                        .negativeText(R.string.cancel)
                                        .input(null, DAO.queryDeviceName(mac), new MaterialDialog.InputCallback() {
                                            @Override
                                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                                info.setName(input.toString());
                                                info.save();
                                                refreshData();
                                            }
                                        })
                                        .show();
                            }
                            return false;
                        }
                    })
                    .show();

        } else {
            toast(R.string.offlineDeviceTips);
        }
    }

    /**
     * 已经连接上的设备的点击事件
     *
     * @param isFromLongClick 判断是否是长按调用此方法
     */
    private void onClickConnectedItem(final DeviceInfo info, View view, boolean isFromLongClick) {
        // Any press on a connected device opens the disconnect and rename menu.
        final String mac = info.getAddress();
        PopupMenuBuilder builder = new PopupMenuBuilder(getContext(), view);
        builder.inflate(R.menu.pop_light_item)
                .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Disconnects through btHelper by MAC and redraws the main grid so the
                        // icon is recomputed.
                        if (item.getItemId() == R.id.miDisconnect) {
                            btHelper.disConnect(mac);
                            itemsAdapter.notifyDataSetChanged();
                        } else {
                            new MaterialDialog.Builder(getContext())
                                    .title(R.string.inputDeviceName)
                                    .theme(Theme.LIGHT)
                                    .inputType(InputType.TYPE_CLASS_TEXT)
                                    .positiveText(R.string.ok)
                                    .negativeText(R.string.cancel)
                                    .input(null, DAO.queryDeviceName(mac), new MaterialDialog.InputCallback() {
                                        @Override
                                        public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                            info.setName(input.toString());
                                            info.save();
                                            refreshData();
                                        }
                                    })
                                    .show();
                        }
                        return false;
                    }
                })
                .show();
    }

    /**
     * 处于在线状态的设备的点击事件
     *
     * @param isFromLongClick 判断是否是长按调用此方法
     */
    private void onClickOnlineItem(final DeviceInfo info, View view, boolean isFromLongClick) {
        final String mac = info.getAddress();
        // A long press on a device found in this scan shows the delete and rename menu. It is
        // built rather than shown directly, so that items can be hidden first.
        if (isFromLongClick) {
            PopupMenuBuilder builder = new PopupMenuBuilder(getContext(), view);
            builder.inflate(R.menu.pop_light_unavailble)
                    .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == R.id.miDelete) {
                                new MaterialDialog.Builder(getContext())
                                        .title(R.string.tips)
                                        .theme(Theme.LIGHT)
                                        .content(R.string.confirmDeviceDelete)
                                        .positiveText(R.string.ok)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                DAO.clearDevice(info.getAddress());
                                                refreshData();
                                            }
                                        })
                                        .negativeText(R.string.cancel)
                                        .show();
                            } else {
                                new MaterialDialog.Builder(getContext())
                                        .title(R.string.inputDeviceName)
                                        .theme(Theme.LIGHT)
                                        .inputType(InputType.TYPE_CLASS_TEXT)
                                        .positiveText(R.string.ok)
                                        .negativeText(R.string.cancel)
                                        .input(null, DAO.queryDeviceName(mac), new MaterialDialog.InputCallback() {
                                            @Override
                                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                                info.setName(input.toString());
                                                info.save();
                                                refreshData();
                                            }
                                        })
                                        .show();
                            }
                            return false;
                        }
                    });
            PopupMenu menu = builder.build();
            //判断设备是否已经被收藏了,如果没有收藏它就不能删除
            if (!DAO.isSavedDevice(mac)) {
                menu.getMenu().findItem(R.id.miDelete).setVisible(false);
            }
            menu.show();
        } else {
            // A short press connects. The device's type becomes the shared control type, and a
            // local broadcast announces that a new device is connecting. The single device then
            // goes through prepareAndConnect.
            BluetoothHelper.currengControlType = info.getDeviceType();

            LocalBroadcastManager.getInstance(SearchActivity2.this)
                    .sendBroadcast(new Intent("com.evlezo.activity.actions.ACTION_CONNECT_NEW_DEVICE"));

            List<DeviceInfo> deviceInfos = Collections.singletonList(info);
            prepareAndConnect(deviceInfos);
        }
    }

    /**
     * 读取存储在本地的远端设备数据
     */
    private void requestStoreDeviceList() {
        // The flag is cleared first, so a missing or unreadable cache leaves the stored list
        // unused even if an earlier parse left data in it.
        this.canUseStoreDevicesToScan = false;
        if (!StringUtils.isEmpty(appPref.remoteDevicesJson().getOr(null))) {
            try {
                // Parses the JSON written by requestRemoteDeviceList into a list of
                // RemoteDeviceInfo with Jackson. A parse error is printed and the flag stays
                // false.
                storedDeviceList = NetworkUtil.newObjectMapper()
                        .readValue(
                                appPref.remoteDevicesJson().get(),
                                new TypeReference<List<RemoteDeviceInfo>>(){}
                        );
                if (CollectionUtils.isNotEmpty(storedDeviceList)) {
                    this.canUseStoreDevicesToScan = true;
                    // The BLE subset is rebuilt from scratch on each load, so its entries never
                    // pile up across loads.
                    storedBleDeviceList = new ArrayList<>();
                    IterableUtils.forEach(storedDeviceList, new Closure<RemoteDeviceInfo>() {
                        @Override
                        public void execute(RemoteDeviceInfo input) {
                            if (input.isBleDevice()) {
                                storedBleDeviceList.add(input);
                            }
                        }
                    });
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从远端服务器获取设备列表
     */
    private void requestRemoteDeviceList() {

        // Cleared first so scans fall back to the stored list or the prefixes while the request is
        // in flight or after it fails.
        this.canUserRemoteDevicesToScan = false;

        // The request runs on an IO thread and delivers on the main thread, so the fields below
        // are only written on the UI thread. bindToLifecycle from the base activity ties the
        // subscription to this screen.
        NetworkUtil.baseRetrofit("http://app.example:8080/api/")
                .create(AppNetService.class)
                .remoteDevicelist()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Observer<RemoteDeviceResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Errors are only logged; the flag stays false, so the next doScan repeats
                        // the request.
                        LogUtils.i("请求远端服务器出错");
                    }

                    @Override
                    public void onNext(RemoteDeviceResult deviceResult) {
                        if (deviceResult != null) {
                            // Only an OK status with a non-empty list turns the remote source on;
                            // any other status logs the server's message.
                            if (deviceResult.getStatus() == BaseResult.STATUS_OK) {
                                remoteDeviceList = deviceResult.getList();
                                if (CollectionUtils.isNotEmpty(remoteDeviceList)) {
                                    canUserRemoteDevicesToScan = true;
                                    remoteBleDeviceList = new ArrayList<>();
                                    IterableUtils.forEach(remoteDeviceList, new Closure<RemoteDeviceInfo>() {
                                        @Override
                                        public void execute(RemoteDeviceInfo input) {
                                            if (input.isBleDevice()) {
                                                remoteBleDeviceList.add(input);
                                            }
                                        }
                                    });
                                    //存储在本地
                                    try {
                                        // The fresh list is saved as JSON in preferences. When the
                                        // server list is not usable, requestStoreDeviceList can
                                        // filter scans with this saved copy.
                                        String json = NetworkUtil.newObjectMapper().writeValueAsString(remoteDeviceList);
                                        appPref.remoteDevicesJson().put(json);
                                    } catch (JsonProcessingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                LogUtils.i(deviceResult.getMsg());
                            }
                        }
                    }
                });
    }

    /**
     * Full-screen popup for one group's devices, with a transparent window and a 60% dim behind
     * it; tapping the root panel or outside it closes the popup.
     */
    public class GroupDialog extends Dialog {
        private GridView grvGroupLights;
        private TextView txvGroupName;
        private RelativeLayout panelRoot;
        private PopupAdapter popupAdapter;
        public GroupDialog(Context context, String name, int deviceType, List<DeviceInfo> deviceInfos) {
            super(context, android.R.style.Theme_Black_NoTitleBar);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
            p.dimAmount = 0.6f;
            getWindow().setAttributes(p);     //设置生效
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);     //设置生效
            setContentView(R.layout.layout_popup_group);
            setCancelable(true);
            setCanceledOnTouchOutside(true);
            grvGroupLights = (GridView) findViewById(R.id.grvGroupLights);
            txvGroupName = (TextView) findViewById(R.id.txvGroupName);
            panelRoot = (RelativeLayout) findViewById(R.id.panelRoot);
            popupAdapter = new PopupAdapter(getContext(), deviceInfos, deviceType);
            grvGroupLights.setAdapter(popupAdapter);
            // Taps route by state as in the main grid: connected first, then found in this scan,
            // else unavailable.
            grvGroupLights.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DeviceInfo info = (DeviceInfo) parent.getAdapter().getItem(position);
                    if (btHelper.isConnected(info.getAddress())) {
                        onClickConnectedItem(info, view, false);
                    } else if (BluetoothHelper.isScaned(info.getAddress())) {
                        onClickOnlineItem(info, view, false);
                    } else {
                        onClickUnavailableItem(info, view, false);
                    }

                }
            });
            // Long presses route the same way and return true, so the press is not also delivered
            // as a click.
            grvGroupLights.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    DeviceInfo info = (DeviceInfo) parent.getAdapter().getItem(position);
                    if (btHelper.isConnected(info.getAddress())) {
                        onClickConnectedItem(info, view, true);
                    } else if (BluetoothHelper.isScaned(info.getAddress())) {
                        onClickOnlineItem(info, view, true);
                    } else {
                        onClickUnavailableItem(info, view, true);
                    }
                    return true;

                }
            });

            txvGroupName.setText(name);

            panelRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        /**
         * Redraws the grid so each icon is recomputed from btHelper and the scanned set.
         */
        public void notifyDataSetChanged() {
            popupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Popup icons follow the group's device type, not each member's own type: FAN_LIGHT gets fan
     * icons and any other value gets light icons.
     */
    private class PopupAdapter extends ArrayAdapter<DeviceInfo> {
        @DeviceType
        private int deviceType;

        public PopupAdapter(Context context, List<DeviceInfo> datasource, int deviceType) {
            super(context, datasource);
            this.deviceType = deviceType;
        }

        @Override
        public View createView(DeviceInfo item, View convertView, ViewGroup parent) {
            PopupHolder holder;
            // A new row view gets a PopupHolder stored in its tag; recycled views reuse that tag
            // instead of looking up their children again.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.listitem_device_popup, parent, false);
                holder = new PopupHolder(convertView);
                convertView.setTag(holder);
            }

            holder = (PopupHolder) convertView.getTag();

            // Connected wins over online: a connected device shows as on, a device found but not
            // connected shows as off, and the rest show as offline.
            boolean isConnected = btHelper.isConnected(item.getAddress());
            boolean isOnline = BluetoothHelper.isScaned(item.getAddress());
            int resId = -1;
            if (deviceType == DeviceType.FAN_LIGHT) {//风扇
                if (isConnected) {
                    resId = R.drawable.ic_device_fan_on;
                } else if (isOnline) {
                    resId = R.drawable.ic_device_fan_off;
                } else {
                    resId = R.drawable.ic_device_fan_offline;
                }
            } else {
                if (isConnected) {
                    resId = R.drawable.ic_device_light_on;
                } else if (isOnline) {
                    resId = R.drawable.ic_device_light_off;
                } else {
                    resId = R.drawable.ic_device_light_offline;
                }
            }
            holder.imvLight.setImageResource(resId);
            // Shows the name the user set, or the scanned name when none is set.
            holder.txvName.setText(ContentUtil.isEmpty(item.getName()) ? item.getDeviceName() : item.getName());
            return convertView;
        }

        class PopupHolder {
            private ImageView imvLight;
            private TextView txvName;

            public PopupHolder(View view) {
                imvLight = (ImageView) view.findViewById(R.id.imvLight);
                txvName = (TextView) view.findViewById(R.id.txvName);
            }
        }
    }


    /**
     * 组中设备所需的适配器
     */
    private class FolderAdapter extends ArrayAdapter<DeviceInfo> {
        @DeviceType
        private int deviceType;

        public FolderAdapter(Context context, List<DeviceInfo> datasource, int deviceType) {
            super(context, datasource);
            this.deviceType = deviceType;
        }

        /**
         * Builds the small icons inside a group cell. The root of the inflated layout must be an
         * ImageView, because the view itself is cast and given the icon.
         */
        @Override
        public View createView(DeviceInfo item, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.listitem_device_inner, parent, false);
            }
            boolean isConnected = btHelper.isConnected(item.getAddress());
            boolean isOnline = BluetoothHelper.isScaned(item.getAddress());
            int resId = -1;
            if (deviceType == DeviceType.FAN_LIGHT) {//风扇
                if (isConnected) {
                    resId = R.drawable.ic_device_fan_inner_on;
                } else if (isOnline) {
                    resId = R.drawable.ic_device_fan_inner_off;
                } else {
                    resId = R.drawable.ic_device_fan_inner_offline;
                }
            } else {
                if (isConnected) {
                    resId = R.drawable.ic_device_light_inner_on;
                } else if (isOnline) {
                    resId = R.drawable.ic_device_light_inner_off;
                } else {
                    resId = R.drawable.ic_device_light_inner_offline;
                }
            }
            ((ImageView) convertView).setImageResource(resId);
            return convertView;
        }
    }

    /**
     * Binds dataList rows. TYPE_GROUP rows use the group layout with a nested grid of member
     * icons; TYPE_ITEM rows use a single device cell.
     */
    private class ItemsAdapter extends MultiItemAdapter<DeviceMultiItem, BaseViewHolder> {


        public ItemsAdapter(List<DeviceMultiItem> data) {
            super(data);
            addItemType(TYPE_GROUP, R.layout.listitem_device_group);
            addItemType(TYPE_ITEM, R.layout.listitem_device);
        }

        @Override
        protected void convert(BaseViewHolder helper, DeviceMultiItem item) {
            if (item.getItemType() == TYPE_GROUP) {

                DeviceGroup group = (DeviceGroup) item.getData();

                // Each bind makes a new FolderAdapter with members freshly loaded from the
                // database, so the group cell shows current members and states after every
                // notifyDataSetChanged.
                FolderAdapter adapter = new FolderAdapter(SearchActivity2.this.getContext(), DAO.queryDevices(group.getChildren()), group.getDeviceType());
                helper.setAdapter(R.id.grvLights, adapter)
                        .setText(R.id.txvName, item.getDisplayName());
            } else if (item.getItemType() == TYPE_ITEM) {

                DeviceInfo info = (DeviceInfo) item.getData();
                boolean isConnected = btHelper.isConnected(info.getAddress());
                boolean isOnline = BluetoothHelper.isScaned(info.getAddress());

                int resId = -1;
                // Unlike the popup, only LIGHT gets light icons here; every other type gets fan
                // icons.
                if (info.getDeviceType() == DeviceType.LIGHT) {//灯
                    if (isConnected) {
                        resId = R.drawable.ic_device_light_on;
                    } else if (isOnline) {
                        resId = R.drawable.ic_device_light_off;
                    } else {
                        resId = R.drawable.ic_device_light_offline;
                    }
                } else {
                    if (isConnected) {
                        resId = R.drawable.ic_device_fan_on;
                    } else if (isOnline) {
                        resId = R.drawable.ic_device_fan_off;
                    } else {
                        resId = R.drawable.ic_device_fan_offline;
                    }
                }
                helper.setText(R.id.txvName, item.getDisplayName())
                        .setImageResource(R.id.imvLight, resId);
            }
        }
    }

    /**
     * Tapping a group opens its popup with members loaded from the database. Tapping a device
     * routes by state: connected, found in this scan, or unavailable.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            DeviceMultiItem item = itemsAdapter.getItem(position);
            if (item.getItemType() == TYPE_GROUP) {
                DeviceGroup group = (DeviceGroup) item.getData();
                showGroupDialog(item.getDisplayName(), group.getDeviceType(), DAO.queryDevices(group.getChildren()));
            } else {
                DeviceInfo info = (DeviceInfo) item.getData();
                if (btHelper.isConnected(info.getAddress())) {
                    onClickConnectedItem(info, view, false);
                } else if (BluetoothHelper.isScaned(info.getAddress())) {
                    onClickOnlineItem(info, view, false);
                } else {
                    onClickUnavailableItem(info, view, false);
                }
            }
        }
    };

    /**
     * Long-pressing a group offers edit, disconnect all, or connect; a long press on a device uses
     * the same state routing as a tap.
     */
    private OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public void onSimpleItemLongClick(BaseQuickAdapter adapter, View view, int position) {
            DeviceMultiItem item = itemsAdapter.getItem(position);
            if (item.getItemType() == TYPE_GROUP) {
                final DeviceGroup group = (DeviceGroup) item.getData();
                PopupMenuBuilder builder = new PopupMenuBuilder(getContext(), view);
                builder.inflate(R.menu.pop_group)
                        .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getItemId() == R.id.miEdit) {
                                    // Edits reuse REQUEST_EDIT, so saving in the editor rebuilds
                                    // rows through resultEdit.
                                    DeviceGroupActivity_.intent(getContext())
                                            .groupId(group.getId())
                                            .isNewGroup(false)
                                            .startForResult(REQUEST_EDIT);
                                } else if (item.getItemId() == R.id.miDisconnectAll) {

                                    // Each child id of the group is passed to btHelper.disConnect,
                                    // which elsewhere in this file takes a MAC.
                                    for (String deviceId : group.getChildren()) {
                                        btHelper.disConnect(deviceId);
                                    }
                                } else   {

                                    // Connect reaches only members found in the current scan.
                                    // Example: a group of four with two found connects those two,
                                    // and totalToConnectCount becomes 2.
                                    List<DeviceInfo> groupDevices = DAO.queryDevices(group.getChildren());
                                    if (groupDevices.size() == 0) {
                                        toast(R.string.noLightToConnect);
                                        return false;
                                    }
                                    //获取已经扫描过的设备
                                    List<DeviceInfo> canConnectedDevices = new ArrayList<DeviceInfo>();
                                    for (DeviceInfo info : groupDevices) {
                                        if (BluetoothHelper.isScaned(info.getAddress())) {
                                            canConnectedDevices.add(info);
                                        }
                                    }
                                    if (canConnectedDevices.size() == 0) {
                                        toast(R.string.noLightToConnectScanFirst);
                                        return false;
                                    }
                                    // The first connectable member's type becomes the shared
                                    // control type for the whole batch.
                                    BluetoothHelper.currengControlType = canConnectedDevices.get(0).getDeviceType();
                                    LocalBroadcastManager.getInstance(SearchActivity2.this)
                                            .sendBroadcast(new Intent("com.evlezo.activity.actions.ACTION_CONNECT_NEW_DEVICE"));

                                    prepareAndConnect(canConnectedDevices);
                                }
                                return false;
                            }
                        })
                        .show();
            } else {
                DeviceInfo info = (DeviceInfo) item.getData();
                if (btHelper.isConnected(info.getAddress())) {
                    onClickConnectedItem(info, view, true);
                } else if (BluetoothHelper.isScaned(info.getAddress())) {
                    onClickOnlineItem(info, view, true);
                } else {
                    onClickUnavailableItem(info, view, true);
                }
            }
        }
    };


}
