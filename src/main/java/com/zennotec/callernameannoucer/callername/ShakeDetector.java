package com.zennotec.callernameannoucer.callername;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Detects phone shaking and notifies a {@link ShakeListener}.
 */
abstract public class ShakeDetector implements SensorEventListener {
    /*
     * The following constants are tunable parameters that determine the sensitivity
     * of the shake detector.
     */

    /* The minimum acceleration magnitude before a sample is considered a "shake" event. */
    private static final int SHAKE_START = 13;  // m/s^2

    /* The window of time to detect the shaking. */
    private static final int SHAKE_TIME_MILLIS = 500;

    /* The minimum duration of shaking before the event is processed. */
    private static final int SHAKE_MIN_DURATION_MILLIS = 250;

    private final ShakeListener listener;
    private final SampleWindow window = new SampleWindow();
    private Sensor accelerometer;
    private SensorManager sensorManager;

    public ShakeDetector(ShakeListener listener) {
        this.listener = listener;
    }

    /**
     * Registers only once. Later calls return true without registering again. Returns false when
     * there is no accelerometer, and the next call tries again.
     */
    public boolean register(SensorManager sensorManager) {
        if (null == accelerometer) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (null != accelerometer) {
                this.sensorManager = sensorManager;
                // The fastest rate keeps the 500 ms window filled with many samples.
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
            }
            if (null == accelerometer) return false;
        }
        return true;
    }

    /**
     * Stops listening to the accelerometer; register may be called again afterwards.
     */
    public void unregister() {
        if (null != accelerometer) {
            sensorManager.unregisterListener(this, accelerometer);
            accelerometer = null;
        }
    }

    private boolean isOverThreshold(SensorEvent event) {
        // X, Y, Z accelerations
        final float x = event.values[0];
        final float y = event.values[1];
        final float z = event.values[2];

        // Compare the squared magnitude of the acceleration with the squared threshold.
        return (x * x + y * y + z * z) > (SHAKE_START * SHAKE_START);
    }

    @Override public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Don't care.
    }

    @Override public void onSensorChanged(SensorEvent event) {
        final boolean alarm = isOverThreshold(event);
        // put a sample into the window.
        window.addSample(event.timestamp, alarm);
        // See if we need to fire the listener.
        if (window.isShaking()) {
            // Clearing first means samples that already fired cannot trigger a second onShake.
            window.clear();  // start a new window before calling the listener
            listener.onShake();
        }
    }

    /**
     * Generic interface for listener to "shake" events.
     */
    public interface ShakeListener {
        /**
         * Called when the phone has been shaken.
         */
        void onShake();
    }

    /**
     * Pool of recycled sample nodes.
     */
    static class NodePool {
        /**
         * A singly linked stack of spare nodes. obtain() allocates only when the stack is empty.
         */
        private SampleNode freeList;

        SampleNode obtain() {
            if (null == freeList) {
                return new SampleNode();
            } else {
                final SampleNode r = freeList;
                freeList = r.next;
                return r;
            }
        }

        void recycle(SampleNode n) {
            n.next = freeList;
            freeList = n;
        }
    }

    /**
     * Sample node for linked list window and recycling pool.
     */
    static class SampleNode {
        long timestampNanos;
        boolean shaking;
        /**
         * Linked list next reference.
         */
        SampleNode next;
    }

    /**
     * Sliding window of accelerometer samples to determine when shaking event occurs.
     * This class is not threadsafe.
     */
    static class SampleWindow {

        private final NodePool pool = new NodePool();
        private SampleNode newest;
        private SampleNode oldest;
        private int size;
        private int shakeCount;

        void clear() {
            while (null != oldest) {
                final SampleNode n = oldest;
                oldest = n.next;
                pool.recycle(n);
            }
            newest = null;
            size = 0;
            shakeCount = 0;
        }

        void evictExpired(long cutoffNanos) {
            // Don't remove all of them.
            while (size >= 4 && null != oldest && (cutoffNanos - oldest.timestampNanos) > 0) {
                final SampleNode n = oldest;
                if (n.shaking) shakeCount--;
                size--;
                oldest = n.next;
                // Keeps newest consistent if the list ever empties.
                if (null == oldest) newest = null;
                pool.recycle(n);
            }
        }

        void addSample(long timestampNanos, boolean shaking) {
            // The cutoff is 500 ms before this sample: 500 × 1,000,000 = 500,000,000 ns.
            evictExpired(timestampNanos - ((long) SHAKE_TIME_MILLIS) * 1000000L);
            final SampleNode n = pool.obtain();
            n.timestampNanos = timestampNanos;
            n.shaking = shaking;
            n.next = null;
            if (null != newest) newest.next = n;
            newest = n;
            if (null == oldest) oldest = n;
            size++;
            if (shaking) shakeCount++;
        }

        boolean isShaking() {
            // Needs at least 250 ms (250,000,000 ns) between the oldest and newest samples. The
            // shift sum rounds down: size 8 needs 4+2=6 (75%), size 10 needs 5+2=7 (70%).
            return (newest != null && oldest != null)
                    && (newest.timestampNanos - oldest.timestampNanos) >= ((long) SHAKE_MIN_DURATION_MILLIS * 1000000L)
                    && shakeCount >= (size >> 1) + (size >> 2); // >= 75%
        }
    }
}
