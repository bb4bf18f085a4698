/*
 * Stand-in for the mobile ads SDK (not served): an ad "loads" at once and tells its listener; no network.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
