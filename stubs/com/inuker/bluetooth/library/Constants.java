// Stand-in for the BLE library's constants: connection states and request codes, as the app reads
// them (BluetoothOperator.checkResponseSuccess maps the codes).
package com.inuker.bluetooth.library;

public class Constants {
    public static final int STATUS_CONNECTED = 0x10;
    public static final int STATUS_DISCONNECTED = 0x20;

    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_FAILED = -1;
}
