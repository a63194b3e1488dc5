/*
 * Callback through which TemplateMatcher and PeriodDetector report normalized directions, tagged
 * with 0 and 1 respectively.
 */
package com.zalnevex.motion.maneuver.tracker;

interface TemplateListener {
    void onTemplate(double[] normVec, int rotation);
}
