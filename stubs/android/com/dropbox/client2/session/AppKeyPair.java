/*
 * Stand-in for the Dropbox v1 Android SDK (not served; its servers are gone): it serves the local folder
 * named by the system property "dropbox.root" in place of the account's files.
 */
package com.dropbox.client2.session;

public class AppKeyPair {

    public AppKeyPair(String key, String secret) {
    }
}
