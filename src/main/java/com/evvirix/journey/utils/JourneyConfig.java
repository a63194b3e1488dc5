package com.evvirix.journey.utils;

import com.evvirix.journey.model.JourneyConfigData;
import com.evvirix.journey.model.PhoneInfo;

/**
 * The configuration and device fields in use, shared by the services and the upload. The device
 * fields exist from the start: HandleJourneyService may send a queued journey before
 * JourneyService has filled them.
 */
public class JourneyConfig {
    public static JourneyConfigData journeyConfigData;
    public static PhoneInfo phoneInfoData = new PhoneInfo();
}
