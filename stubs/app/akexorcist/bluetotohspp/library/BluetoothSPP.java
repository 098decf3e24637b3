// Stand-in for the classic Bluetooth serial (SPP) library: one instance per device. It connects to
// the "spp" devices NearbyDevices lists and hands every frame sent to NearbyDevices. Connection
// callbacks come on the main looper, as the library's do.
package app.akexorcist.bluetotohspp.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.NearbyDevices;

public class BluetoothSPP {

    public interface BluetoothConnectionListener {
        void onDeviceConnected(String name, String address);

        void onDeviceDisconnected();

        void onDeviceConnectionFailed();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothConnectionListener listener;
    private String connectedAddress;

    public BluetoothSPP(Context context) {
    }

    /**
     * Empty here; in the library setupService builds the serial service that connect and send work
     * through.
     */
    public void setupService() {
    }

    public void startService(boolean isAndroid) {
    }

    public void stopService() {
    }

    public void setBluetoothConnectionListener(BluetoothConnectionListener listener) {
        this.listener = listener;
    }

    public void connect(String address) {
        final NearbyDevices.Device d = NearbyDevices.find(address);
        if (d != null && d.isSpp()) {
            connectedAddress = address;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (d != null && d.isSpp()) {
                    listener.onDeviceConnected(d.name, d.address);
                } else {
                    listener.onDeviceConnectionFailed();
                }
            }
        });
    }

    public void disconnect() {
        if (connectedAddress == null) {
            return;
        }
        connectedAddress = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDeviceDisconnected();
                }
            }
        });
    }

    public void send(byte[] data, boolean CRLF) {
        if (connectedAddress == null) {
            return;
        }
        byte[] frame = data;
        if (CRLF) {
            frame = new byte[data.length + 2];
            System.arraycopy(data, 0, frame, 0, data.length);
            frame[data.length] = 0x0D;
            frame[data.length + 1] = 0x0A;
        }
        NearbyDevices.receive(connectedAddress, frame);
    }
}
