/*
 * Each job travels as an intent carrying an action and extras, sent by the static start methods.
 * onHandleIntent runs on the service's single worker thread and dispatches by action, so jobs run
 * one at a time in arrival order. The network jobs make blocking calls, and checkUpdate can queue
 * a download job back into this same service. Toasts are posted to the main thread because the
 * worker thread cannot show them.
 */
package evdenix.me.base.component;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.evlezo.activity.BuildConfig;
import com.evlezo.activity.R;
import com.evlezo.net.AppNetService;
import com.evlezo.net.BaseResult;
import com.evlezo.net.UpdateResult;
import com.evlezo.utils.AlarmSettingManager;

import java.io.IOException;

import retrofit2.Response;

import evdenix.me.base.utils.NetworkUtil;
import evdenix.me.base.utils.PackageUtils;

/**
 * Background work the screens hand off: registering a connected device with the vendor's server,
 * reporting the installed version, checking for and downloading a newer version, and re-arming the
 * wake-up alarms. Each job runs in turn on the service's worker thread.
 */
public class AppService extends IntentService {

    private static final String TAG = "AppService";

    /**
     * Created in onCreate, before any intent is handled, so toast can always post from the worker
     * thread.
     */
    private Handler mainHandler;

    public AppService() {
        super("AppService");
    }

    /**
     * Returns at once. The registration runs later on the worker thread, and its outcome is only
     * logged.
     */
    public static void startRegisterDevice(Context context, String mac, String name) {
        context.startService(new Intent(context, AppService.class)
                .setAction(IntentKey.ACTION_REGISTER_DEVICE)
                .putExtra(IntentKey.EXTRA_DEVICE_MAC, mac)
                .putExtra(IntentKey.EXTRA_DEVICE_NAME, name));
    }

    public static void startUploadUpdateInApp(Context context) {
        context.startService(new Intent(context, AppService.class).setAction(IntentKey.ACTION_UPLOAD_UPDATE_IN_APP));
    }

    public static void startCheckUpdateInApp(Context context) {
        context.startService(new Intent(context, AppService.class).setAction(IntentKey.ACTION_CHECK_UPDATE_IN_APP));
    }

    public static void startSettingAlarm(Context context) {
        context.startService(new Intent(context, AppService.class).setAction(IntentKey.ACTION_SETTING_ALARM));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, or one without an action, is ignored; an action the switch does not list
        // is ignored as well.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case IntentKey.ACTION_REGISTER_DEVICE:
                registerDevice(intent.getStringExtra(IntentKey.EXTRA_DEVICE_MAC),
                        intent.getStringExtra(IntentKey.EXTRA_DEVICE_NAME));
                break;
            case IntentKey.ACTION_UPLOAD_UPDATE_IN_APP:
                uploadUpdateInfo();
                break;
            case IntentKey.ACTION_CHECK_UPDATE_IN_APP:
                checkUpdate();
                break;
            // None of the static start methods sends this action; checkUpdate queues it together
            // with the package address.
            case IntentKey.ACTION_DOWNLOAD_APP:
                downloadApp(intent.getStringExtra(IntentKey.EXTRA_DOWNLOAD_URL));
                break;
            case IntentKey.ACTION_SETTING_ALARM:
                new AlarmSettingManager(this).updateAlarmIfNecessary();
                break;
        }
    }

    private AppNetService netService() {
        return NetworkUtil.baseRetrofit(BuildConfig.BASE_URL).create(AppNetService.class);
    }

    private void registerDevice(String mac, String name) {
        try {
            // execute blocks the worker thread until the server answers or the call fails. A
            // non-2xx reply is not an exception, so only its code is logged.
            Response<BaseResult> response = netService().registerDevice(mac, name).execute();
            LogUtils.i(TAG, "register " + mac + " " + name + ": " + response.code());
        } catch (IOException e) {
            LogUtils.i(TAG, "register " + mac + " failed: " + e);
        }
    }

    private void uploadUpdateInfo() {
        try {
            // The response is dropped, and only a transport failure is logged.
            netService().uploadUpdateInfo(PackageUtils.getVersionCode(this), PackageUtils.getVersionName(this),
                    Build.MODEL, Build.VERSION.SDK_INT).execute();
        } catch (IOException e) {
            LogUtils.i(TAG, "upload version failed: " + e);
        }
    }

    /**
     * A newer version than the installed one is downloaded; either way the user is told.
     */
    private void checkUpdate() {
        UpdateResult result = null;
        try {
            // body() is null for a non-2xx reply, so an HTTP error ends in the same failure toast
            // as an IOException.
            result = netService().checkUpdate(PackageUtils.getVersionCode(this)).execute().body();
        } catch (IOException e) {
            LogUtils.i(TAG, "check update failed: " + e);
        }
        if (result == null || result.getStatus() != BaseResult.STATUS_OK) {
            toast(getString(R.string.baseCheckUpdateFailed));
        } else if (result.getVersionCode() > PackageUtils.getVersionCode(this) && result.getUrl() != null) {
            toast(getString(R.string.baseNewVersionDownloading, result.getVersionName()));
            // The download is queued as a separate job, so it runs after this check finishes.
            startService(new Intent(this, AppService.class)
                    .setAction(IntentKey.ACTION_DOWNLOAD_APP)
                    .putExtra(IntentKey.EXTRA_DOWNLOAD_URL, result.getUrl()));
        } else {
            toast(getString(R.string.baseNewestVersion));
        }
    }

    /**
     * The system's download manager fetches the package and offers it from its notification.
     */
    private void downloadApp(String url) {
        // The package MIME type lets the completed notification open the installer. enqueue
        // returns at once, and the system service does the download.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(getString(R.string.app_name))
                .setMimeType("application/vnd.android.package-archive")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    private void toast(final String text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Uses the application context because the service may already be destroyed when
                // the posted toast runs.
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
