/*
 * Sets up the database, the utility library and the content service's request client when the
 * process starts, then hands out shared objects through lazily created static singletons. Each
 * getter is synchronized on the class, as is the reset in onCreate, so a getter never sees a
 * half-cleared set. The Bluetooth objects are given the application context rather than the
 * caller's, so a screen that asks for one is not held by it.
 */
package evdenix.me.base.component;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.evlezo.bluetooth.BleHelper;
import com.evlezo.bluetooth.BluetoothHelper;
import com.evlezo.bluetooth.SppHelper;
import com.evlezo.bluetooth.data.FanData;
import com.evlezo.bluetooth.data.LightData;
import com.inuker.bluetooth.library.BluetoothClient;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;

/**
 * The application: sets up the database, the utility library and the content service, and hands
 * out the objects every screen shares: the Bluetooth client and helpers, and the one light and fan
 * state that the controls change and send.
 */
public class AppApplication extends Application {

    /** The app's secret for the content service. */
    private static final String XM_APP_SECRET = "";

    /**
     * Set in onCreate and read without locking, so it is null until the application has been
     * created.
     */
    private static Context context;
    private static BluetoothClient bluetoothClient;
    private static BleHelper bleHelper;
    private static SppHelper sppHelper;
    private static BluetoothHelper btHelper;
    private static LightData lightData;
    private static FanData fanData;

    @Override
    public void onCreate() {
        super.onCreate();
        // A new application (as each Robolectric test makes) starts from fresh shared objects.
        synchronized (AppApplication.class) {
            context = this;
            bluetoothClient = null;
            bleHelper = null;
            sppHelper = null;
            btHelper = null;
            lightData = null;
            fanData = null;
        }
        // The database must be ready before any screen or service queries it, so it is set up
        // first.
        FlowManager.init(new FlowConfig.Builder(this).build());
        Utils.init(this);
        CommonRequest.getInstanse().init(this, XM_APP_SECRET);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The first call creates the client, and later calls return that same one whatever ctx they
     * pass, until onCreate clears it.
     */
    public static synchronized BluetoothClient getBluetoothClient(Context ctx) {
        if (bluetoothClient == null) {
            bluetoothClient = new BluetoothClient(ctx.getApplicationContext());
        }
        return bluetoothClient;
    }

    public static synchronized BleHelper getBLEHelper(Context ctx) {
        if (bleHelper == null) {
            bleHelper = new BleHelper(ctx.getApplicationContext());
        }
        return bleHelper;
    }

    public static synchronized SppHelper getSppHelper(Context ctx) {
        if (sppHelper == null) {
            sppHelper = new SppHelper(ctx.getApplicationContext());
        }
        return sppHelper;
    }

    public static synchronized BluetoothHelper getBtHelper(Context ctx) {
        if (btHelper == null) {
            btHelper = new BluetoothHelper(ctx.getApplicationContext());
        }
        return btHelper;
    }

    /**
     * There is one light state for the whole app, so a change made on one screen is what another
     * screen later reads and sends.
     */
    public static synchronized LightData getLightData(Context ctx) {
        if (lightData == null) {
            lightData = new LightData();
        }
        return lightData;
    }

    public static synchronized FanData getFanData(Context ctx) {
        if (fanData == null) {
            fanData = new FanData();
        }
        return fanData;
    }

    /**
     * Returns the content service's own single instance, which onCreate has already initialized
     * with the app secret.
     */
    public static CommonRequest getXmRequest(Context ctx) {
        return CommonRequest.getInstanse();
    }
}
