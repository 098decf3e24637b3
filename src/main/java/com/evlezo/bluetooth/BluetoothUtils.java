package com.evlezo.bluetooth;

/**
 * Byte helpers for the lamp frames.
 */
public class BluetoothUtils {

    /**
     * Bytes as upper-case hex pairs separated by spaces, e.g. "51 09 28"; null gives "".
     */
    public static String byte2hex(byte[] value) {
        StringBuilder sb = new StringBuilder();
        if (value != null) {
            for (byte b : value) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(String.format("%02X", b & 0xFF));
            }
        }
        return sb.toString();
    }

    /**
     * Meant to encrypt a finished lamp frame in place. The code holds no lamp cipher and none can
     * be worked out from it, so the frame is left as LightData built it.
     */
    public static void doLampDataEncrypt(byte[] data) {
    }
}
