/*
 * Stand-in for the Dropbox v1 Android SDK (not served; its servers are gone): it serves the local folder
 * named by the system property "dropbox.root" in place of the account's files.
 */
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

    public DropboxException(String message) {
        super(message);
    }
}
