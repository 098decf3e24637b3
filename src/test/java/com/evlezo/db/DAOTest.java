/*
 * Runs the storage calls through DBFlow and reads the results back with DAO's queries. Devices are
 * keyed by address, groups by the id set on them, and scenes by mode. A group lists its members'
 * addresses while each device lists its group ids, so saveGroup and the clear calls must keep both
 * lists in step. List assertions go through addresses(), which sorts, so the order of rows does
 * not matter.
 */
package com.evlezo.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The storage jobs as the screens run them through DAO and the models, on Android's SQLite.
 */
@RunWith(RobolectricTestRunner.class)
public class DAOTest {

    private static final String A = "00:11:22:33:44:AA", B = "00:11:22:33:44:BB", C = "00:11:22:33:44:CC";

    @Before
    public void setUp() {
        // DBFlow is set up with the Robolectric application before each test. The tests expect no
        // saved rows at the start, for example the first isSavedDevice check and the count of one
        // device.
        FlowManager.init(new FlowConfig.Builder(RuntimeEnvironment.getApplication()).build());
    }

    private static List<String> addresses(List<DeviceInfo> devices) {
        List<String> list = new ArrayList<>();
        for (DeviceInfo d : devices) {
            list.add(d.getAddress());
        }
        // Sorting makes comparisons with Arrays.asList independent of query order.
        Collections.sort(list);
        return list;
    }

    /** DeviceGroupActivity's save: detach the loaded members, attach the chosen ones, then the group. */
    private static void saveGroup(DeviceGroup group, List<DeviceInfo> original, List<DeviceInfo> target, String name) {
        // Detaching comes before attaching, so a device in both lists is saved last from the
        // target loop, with the group attached.
        for (DeviceInfo d : original) {
            d.removeGroup(group.getId());
            d.save();
        }
        List<String> addr = new ArrayList<>();
        for (DeviceInfo d : target) {
            d.addGroup(group.getId());
            d.save();
            addr.add(d.getAddress());
        }
        // The group is saved after its members and stores their addresses, not the DeviceInfo
        // objects.
        group.setChildren(addr);
        group.setName(name);
        group.save();
    }

    /** The chooser hands the chosen devices back in an Intent. */
    private static ArrayList<DeviceInfo> throughIntent(List<DeviceInfo> devices) {
        Parcel p = Parcel.obtain();
        // Writing to a Parcel and reading back yields fresh DeviceInfo copies, as the chooser's
        // result would; these copies are the objects saved, not the queried ones.
        new Intent().putParcelableArrayListExtra("DEVICE_LIST", new ArrayList<>(devices)).writeToParcel(p, 0);
        // Reading must start from the beginning; after the write the position sits at the end of
        // the data.
        p.setDataPosition(0);
        Intent back = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        // The extras are unparcelled only when read, and need this loader to find DeviceInfo's
        // CREATOR.
        back.setExtrasClassLoader(DeviceInfo.class.getClassLoader());
        return back.getParcelableArrayListExtra("DEVICE_LIST");
    }

    @Test
    public void connectingStoresTheFoundDeviceAnEmptyNameKeepsItsRecordAndARenameUpdatesIt() {
        assertFalse(DAO.isSavedDevice(A));
        DAO.updateConnectedDeviceInfo(A, "SELLER LED2", DeviceType.LIGHT);
        assertTrue(DAO.isSavedDevice(A));
        // An empty reported name leaves the stored record as it was, so both the name and the type
        // stay as first saved.
        DAO.updateConnectedDeviceInfo(A, "", DeviceType.FAN);
        DeviceInfo info = DAO.queryDeviceInfo(A);
        assertEquals("SELLER LED2", info.getDeviceName());
        assertEquals(DeviceType.LIGHT, info.getDeviceType());
        // A non-empty name updates the same row, and both the reported name and the type change;
        // the count stays at one because the address is the key.
        DAO.updateConnectedDeviceInfo(A, "YOUKAIN 1", DeviceType.FAN_LIGHT);
        assertEquals(DeviceType.FAN_LIGHT, DAO.queryDeviceInfo(A).getDeviceType());
        assertEquals(1, DAO.queryAllDevices().size());

        // queryDeviceName gives the name the user set, not the reported name, so it is null until
        // setName is saved. The rename then leaves the reported name untouched.
        assertNull(DAO.queryDeviceName(A));
        info = DAO.queryDeviceInfo(A);
        info.setName("Bedroom");
        info.save();
        assertEquals("Bedroom", DAO.queryDeviceName(A));
        assertEquals("YOUKAIN 1", DAO.queryDeviceInfo(A).getDeviceName());
        assertEquals(1, DAO.queryAllDevices().size());
    }

    @Test
    public void deletingADeviceDropsItFromItsGroups() {
        DAO.updateConnectedDeviceInfo(A, "SELLER LED2", DeviceType.LIGHT);
        DAO.updateConnectedDeviceInfo(B, "SELLER LED2", DeviceType.LIGHT);
        DeviceGroup group = new DeviceGroup();
        group.setId(1700000000000L);
        saveGroup(group, DAO.queryDevices(group.getChildren()), DAO.queryDevices(A, B), "Hall");

        // Clearing a device removes its row and also takes its address out of every group's
        // children.
        DAO.clearDevice(A);
        assertNull(DAO.queryDeviceInfo(A));
        assertEquals(Collections.singletonList(B), DAO.queryGroup(group.getId()).getChildren());
        assertEquals(Collections.singletonList(B), addresses(DAO.queryAllDevices()));
    }

    @Test
    public void createEditAndRemoveAGroup() {
        DAO.updateConnectedDeviceInfo(A, "SELLER LED2", DeviceType.LIGHT);
        DAO.updateConnectedDeviceInfo(B, "SELLER LED2", DeviceType.LIGHT);
        DAO.updateConnectedDeviceInfo(C, "SELLER LED2", DeviceType.LIGHT);
        DeviceGroup other = new DeviceGroup();
        other.setId(1);
        // C goes into a separate group with id 1, so later it belongs to two groups.
        saveGroup(other, new ArrayList<DeviceInfo>(), DAO.queryDevices(C), "Other");

        // A new group: nothing under its id yet, and no members to load.
        long id = 2;
        assertNull(DAO.queryGroup(id));
        DeviceGroup group = new DeviceGroup();
        group.setId(id);
        group.setDeviceType(DeviceType.LIGHT);
        // A group not yet saved has no children, so loading its members gives an empty list.
        assertTrue(DAO.queryDevices(group.getChildren()).isEmpty());
        saveGroup(group, new ArrayList<DeviceInfo>(), throughIntent(DAO.queryDevices(A, B)), "Living");
        assertEquals("Living", DAO.queryGroup(id).getName());
        assertEquals(DeviceType.LIGHT, DAO.queryGroup(id).getDeviceType());
        assertEquals(Arrays.asList(A, B), addresses(DAO.queryDevices(DAO.queryGroup(id).getChildren())));
        // A and B are in the new group and C in the other, so no device is ungrouped.
        assertTrue(DAO.queryAllDeviceNotGrouped().isEmpty());

        // Edit: B out, C in; C stays in its other group too.
        group = DAO.queryGroup(id);
        List<DeviceInfo> original = DAO.queryDevices(group.getChildren());
        // Here A is in both the original and the target list, B only in the original, and C only
        // in the target.
        saveGroup(group, original, throughIntent(DAO.queryDevices(A, C)), "Lounge");
        assertEquals("Lounge", DAO.queryGroup(id).getName());
        assertEquals(Arrays.asList(A, C), addresses(DAO.queryDevices(DAO.queryGroup(id).getChildren())));
        assertTrue(DAO.queryDeviceInfo(B).getGroupList().isEmpty());
        // Leaving its only group puts the device back among the ungrouped ones.
        assertEquals(Collections.singletonList(B), addresses(DAO.queryAllDeviceNotGrouped()));
        // C's group ids are kept in the order they were attached.
        assertEquals(Arrays.asList(1L, 2L), DAO.queryDeviceInfo(C).getGroupList());
        assertEquals(2, DAO.queryAllGroup().size());

        // Clearing a group also drops its id from each member. A and B return to the ungrouped
        // list, while C keeps group 1.
        DAO.clearGroup(id);
        assertNull(DAO.queryGroup(id));
        assertEquals(Arrays.asList(A, B), addresses(DAO.queryAllDeviceNotGrouped()));
        assertEquals(Collections.singletonList(1L), DAO.queryDeviceInfo(C).getGroupList());
    }

    @Test
    public void aSavedLightSceneLoadsByItsModeAndSavingAgainReplacesIt() {
        // LightControlFragment stores the light's bytes; LightData casts them back to bytes.
        CustomLightMode scene = new CustomLightMode();
        scene.setMode(9);
        scene.setRed((byte) 0xFF);
        scene.setGreen((byte) 0x80);
        scene.setBlue(0);
        scene.setWhite(0x10);
        scene.setYellow(0x20);
        scene.setBright((byte) 75);
        scene.setLightType(1);
        scene.save();
        // Scenes are looked up by mode, so mode 8 finds nothing.
        assertNull(DAO.queryCustomMode(8));
        CustomLightMode loaded = DAO.queryCustomMode(9);
        // Red and green are compared after a cast to byte, so the check holds whether the stored
        // value is 0xFF or -1.
        assertEquals((byte) 0xFF, (byte) loaded.getRed());
        assertEquals((byte) 0x80, (byte) loaded.getGreen());
        assertEquals(0x10, loaded.getWhite());
        assertEquals(0x20, loaded.getYellow());
        assertEquals(75, loaded.getBright());
        assertEquals(1, loaded.getLightType());

        scene.setRed(1);
        // Saving the same mode again overwrites its row rather than adding a second one.
        scene.save();
        assertEquals(1, DAO.queryCustomMode(9).getRed());
    }

    @Test
    public void factoryResetClearsDevicesGroupsAndScenes() {
        DAO.updateConnectedDeviceInfo(A, "SELLER LED2", DeviceType.LIGHT);
        DeviceGroup group = new DeviceGroup();
        group.setId(3);
        saveGroup(group, new ArrayList<DeviceInfo>(), DAO.queryDevices(A), "Hall");
        CustomLightMode scene = new CustomLightMode();
        scene.setMode(10);
        scene.save();

        // Three separate clears cover scenes, devices and groups; each is checked empty
        // afterwards.
        DAO.clearCustomMode();
        DAO.clearAllDeviceInfo();
        DAO.clearAllDeviceGroup();
        assertNull(DAO.queryCustomMode(10));
        assertTrue(DAO.queryAllDevices().isEmpty());
        assertTrue(DAO.queryAllGroup().isEmpty());
    }
}
