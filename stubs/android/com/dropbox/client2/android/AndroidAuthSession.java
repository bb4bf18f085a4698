/*
 * Stand-in for the Dropbox v1 Android SDK (not served; its servers are gone): it serves the local folder
 * named by the system property "dropbox.root" in place of the account's files.
 */
package com.dropbox.client2.android;

import com.dropbox.client2.session.AppKeyPair;

public class AndroidAuthSession {

    private final String accessToken;

    public AndroidAuthSession(AppKeyPair appKeyPair, String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean authenticationSuccessful() {
        return accessToken != null;
    }
}
