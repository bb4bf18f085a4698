/*
 * Stand-in for the Dropbox v1 Android SDK (not served; its servers are gone): it serves the local folder
 * named by the system property "dropbox.root" in place of the account's files.
 */
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DropboxAPI {

    public static class Entry {
        public String path;
        public long bytes;
        /** The folder's entries when listed, else null. */
        public List<Entry> contents;
    }

    public DropboxAPI(AndroidAuthSession session) {
    }

    private static File file(String path) throws DropboxException {
        File file = new File(System.getProperty("dropbox.root", "dropbox"), path);
        if (!file.exists()) {
            throw new DropboxException("Not found: " + path);
        }
        return file;
    }

    /**
     * Describes a file or folder; with list, a folder's entries too, at most fileLimit of them.
     */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
        File file = file(path);
        Entry entry = new Entry();
        entry.path = path;
        entry.bytes = file.isFile() ? file.length() : 0;
        if (list && file.isDirectory()) {
            String[] names = file.list();
            Arrays.sort(names);
            entry.contents = new ArrayList<>();
            for (int i = 0; i < names.length && i < fileLimit; i++) {
                entry.contents.add(metadata(path + "/" + names[i], fileLimit, null, false, null));
            }
        }
        return entry;
    }

    /**
     * Writes the file's bytes to output.
     */
    public void getFile(String path, String rev, OutputStream output, Object listener) throws DropboxException {
        try (InputStream input = new FileInputStream(file(path))) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
        } catch (IOException e) {
            throw new DropboxException(e.getMessage());
        }
    }
}
