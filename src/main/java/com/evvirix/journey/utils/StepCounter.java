package com.evvirix.journey.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.evvirix.journey.model.SensorSample;

/**
 * Takes the accelerometer's readings: keeps the last one, timed by the wall clock like the GPS
 * fixes, and counts walking steps. A step is the magnitude rising above 11.5 m/s² (gravity and
 * the heel strike) after it has fallen below 10.5, at most one each 250 ms.
 */
public class StepCounter implements SensorEventListener {
    private static final double STEP_PEAK = 11.5;
    private static final double STEP_VALLEY = 10.5;
    private static final long STEP_MIN_INTERVAL = 250;

    public static int stepCount = 0;
    public static SensorSample lastSensorData = new SensorSample();
    private static StepCounter instance;

    private StepListener listener;
    private boolean inPeak = false;
    private long lastStepTime = 0;

    public interface StepListener {
        void onStep();
    }

    public static StepCounter getInstance() {
        if (instance == null) {
            instance = new StepCounter();
        }
        return instance;
    }

    public void setListener(StepListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorSample sample = new SensorSample();
        sample.valueX = event.values[0];
        sample.valueY = event.values[1];
        sample.valueZ = event.values[2];
        sample.timestamp = System.currentTimeMillis();
        lastSensorData = sample;

        double magnitude = Math.sqrt(sample.valueX * sample.valueX + sample.valueY * sample.valueY
                + sample.valueZ * sample.valueZ);
        if (magnitude > STEP_PEAK && !inPeak) {
            inPeak = true;
            if (sample.timestamp - lastStepTime >= STEP_MIN_INTERVAL) {
                lastStepTime = sample.timestamp;
                stepCount++;
                if (listener != null) {
                    listener.onStep();
                }
            }
        } else if (magnitude < STEP_VALLEY) {
            inPeak = false;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
