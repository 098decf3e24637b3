/*
 * Drives the search, device list, group editor and device chooser screens against the nearby
 * devices listed in NearbyDevices and, in one test, a local VendorServer. setUp lists the nearby
 * devices and saves group "Living" and the away device H, so the saved rows come first in every
 * list. Rows are tapped with real touch events through tap(), and popup-menu items are picked by
 * title through menu(), which finds the list in the latest popup window. tearDown clears
 * NetworkUtil's static client, so a client that fails every lookup does not outlive its test.
 */
package com.evlezo.view;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.os.Looper.getMainLooper;
import static evdenix.me.player.TestMusic.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evlezo.activity.R;
import com.evlezo.bluetooth.BluetoothHelper;
import com.evlezo.component.preferences.AppPreferences_;
import com.evlezo.db.DAO;
import com.evlezo.db.DeviceGroup;
import com.evlezo.db.DeviceInfo;
import com.evlezo.server.VendorServer;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.NearbyDevices;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import evdenix.me.base.component.AppApplication;
import evdenix.me.base.component.IntentKey;
import evdenix.me.base.delegate.MultiItem;
import evdenix.me.base.utils.ContentUtil;
import evdenix.me.base.utils.NetworkUtil;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

/**
 * The device screens as the app opens them, against the Bluetooth stand-ins (NearbyDevices) and
 * the vendor's server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
    // nearby: A, B, C, D classic; E BLE; F (classic) and G (BLE) are saved in group "Living"; H saved, away
    static final String A = "98:D3:31:F5:00:01", B = "98:D3:31:F5:00:07", C = "98:D3:31:F5:00:09",
            D = "98:D3:31:F5:00:0A", E = "C8:FD:19:00:02:01", F = "98:D3:31:F5:00:03",
            G = "C8:FD:19:00:02:02", H = "11:22:33:44:55:66";

    @Before
    public void setUp() {
        // Each entry is address, name and either "spp" or a BLE service UUID from BluetoothHelper.
        NearbyDevices.list(A + ",SELLER LED101,spp", B + ",MNC-7,spp", C + ",MY LAMP,spp", D + ",PHONE X,spp",
                F + ",SELLER LED103,spp", E + ",SELLER LED201," + BluetoothHelper.UUID_SERVICE,
                G + ",SELLER LED202," + BluetoothHelper.UUID_SERVICE2);
        // group() also records id 7 in each member's group list before saving it.
        group(7, "Living", 2, device(F, "SELLER LED103", 2), device(G, "SELLER LED202", 2));
        device(H, "SELLER LED109", 2);
    }

    @After
    public void tearDown() {
        // Resetting the static client to null lets the next test start from NetworkUtil's own
        // client.
        ReflectionHelpers.setStaticField(NetworkUtil.class, "client", null);
    }

    @Test
    public void scanListsSavedThenFoundFilteredByServerListCacheOrPrefixes() throws Exception {
        // built-in prefixes, the server out of reach whether or not another test started it (only the
        // classic finds of the first moment are read)
        ReflectionHelpers.setStaticField(NetworkUtil.class, "client", new OkHttpClient.Builder().dns(new Dns() {
            @Override
            public List<InetAddress> lookup(String host) throws UnknownHostException {
                // Every host lookup fails at once, so any server request fails without touching
                // the network.
                throw new UnknownHostException(host);
            }
        }).build());
        // Saved rows come first (group "Living", then the away device H); among the finds, only
        // names matching the built-in prefixes stay, so "MY LAMP" and "PHONE X" are dropped, and F
        // is shown only inside its group.
        SearchActivity2_ act = search();
        assertEquals(Arrays.asList("Living", "SELLER LED109", "SELLER LED101", "MNC-7"), names(act.rcvContent));
        act.finish();
        // the cached copy of the server list, with its device type
        new AppPreferences_(app()).remoteDevicesJson().put("[{\"name\":\"MY LAMP\",\"deviceType\":3}]");
        act = search();
        assertEquals(Arrays.asList("Living", "SELLER LED109", "MY LAMP"), names(act.rcvContent));
        assertEquals(3, info(act.rcvContent, 2).getDeviceType());
        act.finish();
        // the server's list, once it has answered (and been cached)
        ReflectionHelpers.setStaticField(NetworkUtil.class, "client", null);
        VendorServer.start(VendorServer.PORT);
        // Clearing the cache forces the list to come from the server this time.
        new AppPreferences_(app()).remoteDevicesJson().put("");
        act = search();
        // Polls for up to 400 × 50 ms = 20 s until the server's answer has been cached, idling the
        // main looper so its callback can run.
        for (int i = 0; i < 400 && new AppPreferences_(app()).remoteDevicesJson().get().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        idle(20);
        // A new scan after the answer is filtered by the server list, which keeps SELLER LED101
        // and the BLE SELLER LED201 but not MNC-7.
        act.txvSearch.performClick();
        idle(20);
        assertEquals(Arrays.asList("Living", "SELLER LED109", "SELLER LED101", "SELLER LED201"), names(act.rcvContent));
    }

    @Test
    public void aFoundDeviceConnectsOverSerialOrBleAndIsRegistered() {
        // One pass for a classic device (A) and one for a BLE device (E); each opens a fresh
        // search screen.
        for (String mac : new String[]{A, E}) {
            SearchActivity2_ act = search();
            idle(6);
            tap(act.rcvContent, mac.equals(A) ? "SELLER LED101" : "SELLER LED201");
            assertTrue(AppApplication.getBtHelper(app()).isConnected(mac));
            assertTrue(act.isFinishing());
            assertTrue(DAO.isSavedDevice(mac));
            assertEquals(mac, new AppPreferences_(app()).lastConnectedDevice().get());
            Intent register;
            // Other services may be started before the registration one, so started services are
            // skipped until the register action turns up.
            do {
                register = shadowOf(app()).getNextStartedService();
            } while (!IntentKey.ACTION_REGISTER_DEVICE.equals(register.getAction()));
            assertEquals(mac, register.getStringExtra(IntentKey.EXTRA_DEVICE_MAC));
            // The name sent for registration is the one stored in the database for that address.
            assertEquals(DAO.queryDeviceInfo(mac).getDeviceName(), register.getStringExtra(IntentKey.EXTRA_DEVICE_NAME));
        }
    }

    @Test
    public void groupConnectsAllThenDisconnectsOneAndAll() {
        SearchActivity2_ act = search();
        idle(6);
        // A long press on row 0, the "Living" group, opens the popup menu used below.
        tap(act.rcvContent, 0, true);
        menu("Connect all");
        BluetoothHelper bt = AppApplication.getBtHelper(app());
        assertTrue(bt.isConnected(F) && bt.isConnected(G) && act.isFinishing());

        act = search();
        // A plain tap on the group opens a dialog listing its members in a grid.
        tap(act.rcvContent, 0, false);
        AdapterView<?> members = ShadowDialog.getLatestDialog().findViewById(R.id.grvGroupLights);
        idle(1);
        // The member order is not fixed, so F's index is looked up before clicking it.
        int f = ((DeviceInfo) members.getItemAtPosition(0)).getAddress().equals(F) ? 0 : 1;
        members.performItemClick(members.getChildAt(f), f, f);
        menu("Disconnect");
        idle(1);
        assertFalse(bt.isConnected(F));
        assertTrue(bt.isConnected(G));
        // The member dialog is dismissed so the next long press reaches the list.
        ShadowDialog.getLatestDialog().dismiss();
        tap(act.rcvContent, 0, true);
        menu("Disconnect all");
        idle(1);
        assertFalse(bt.hasDeviceConnected());
    }

    @Test
    public void renameAndDeleteADevice() {
        SearchActivity2_ act = search();
        // Row 1 is the saved device H ("SELLER LED109").
        tap(act.rcvContent, 1, true);
        menu("Rename");
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText("Desk");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Desk", DAO.queryDeviceName(H));
        // names() prefers the user-given name, so the row now reads "Desk".
        assertEquals("Desk", names(act.rcvContent).get(1));

        tap(act.rcvContent, 1, true);
        menu("Delete");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertNull(DAO.queryDeviceInfo(H));
        // Deleting removes the device from the database and from the list on screen.
        assertFalse(names(act.rcvContent).contains("Desk"));
    }

    @Test
    public void groupIsCreatedWithTheChooserEditedAndRemoved() {
        // Four lamps of type 2 and one fan of type 1 are saved besides F, G and H, eight saved
        // devices in all.
        for (int i = 1; i <= 4; i++) {
            device("00:00:00:00:00:0" + i, "LAMP " + i, 2);
        }
        device("00:00:00:00:00:09", "FAN 9", 1);
        DevicesActivity_ devices = Robolectric.buildActivity(DevicesActivity_.class).setup().get();
        devices.imbActionRight.performClick();
        Intent toEditor = shadowOf(devices).getNextStartedActivity();
        DeviceGroupActivity_ editor = start(toEditor, DeviceGroupActivity_.class);
        // The exit button is hidden when a new group is being made.
        assertEquals(View.GONE, editor.btnExit.getVisibility());
        // A new group's only row is the "+" entry, which opens the chooser.
        tap(editor.rcvContent, 0, false);
        Intent toChooser = shadowOf(editor).getNextStartedActivity();
        DeviceChooserActivity_ chooser = start(toChooser, DeviceChooserActivity_.class);
        assertEquals(8, names(chooser.rcvContent).size());
        // Choosing a device narrows the list to its type, so choosing the fan leaves only the fan;
        // choosing it again clears the choice and all eight return.
        tap(chooser.rcvContent, "FAN 9");
        assertEquals(Arrays.asList("FAN 9"), names(chooser.rcvContent)); // one type
        tap(chooser.rcvContent, "FAN 9");
        assertEquals(8, names(chooser.rcvContent).size());
        for (String name : new String[]{"LAMP 1", "LAMP 2", "LAMP 3", "LAMP 4", "SELLER LED109"}) {
            // The fifth lamp is refused, since a group holds at most four; the list shows the
            // seven type-2 devices.
            tap(chooser.rcvContent, name);
        }
        assertEquals("一个分组只能选择4个灯", ShadowToast.getTextOfLatestToast()); // at most 4
        assertEquals(7, names(chooser.rcvContent).size());
        chooser.imbActionRight.performClick();
        // The chooser's result intent goes back to the editor through the original request intent.
        shadowOf(editor).receiveResult(toChooser, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        // The chosen lamps are listed in the editor with the "+" entry last.
        assertEquals(Arrays.asList("LAMP 1", "LAMP 2", "LAMP 3", "LAMP 4", "+"), names(editor.rcvContent));
        editor.edtName.setText("Kitchen");
        editor.imbActionRight.performClick();
        // groupId is known only once saving has created the group.
        DeviceGroup kitchen = DAO.queryGroup(editor.groupId);
        assertEquals(4, kitchen.getChildren().size());
        // The group takes its type from its members, here type 2.
        assertEquals(2, kitchen.getDeviceType());
        shadowOf(devices).receiveResult(toEditor, Activity.RESULT_OK, null);
        // The four lamps now sit in "Kitchen", so they are no longer listed on their own; groups
        // come before ungrouped devices.
        assertEquals(Arrays.asList("Living", "Kitchen", "SELLER LED109", "FAN 9"), names(devices.rcvContent));

        // edit: a device deleted in the editor stays deleted when the group is saved
        editor = start(DeviceGroupActivity_.intent(app()).groupId(7).get(), DeviceGroupActivity_.class);
        tap(editor.rcvContent, "SELLER LED103");
        menu("Delete");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        editor.imbActionRight.performClick();
        assertNull(DAO.queryDeviceInfo(F));
        // Only G is left as a child, and F is gone from the database.
        assertEquals(Arrays.asList(G), DAO.queryGroup(7).getChildren());

        // remove
        editor = start(DeviceGroupActivity_.intent(app()).groupId(7).get(), DeviceGroupActivity_.class);
        // Removing the group after confirmation deletes it and clears it from its members' group
        // lists.
        editor.btnExit.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertNull(DAO.queryGroup(7));
        assertTrue(DAO.queryDeviceInfo(G).getGroupList().isEmpty());
    }

    @Test
    public void aGrantScansOnceAndAScanCancelledBeforeItStartsIsHarmless() {
        // A one-element array lets the anonymous client count calls from inside search().
        final int[] searches = {0};
        // The static Bluetooth client is swapped for a subclass that counts each search, then
        // hands it to the real one.
        ReflectionHelpers.setStaticField(AppApplication.class, "bluetoothClient", new BluetoothClient(app()) {
            @Override
            public void search(SearchRequest request, SearchResponse response) {
                searches[0]++;
                super.search(request, response);
            }
        });
        SearchActivity2_ act = Robolectric.buildActivity(SearchActivity2_.class).setup().get();
        // Permission is not granted before creation, so the screen does not scan on its own.
        assertEquals(0, searches[0]);
        shadowOf(app()).grantPermissions(ACCESS_COARSE_LOCATION);
        // The grant result starts exactly one scan.
        act.onRequestPermissionsResult(3, new String[]{ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, searches[0]);
        idle(20);
        act.txvSearch.performClick();
        act.txvSearch.performClick(); // the second search cancels the first before it has started
        idle(20);
        // Both clicks start a scan, making three in all, and the device list is still filled
        // afterwards.
        assertEquals(3, searches[0]);
        assertTrue(names(act.rcvContent).contains("SELLER LED101"));
    }

    /**
     * Permission is granted before the screen is built, so the screen can scan as soon as it is
     * created.
     */
    private static SearchActivity2_ search() {
        shadowOf(app()).grantPermissions(ACCESS_COARSE_LOCATION);
        return Robolectric.buildActivity(SearchActivity2_.class).setup().get();
    }

    private static <T extends Activity> T start(Intent intent, Class<T> type) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static DeviceInfo device(String mac, String name, int type) {
        DeviceInfo d = new DeviceInfo(mac, null, name);
        d.setDeviceType(type);
        d.save();
        return d;
    }

    /**
     * Each member records the group id and is saved; the group keeps its members' addresses as
     * children.
     */
    private static void group(long id, String name, int type, DeviceInfo... members) {
        DeviceGroup g = new DeviceGroup();
        g.setId(id);
        g.setName(name);
        g.setDeviceType(type);
        List<String> children = new ArrayList<>();
        for (DeviceInfo d : members) {
            d.addGroup(id);
            d.save();
            children.add(d.getAddress());
        }
        g.setChildren(children);
        g.save();
    }

    /**
     * Unwraps MultiItem rows: groups give their name, devices their user-given name or else the
     * device name, and any other row gives "+".
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (Object item : ((BaseQuickAdapter) list.getAdapter()).getData()) {
            Object data = item instanceof MultiItem ? ((MultiItem) item).getData() : item;
            if (data instanceof DeviceGroup) {
                names.add(((DeviceGroup) data).getName());
            } else if (data instanceof DeviceInfo) {
                DeviceInfo d = (DeviceInfo) data;
                names.add(ContentUtil.isEmpty(d.getName()) ? d.getDeviceName() : d.getName());
            } else {
                names.add("+");
            }
        }
        return names;
    }

    private static DeviceInfo info(RecyclerView list, int position) {
        return (DeviceInfo) ((MultiItem) ((BaseQuickAdapter) list.getAdapter()).getItem(position)).getData();
    }

    private static void tap(RecyclerView list, String name) {
        tap(list, names(list).indexOf(name), false);
    }

    /** A tap or a long press on the row, as a finger gives it. */
    private static void tap(RecyclerView list, int position, boolean longPress) {
        idle(0);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            // Idling between down and up gives the long-press check time to run before the finger
            // lifts.
            idle(1);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    /** Picks the item with this title from the popup menu on screen. */
    private static void menu(String title) {
        View content = shadowOf(app()).getLatestPopupWindow().getContentView();
        // The popup's content is either the ListView itself or a layout holding it.
        ListView items = content instanceof ListView ? (ListView) content : find((ViewGroup) content);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
                // The click is made without a view, by position only, then idled so the menu
                // action runs.
                items.performItemClick(null, i, i);
                idle(0);
                return;
            }
        }
        // A missing title fails the test instead of silently doing nothing.
        throw new AssertionError("no menu item " + title);
    }

    private static ListView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof ListView) {
                return (ListView) v;
            }
            // Searches depth-first and returns the first ListView found inside a nested layout, or
            // null if there is none.
            if (v instanceof ViewGroup && find((ViewGroup) v) != null) {
                return find((ViewGroup) v);
            }
        }
        return null;
    }
}
