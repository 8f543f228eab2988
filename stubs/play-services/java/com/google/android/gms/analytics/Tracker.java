// Stand-in for Google Analytics' Tracker (play-services-analytics-impl is not served here): it
// keeps what it is told and sends nothing.
package com.google.android.gms.analytics;

public class Tracker {
    final String trackingId;
    boolean exceptionReporting;
    boolean advertisingIdCollection;
    boolean autoActivityTracking;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * Only records the flag; the library also installs an uncaught-exception handler.
     */
    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        advertisingIdCollection = enable;
    }

    public void enableAutoActivityTracking(boolean enable) {
        autoActivityTracking = enable;
    }
}
