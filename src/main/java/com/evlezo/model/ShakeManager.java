package com.evlezo.model;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells of a shake of the phone: an accelerometer reading whose acceleration, less gravity, is above
 * {@link #SHAKE_THRESHOLD}. The sensor is listened to only while a listener is set and not stopped.
 */
public class ShakeManager implements SensorEventListener {

    /** m/s² beyond gravity that count as a shake. */
    private static final float SHAKE_THRESHOLD = 12f;

    public interface OnShakeListener {
        void onShake();
    }

    private final SensorManager sensorManager;
    private final Sensor accelerometer;
    private OnShakeListener listener;
    private boolean started;

    public ShakeManager(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    /**
     * A listener starts the sensing, null stops it.
     */
    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
        if (listener != null) {
            start();
        } else {
            stop();
        }
    }

    public void start() {
        if (!started && listener != null && accelerometer != null) {
            started = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (started) {
            sensorManager.unregisterListener(this);
            started = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        double acceleration = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        if (acceleration > SHAKE_THRESHOLD && listener != null) {
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
