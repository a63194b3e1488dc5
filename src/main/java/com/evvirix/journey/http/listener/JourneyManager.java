package com.evvirix.journey.http.listener;

import android.content.Context;
import android.content.Intent;

import com.evvirix.journey.HandleJourneyService;
import com.evvirix.journey.http.util.FileObjectCache;
import com.evvirix.journey.model.JourneyConfigData;
import com.evvirix.journey.utils.JourneyConfig;

/**
 * The app's entry to the journey SDK: it takes the configuration, which the services reload from
 * JourneyConfigPersistence.sdf, and starts them.
 */
public class JourneyManager {
    /**
     * True while a journey is being recorded.
     */
    public static boolean isInDriving = false;
    private static JourneyManager instance;
    private Context context;

    public static JourneyManager getInstance() {
        if (instance == null) {
            instance = new JourneyManager();
        }
        return instance;
    }

    public void setConfigData(JourneyConfigData configData, Context context) {
        this.context = context.getApplicationContext();
        JourneyConfig.journeyConfigData = configData;
        FileObjectCache.write(configData, "JourneyConfigPersistence.sdf", this.context);
    }

    /**
     * Starts HandleJourneyService, which starts the tracking; setConfigData must come first.
     */
    public void initCoreService() {
        context.startService(new Intent(context, HandleJourneyService.class));
    }
}
