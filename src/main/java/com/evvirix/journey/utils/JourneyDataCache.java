/*
 * Holds the current journey in static lists. Sensor statistics collect in two pending lists, and
 * addLocationRecord moves them onto the record being added, so each record carries the statistics
 * gathered since the one before. clearAll drops the journey and any statistics not yet attached.
 */
package com.evvirix.journey.utils;

import com.evvirix.journey.model.AccelSampleStats;
import com.evvirix.journey.model.FeatureStats;
import com.evvirix.journey.model.LocationRecord;

import java.util.ArrayList;

/**
 * The records of the journey in progress. Sensor statistics wait here until the next record is
 * added, which then carries them.
 */
public class JourneyDataCache {
    public static ArrayList<LocationRecord> locationRecords;
    private static ArrayList<AccelSampleStats> pendingStats = new ArrayList<>();
    private static ArrayList<FeatureStats> pendingFeatures = new ArrayList<>();

    public static void addLocationRecord(LocationRecord record) {
        // Created lazily, so locationRecords is null until the first record and again after
        // clearAll.
        if (locationRecords == null) {
            locationRecords = new ArrayList<>();
        }
        record.cellInfos.addAll(pendingStats);
        record.wifiInfos.addAll(pendingFeatures);
        // Cleared after copying so that no statistics end up on two records.
        pendingStats.clear();
        pendingFeatures.clear();
        locationRecords.add(record);
    }

    public static void addAccelStats(AccelSampleStats stats) {
        pendingStats.add(stats);
    }

    public static void addFeatureStats(FeatureStats features) {
        pendingFeatures.add(features);
    }

    public static void clearAll() {
        locationRecords = null;
        pendingStats.clear();
        pendingFeatures.clear();
    }
}
