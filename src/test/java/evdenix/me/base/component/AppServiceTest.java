/*
 * Runs AppService under Robolectric against a local VendorServer that is started once for all
 * tests. Each test calls a static AppService starter, which only queues a service intent, and then
 * handleNext takes that intent, builds the service and runs it. Idling the main looper then lets
 * posted toasts and follow-up starts happen. The checks read the server's list of registered
 * devices, the update toast and the DownloadManager request, and a result message passed between
 * two BaseActivity screens.
 */
package evdenix.me.base.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evlezo.activity.R;
import com.evlezo.server.VendorServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {

    private static final String BLE_MAC = "C8:FD:19:00:02:01";

    @BeforeClass
    public static void startServer() {
        // Started in @BeforeClass, so every test in the class talks to the same server on
        // VendorServer.PORT.
        VendorServer.start(VendorServer.PORT);
    }

    /** The next intent a starter sent to AppService, handled as the service would. */
    private static Intent handleNext(Application app) {
        // Takes the oldest started intent not yet taken; a starter that sent nothing leaves null
        // here, and the next line then fails.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(AppService.class.getName(), intent.getComponent().getClassName());
        // onHandleIntent is called directly on the test thread, not on the IntentService worker,
        // so the work is done before the test goes on.
        AppService service = Robolectric.buildIntentService(AppService.class, intent).create().get();
        service.onHandleIntent(intent);
        // Runs what the handler posted to the main looper, such as toasts and further service
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
        return intent;
    }

    /** Search registers a connected device with the vendor's server. */
    @Test
    public void registersDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppService.startRegisterDevice(app, BLE_MAC, "SELLER LED201");
        handleNext(app);
        // Reads back what the server recorded; the match needs mac before name, with no spaces in
        // the JSON.
        Request registered = new Request.Builder().url("http://api.example:8080/tp_app/device/registered").build();
        try (Response response = new OkHttpClient().newCall(registered).execute()) {
            assertTrue(response.body().string().contains("{\"mac\":\"" + BLE_MAC + "\",\"name\":\"SELLER LED201\"}"));
        }
    }

    /** More: a newer published version (the server's 14 over the installed 13) is downloaded. */
    @Test
    public void newerVersionIsDownloaded() {
        Application app = RuntimeEnvironment.getApplication();
        AppService.startCheckUpdateInApp(app);
        // The first intent is the update check; its toast names the version being fetched.
        handleNext(app);
        assertEquals(app.getString(R.string.baseNewVersionDownloading, "2.2.9"), ShadowToast.getTextOfLatestToast());

        // The check queued a second intent, ACTION_DOWNLOAD_APP, which is handled the same way and
        // leaves its APK request in DownloadManager at index 0.
        Intent download = handleNext(app);
        assertEquals(IntentKey.ACTION_DOWNLOAD_APP, download.getAction());
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(0));
        assertEquals("http://api.example:8080/tp_app/download/evlezo-2.2.9.apk", request.getUri().toString());
    }

    /** A screen finished with setShowResult has its message shown by the screen it returns to. */
    @Test
    public void shownResultIsToastedByTheCaller() {
        BaseActivity caller = Robolectric.buildActivity(BaseActivity.class).setup().get();
        BaseActivity called = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // setShowResult stores the message in the result intent that finish hands back.
        called.setShowResult(R.string.baseNewestVersion);
        called.finish();
        Intent request = new Intent(caller, BaseActivity.class);
        // Robolectric's receiveResult finds the request code by this started intent, so the start
        // must come before the result.
        caller.startActivityForResult(request, 7);
        shadowOf(caller).receiveResult(request, Activity.RESULT_OK, shadowOf(called).getResultIntent());
        assertEquals(caller.getString(R.string.baseNewestVersion), ShadowToast.getTextOfLatestToast());
    }
}
