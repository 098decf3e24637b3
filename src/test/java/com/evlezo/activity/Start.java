package com.evlezo.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.evlezo.server.VendorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import evdenix.me.player.MusicService;

/**
 * Starts the app under Robolectric the way Android does: the MAIN/LAUNCHER activity of the manifest,
 * through the real Application class, then each screen it goes on to, writing a PNG of each to
 * screens/ in the build directory (target/screens/): the splash with the day's ad, Home (which opens the device search on launch),
 * Home's drawer and the screen behind each drawer item. Not a test: run it with
 * `mvn -B test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    /** screens/ beside test-classes/ (which holds the Robolectric config), in the build's own directory */
    private final File dir = new File(new File(Start.class.getClassLoader().getResource("com/android/tools/test_config.properties").getPath())
            .getParentFile().getParentFile().getParentFile().getParentFile().getParentFile(), "screens");
    private int count;

    @Test
    public void start() throws Exception {
        VendorServer.start(VendorServer.PORT);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        if (found.isEmpty()) {
            System.out.println("No MAIN/LAUNCHER activity in the manifest yet.");
            return;
        }
        dir.mkdirs();
        // bindService reaches a running MusicService, as on a device (Robolectric hands over no binder otherwise).
        ComponentName music = new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(music,
                Robolectric.buildService(MusicService.class).create().get().onBind(new Intent().setComponent(music)));

        // The splash: wait (in real time, the ad comes over the network) for the ad or the Next button.
        Activity launcher = open(main.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name));
        View next = launcher.findViewById(R.id.btnNext);
        View normal = launcher.findViewById(R.id.panelNormal);
        waitFor(() -> next.getVisibility() == View.VISIBLE || normal.getVisibility() != View.VISIBLE, 10000);
        waitFor(() -> false, 2000);
        write(launcher);
        (next.getVisibility() == View.VISIBLE ? next : launcher.findViewById(R.id.imvClose)).performClick();

        // Home, and the device search it opens on launch.
        Intent homeIntent = shadowOf(launcher).getNextStartedActivity();
        if (homeIntent == null) {
            return;
        }
        Activity home = open(homeIntent);
        write(home);
        Intent search = shadowOf(home).getNextStartedActivity();
        if (search != null) {
            write(open(search));
        }

        // The drawer, and each of its items that opens a screen.
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.panelRoot);
        RecyclerView items = (RecyclerView) home.findViewById(R.id.rcvDrawer);
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            drawer.openDrawer(GravityCompat.START, false);
            idle();
            if (i == 0) {
                write(home);
            }
            tap(items, i);
            idle();
            Intent screen = shadowOf(home).getNextStartedActivity();
            if (screen != null && screen.getComponent() != null) {
                write(open(screen));
            }
        }
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(java.util.function.BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // The clock runs too, so the app's own timers (the picture loader's among them) fire.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        idle();
    }

    private static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        if (row == null) {
            return;
        }
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void write(Activity activity) throws Exception {
        View view = activity.getWindow().getDecorView();
        File png = new File(dir, (count++) + "-" + activity.getClass().getSimpleName() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + activity.getClass().getName() + " -> " + png);
    }
}
