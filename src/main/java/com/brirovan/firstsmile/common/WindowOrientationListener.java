package com.brirovan.firstsmile.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

/**
 * Watches the accelerometer and proposes the display rotation (Surface.ROTATION_0 to
 * ROTATION_270) that matches how the device is held. onProposedRotationChanged is called each
 * time the proposal changes; a device lying flat keeps the last proposal.
 */
public abstract class WindowOrientationListener {

    private final SensorManager sensorManager;
    private final Sensor sensor;
    private final Handler handler;
    private int proposedRotation = -1;

    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = -event.values[0];
            float y = -event.values[1];
            float z = -event.values[2];
            // Within about 27 degrees of lying flat the direction is unclear: no proposal.
            if ((x * x + y * y) * 4 < z * z) {
                return;
            }
            int orientation = 90 - Math.round((float) Math.toDegrees(Math.atan2(-y, x)));
            orientation = ((orientation % 360) + 360) % 360;
            int rotation = ((360 - orientation + 45) / 90) % 4;
            if (rotation != proposedRotation) {
                proposedRotation = rotation;
                onProposedRotationChanged(rotation);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor s, int accuracy) {
        }
    };

    /**
     * handler may be null; sensor events then arrive on the main thread.
     */
    public WindowOrientationListener(Context context, Handler handler) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.handler = handler;
    }

    /**
     * rotation is one of Surface.ROTATION_0, ROTATION_90, ROTATION_180 and ROTATION_270.
     */
    public abstract void onProposedRotationChanged(int rotation);

    public boolean canDetectOrientation() {
        return sensor != null;
    }

    public void enable() {
        if (sensor != null) {
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI, handler);
        }
    }

    public void disable() {
        if (sensor != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }
}
