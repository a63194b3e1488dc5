package com.evvirix.journey.model;

import java.io.Serializable;

/**
 * The settings the app hands to the journey SDK (JourneyManager.setConfigData), kept in
 * JourneyConfigPersistence.sdf so the services can reload them.
 */
public class JourneyConfigData implements Serializable {
    public String userId;
    public String channelId;
    public String secretKey;
    public String licenseNum;
    public String vin;
    public boolean isAutoMode;
    public boolean isLogEnable;
    public boolean isForeground;
    public String title;
    public String message;
    public int smallIcon;
    public int largeIcon;
    public int noticeId;
}
