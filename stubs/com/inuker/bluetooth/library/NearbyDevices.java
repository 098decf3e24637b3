// Stand-in, not part of the BLE library: the lamps and fans in range of the phone, as a setting
// lists them, and every frame each of them has received over BLE or classic serial.
package com.inuker.bluetooth.library;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The setting is a text file, one device a line: {@code address, name, link}, where link is
 * {@code spp} for a classic serial device or the UUID of the GATT service a BLE device offers.
 * Lines starting with # are comments. The file is the system property {@code bt.devices}, else
 * {@code stubs/devices.txt}. Tests replace the list with {@link #list(String...)}.
 */
public final class NearbyDevices {

    public static final String SPP = "spp";

    public static final class Device {
        public final String address;
        public final String name;
        /** "spp", or the BLE service UUID */
        public final String link;

        Device(String address, String name, String link) {
            this.address = address;
            this.name = name;
            this.link = link;
        }

        public boolean isSpp() {
            return SPP.equalsIgnoreCase(link);
        }

        public UUID service() {
            return isSpp() ? null : UUID.fromString(link);
        }
    }

    private static Map<String, Device> devices;
    private static final Map<String, List<byte[]>> received = new HashMap<>();

    private NearbyDevices() {
    }

    /** Replaces the devices in range and forgets what they received; lines as in the setting. */
    public static synchronized void list(String... lines) {
        devices = new LinkedHashMap<>();
        received.clear();
        for (String line : lines) {
            String[] f = line.split(",");
            if (line.trim().isEmpty() || line.trim().startsWith("#") || f.length < 3) {
                continue;
            }
            Device d = new Device(f[0].trim().toUpperCase(), f[1].trim(), f[2].trim());
            devices.put(d.address, d);
        }
    }

    public static synchronized Collection<Device> all() {
        if (devices == null) {
            list(readSetting());
        }
        return new ArrayList<>(devices.values());
    }

    public static synchronized Device find(String address) {
        all();
        return address == null ? null : devices.get(address.toUpperCase());
    }

    /** A device takes a frame written to it. */
    public static synchronized void receive(String address, byte[] frame) {
        String key = address.toUpperCase();
        if (!received.containsKey(key)) {
            received.put(key, new ArrayList<byte[]>());
        }
        received.get(key).add(frame.clone());
    }

    /** Every frame the device has received, oldest first. */
    public static synchronized List<byte[]> received(String address) {
        List<byte[]> frames = received.get(address.toUpperCase());
        return frames == null ? new ArrayList<byte[]>() : new ArrayList<>(frames);
    }

    /** The frame the device received last, or null. */
    public static synchronized byte[] lastReceived(String address) {
        List<byte[]> frames = received(address);
        return frames.isEmpty() ? null : frames.get(frames.size() - 1);
    }

    private static String[] readSetting() {
        File file = new File(System.getProperty("bt.devices", "stubs/devices.txt"));
        List<String> lines = new ArrayList<>();
        if (file.isFile()) {
            try (BufferedReader in = new BufferedReader(new FileReader(file))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        }
        return lines.toArray(new String[0]);
    }
}
