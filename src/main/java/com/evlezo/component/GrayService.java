package com.evlezo.component;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keep-alive service started by the launcher: it holds no work of its own, it only keeps the app's
 * process running (and is restarted by the system when killed), so the Bluetooth connections and
 * the alarm receiver live on while the screens are gone.
 */
public class GrayService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
