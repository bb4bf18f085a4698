/*
 * Stand-in for the mobile ads SDK (not served): an ad "loads" at once and tells its listener; no network.
 */
package com.google.android.gms.ads.reward;

/**
 * What a watched video grants; the app decides the amount itself.
 */
public class RewardItem {
}
