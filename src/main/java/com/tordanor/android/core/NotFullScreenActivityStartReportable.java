package com.tordanor.android.core;

/**
 * Marks an activity that does not cover the screen it is started over; its starter reports the
 * start to a NotFullScreenActivityStartListener.
 */
public interface NotFullScreenActivityStartReportable {
}
