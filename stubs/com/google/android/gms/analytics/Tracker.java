/*
 * Stand-in for Google Analytics' tracker (an analytics service that can't run here): sends nothing.
 */
package com.google.android.gms.analytics;

/**
 * Has no send or set methods, unlike the library's Tracker.
 */
public class Tracker {
}
