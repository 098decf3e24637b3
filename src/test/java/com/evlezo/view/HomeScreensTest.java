/*
 * Robolectric tests of the app's start and Home: the splash ad, Home's tabs and back-to-quit, each
 * drawer item, sharing, factory reset, feedback and QR scanning. VendorServer is started once for
 * the class, and the splash and feedback tests depend on its replies. Those replies arrive on
 * other threads, so waitFor alternates moving the paused main looper's clock and sleeping in real
 * time; other steps only call idle(). Drawer items are reached through tap(), which opens the
 * drawer and sends a real down/up pair to a row. home() prepares the music service before building
 * Home with the launching flag set.
 */
package com.evlezo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evlezo.activity.R;
import com.evlezo.db.DAO;
import com.evlezo.db.DeviceInfo;
import com.evlezo.scanner.CaptureActivity;
import com.evlezo.server.VendorServer;
import com.evlezo.utils.AlarmSettingManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import evdenix.me.base.component.IntentKey;
import evdenix.me.player.TestMusic;

/**
 * The app's start: the splash with the day's ad, Home with its tabs and back-to-quit, and every
 * item of Home's drawer, against the vendor's server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    /**
     * The link the splash ad and the share text are both compared against.
     */
    private static final String SHARE_PAGE = "http://app-share.example:8080/share.html";

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        // Runs before any test, so every test that reads from the server finds it listening.
        VendorServer.start(VendorServer.PORT);
    }

    /** Splash: the day's pictures, Next on the last one, the ad's link, then Home; the same day only Next. */
    @Test
    public void splashShowsTheDaysPicturesOnceThenGoesHome() throws Exception {
        LauncherActivity_ launcher = Robolectric.buildActivity(LauncherActivity_.class).setup().get();
        // Loading is done once the normal panel is hidden and the private remoteUrl field, read by
        // reflection, is set.
        waitFor(() -> launcher.panelNormal.getVisibility() == View.GONE
                && ReflectionHelpers.getField(launcher, "remoteUrl") != null);
        // The server supplies two pictures for today; Next stays hidden until the last one shows.
        assertEquals(2, launcher.bnrAd.getItemCount());
        assertEquals(View.GONE, launcher.btnNext.getVisibility());
        // Moves the pager one page on, which with two items reaches the last one.
        launcher.bnrAd.getViewPager().setCurrentItem(launcher.bnrAd.getViewPager().getCurrentItem() + 1);
        idle();
        assertEquals(View.VISIBLE, launcher.btnNext.getVisibility());

        // A click on the first page child opens the ad's link with ACTION_VIEW.
        launcher.bnrAd.getViewPager().getChildAt(0).performClick();
        Intent link = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(SHARE_PAGE, link.getDataString());

        launcher.btnNext.performClick();
        Intent home = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomeActivity_.class.getName(), home.getComponent().getClassName());
        // Home must be told it is launching; the next test shows that this makes it open the
        // device search.
        assertTrue(home.getBooleanExtra(HomeActivity_.IS_LAUNCHING_EXTRA, false));
        assertTrue(launcher.isFinishing());

        // A second launch on the same day shows no ad: the normal panel stays visible with zero
        // pictures, and Next appears directly.
        LauncherActivity_ again = Robolectric.buildActivity(LauncherActivity_.class).setup().get();
        waitFor(() -> again.btnNext.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, again.panelNormal.getVisibility());
        assertEquals(0, again.bnrAd.getItemCount());
    }

    /** Home: the device search opens on launch, the tabs switch pages, the second back press quits. */
    @Test
    public void homeScansOnLaunchSwitchesTabsAndQuitsOnSecondBack() {
        HomeActivity_ home = home();
        // On launch Home starts the search screen for a result under REQUEST_SEARCH, and the light
        // control tab shows first.
        ShadowActivity.IntentForResult search = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SearchActivity2_.class.getName(), search.intent.getComponent().getClassName());
        assertEquals(HomeActivity.REQUEST_SEARCH, search.requestCode);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(HomeActivity.TAB_LIGHT_CONTROL).isVisible());

        home.rbnMusic.performClick();
        // Each tab switch is a fragment transaction, so the looper is drained before visibility is
        // checked.
        idle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(HomeActivity.TAB_MUSIC).isVisible());
        home.rbnShake.performClick();
        idle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(HomeActivity.TAB_SHAKE).isVisible());
        assertFalse(home.getSupportFragmentManager().findFragmentByTag(HomeActivity.TAB_MUSIC).isVisible());
        home.rbnControl.performClick();
        idle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(HomeActivity.TAB_LIGHT_CONTROL).isVisible());

        // The first back press only shows the toast and keeps Home open; the second one finishes
        // it.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals(app.getString(R.string.moreClickQuit), ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** Drawer: each item opens its screen; More shows the version and asks for an update; QR shows the code. */
    @Test
    public void drawerItemsOpenTheirScreens() {
        HomeActivity_ home = home();
        // Drops the launch's search intent, so each getNextStartedActivity below returns the
        // drawer item's screen.
        shadowOf(home).clearNextStartedActivities();
        // The index is the drawer row. Rows 3 and 5 are null because they open dialogs rather than
        // screens; they are covered by the share and factory reset tests.
        Class<?>[] screens = {SearchActivity2_.class, UserGuideActivity_.class, AudioCommandActivity_.class, null,
                MoreActivity_.class, null, FeedbackActivity_.class, QRShowActivity_.class, CaptureActivity.class};
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] != null) {
                tap(home, i);
                assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
                // Each item must also close the drawer.
                assertFalse(home.panelRoot.isDrawerOpen(GravityCompat.START));
            }
        }

        MoreActivity_ more = Robolectric.buildActivity(MoreActivity_.class).setup().get();
        assertEquals("Version 2.2.8", more.txvVersion.getText().toString());
        // Clears earlier services, so the next started service is the one the Check Update button
        // starts.
        shadowOf(app).clearStartedServices();
        more.btnCheckUpdate.performClick();
        assertEquals(IntentKey.ACTION_CHECK_UPDATE_IN_APP, shadowOf(app).getNextStartedService().getAction());

        // The QR screen must have drawn a code into its image view on creation.
        assertNotNull(Robolectric.buildActivity(QRShowActivity_.class).setup().get().imvQR.getDrawable());
    }

    /** Share: after the storage grant the platforms show once; the one picked gets the page, its answer is told. */
    @Test
    public void shareShowsThePlatformsOnceAndReportsTheOutcome() {
        HomeActivity_ home = home();
        // Row 3 is Share, which first asks for storage permission.
        tap(home, 3);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The grant is recorded in the shadow and the result is handed to Home by a direct call,
        // the way the system would answer.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // Exactly one AlertDialog counts: the platform panel must not open twice.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());

        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, panel.getListView().getCount());
        // Picks the third of the three platforms.
        shadowOf(panel).clickOnItem(2);
        ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
        // The chooser wraps the real send intent in EXTRA_INTENT; its text must end with the share
        // link.
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(SHARE_PAGE));
        // Feeding RESULT_OK back through the chooser's intent must show the success toast.
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    /** Factory reset: the wake-up alarms are cancelled and forgotten, saved devices and settings cleared. */
    @Test
    public void factoryResetCancelsAlarmsAndForgetsDevices() {
        // Arranges state to be wiped: one everyday 7 o'clock alarm, one saved device and a last
        // connected name.
        AlarmSettingManager.Alarm alarm = new AlarmSettingManager.Alarm();
        alarm.hour = 7;
        alarm.mode = AlarmSettingManager.MODE_EVERYDAY;
        new AlarmSettingManager(app).saveAlarm(alarm);
        new DeviceInfo("98:D3:31:F5:00:01", "Bedroom", "SELLER LED101").save();
        HomeActivity_ home = home();
        home.appPreferences.lastConnectedDeviceName().put("SELLER LED101");
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Activity.ALARM_SERVICE);
        // Saving the alarm scheduled it in AlarmManager.
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());

        // Row 5 is factory reset, which acts only after its dialog is confirmed.
        tap(home, 5);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
        assertTrue(new AlarmSettingManager(app).getAlarms().isEmpty());
        assertTrue(DAO.queryAllDevices().isEmpty());
        // The last connected name is reset to an empty string, not removed.
        assertEquals("", home.appPreferences.lastConnectedDeviceName().get());
    }

    /** Feedback: empty text is refused; written text reaches the server and the screen closes. */
    @Test
    public void feedbackReachesTheServer() throws Exception {
        FeedbackActivity_ feedback = Robolectric.buildActivity(FeedbackActivity_.class).setup().get();
        // Submitting with no text sets an error on the content field and sends nothing.
        feedback.btnSubmit.performClick();
        assertNotNull(feedback.edtContent.getError());

        feedback.edtContent.setText("The lamp is too dim at night");
        feedback.edtContact.setText("reader@example.org");
        feedback.btnSubmit.performClick();
        // Waits for the server's reply; the assertion after it fails if the screen never closed.
        waitFor(feedback::isFinishing);
        assertTrue(feedback.isFinishing());
        assertEquals(app.getString(R.string.feedbackThanks), ShadowToast.getTextOfLatestToast());
    }

    /** QR scan: a link read from the code opens in the browser; other text is shown. */
    @Test
    public void scannedLinkOpensInTheBrowserOtherTextIsShown() {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // A scanned link starts ACTION_VIEW with that link and closes the scanner.
        scan(capture, SHARE_PAGE);
        Intent view = shadowOf(capture).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(SHARE_PAGE, view.getDataString());
        assertTrue(capture.isFinishing());

        CaptureActivity text = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // Text that is not a link is shown as the dialog's content, and the scanner stays open.
        scan(text, "SELLER LED101");
        assertEquals("SELLER LED101", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertFalse(text.isFinishing());
    }

    private HomeActivity_ home() {
        // Home binds the music service, so the service is prepared before Home is built.
        TestMusic.musicService();
        // isLaunching(true) makes Home behave as it does on a cold start, including the automatic
        // device search.
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class,
                HomeActivity_.intent(app).isLaunching(true).get()).setup().get();
        idle();
        return home;
    }

    /** A tap on the drawer's row, as a finger gives it, after opening the drawer. */
    private static void tap(HomeActivity_ home, int position) {
        // The drawer is opened and laid out first; findViewByPosition returns null for a row that
        // is not laid out.
        home.showDrawer();
        idle();
        RecyclerView list = home.rcvDrawer;
        View row = list.getLayoutManager().findViewByPosition(position);
        // Aims at the row's centre in the list's coordinates; an up 50 ms after the down reads as
        // a tap.
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The decoder's answer, handed to the scanner view the way its decoder thread does. */
    private static void scan(CaptureActivity capture, String text) {
        DecoratedBarcodeView view = (DecoratedBarcodeView) capture.findViewById(R.id.zxing_barcode_scanner);
        // Reads the barcode view's private result handler and posts a decode-succeeded message
        // carrying a QR result; idle() then delivers it on the main thread.
        Handler handler = ReflectionHelpers.getField(view.getBarcodeView(), "resultHandler");
        Message.obtain(handler, R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null)).sendToTarget();
        idle();
    }

    private static void idle() {
        // Runs the main looper's tasks that are due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits in real time for the server's answer, letting the clock run so the app's timers fire. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round moves the looper clock 50 ms and sleeps 50 ms, so at most 200 rounds give
        // about 10 s. The method returns quietly on timeout, and callers assert afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
