package com.alvivel.detection.filter;

import com.alvivel.core.data.Sample;
import com.alvivel.events.SpeedSample;

import java.util.ArrayList;
import java.util.List;

/**
 * A synthetic drive: accelerometer samples every 50 ms (gravity on z, forward on x, a vibration
 * while the car speeds up or slows down) and a GPS fix every second, in time order.
 */
public class DriveTrace {

    /**
     * 3 s still, 19 s speeding up at 2 m/s², 8 s at a steady speed, 2 s braking at 4 m/s², 8 s steady.
     */
    public static List<Object> hardBraking() {
        List<Object> trace = new ArrayList<>();
        double speed = 2;
        for (int k = 0; k <= 800; k++) {
            long t = 50L * k;
            double acc = t >= 3000 && t < 22000 ? 2 : t >= 30000 && t < 32000 ? -4 : 0;
            double vib = acc == 0 ? 0 : 0.5 * Math.sin(2 * Math.PI * k / 7);
            trace.add(new Sample(t, new double[]{acc + vib, vib, 9.8 + vib}));
            if (t % 1000 == 0) {
                SpeedSample fix = new SpeedSample();
                fix.setSpeed(speed);
                fix.setLatitude(31.2);
                fix.setLongitude(121.5);
                fix.setAccuracy(5);
                fix.setBearing(90);
                fix.setTime(t);
                fix.setReceivedTime(t);
                trace.add(fix);
                speed += acc;
            }
        }
        return trace;
    }
}
