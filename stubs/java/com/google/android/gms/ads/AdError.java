/*
 * Stand-in for the Google Mobile Ads SDK (not served): only the classes and members the app calls.
 * Loads answer later on the main looper and succeed unless a test calls MobileAds.setLoadsFail(true).
 */
package com.google.android.gms.ads;

public class AdError {
}
