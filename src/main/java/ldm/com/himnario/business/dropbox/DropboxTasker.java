/*
 * Lists and downloads hymn files from a Dropbox "/songs" folder on a background AsyncTask, while a
 * progress dialog runs on the UI thread. The public methods start a DropboxTask with a command
 * string, "documets" or "downLoadSong", which doInBackground dispatches on. Both commands share
 * one static session, rebuilt when it is absent or not authenticated. Listings go back to the
 * Activity through DropboxTaskerInterface. Downloads are written to Music/LDMHB in external
 * storage through ProgressOutputStream, whose callbacks update the dialog and finally call
 * ListenerDropbox.finishDownload.
 */
package ldm.com.himnario.business.dropbox;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AppKeyPair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ldm.com.himnario.model.dropbox.DropboxTaskerInterface;
import ldm.com.himnario.utils.ProgressDialogCarga;

public class DropboxTasker {

    /**
     * Static, so every DropboxTasker instance reuses the same session.
     */
    private static AndroidAuthSession SESSION = null;

    private ProgressDialogCarga dialogLoading;
    private Activity activity;
    private DropboxAPI mApi;
    private ListenerDropbox listenerDropbox;

    /**
     * Called on the UI thread once a download's written bytes reach the reported file size.
     */
    public interface ListenerDropbox {
        void finishDownload();
    }

    /**
     * The argument must be an Activity, or the cast throws ClassCastException. To list documents
     * it must implement DropboxTaskerInterface.
     */
    public DropboxTasker(Object object) {
        this.activity = (Activity) object;
        dialogLoading = new ProgressDialogCarga(activity);
    }

    /**
     * Used when downloads should report completion; downLoadSong(String, ListenerDropbox) can also
     * replace the listener per call.
     */
    public DropboxTasker(Activity activity, ListenerDropbox listenerDropbox) {
        this.activity =activity;
        this.listenerDropbox = listenerDropbox;
        dialogLoading = new ProgressDialogCarga(activity);
    }

    public void getListDocuments(){
        new DropboxTask().execute("documets");
    }

    /**
     * Replaces the stored listener before starting, so later downloads made without a listener
     * argument still notify this one.
     */
    public void downLoadSong(String hymnal, ListenerDropbox listenerDropbox){
        this.listenerDropbox=listenerDropbox;
        downLoadSong(hymnal);
    }

    public void downLoadSong(String hymnal){
        new DropboxTask().execute("downLoadSong",hymnal);
    }

    /**
     * Builds a session from an app key pair and an access token.
     */
    private AndroidAuthSession buildSession() {
        AppKeyPair appKeyPair = new AppKeyPair("YOUR_APP_KEY",
                "YOUR_APP_SECRET");
        return new AndroidAuthSession(appKeyPair, "YOUR_ACCESS_TOKEN");
    }

    private boolean downloadDropboxFile(String hymnal) throws DropboxException, IOException {

        // The target folder under external storage is created on first use.
        File root = new File(Environment.getExternalStorageDirectory().getPath() + "/Music/LDMHB");
        if (!root.exists()) {
            root.mkdirs(); // this will create folder.
        }

        File file = new File(root + "/" + hymnal);

        // The output file is opened before the metadata call, and the finally block closes it even
        // if the metadata or download request throws.
        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            // Metadata is fetched only to learn the file size in bytes, which becomes the progress
            // total.
            DropboxAPI.Entry response = mApi.metadata("/songs/"+hymnal, 1, null, false, null);

            ProgressOutputStream progressOutputStream = new ProgressOutputStream(response.bytes, outputStream, new ProgressOutputStream.Listener() {

                @Override
                public void progress(long completed, long total) {
                    // Completion is detected when the written bytes equal the reported size; the
                    // dialog is then set to 100, dismissed, and the listener called, all on the UI
                    // thread.
                    if (completed==total){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialogLoading.setProgress(100);
                                dialogLoading.dismiss();
                                if (listenerDropbox != null) listenerDropbox.finishDownload();
                            }
                        });

                    }else {
                        // Float division keeps the fraction: 512 of 2048 bytes gives 25, where
                        // integer division would give 0.
                        final int progress = (int) ((((float) completed / total)) * 100);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialogLoading.setProgress(progress);
                            }
                        });
                    }
                }
            });
            mApi.getFile("/songs/"+hymnal, null, progressOutputStream, null);
        } finally {
            outputStream.close();
        }
        return true;
    }

    private class DropboxTask extends AsyncTask<String , Void, Object> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(String... strings) {
            // doInBackground runs off the UI thread, so the dialog is shown through runOnUiThread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialogLoading.show();
                    dialogLoading.setProgress(0);
                }
            });

            if(SESSION == null || !SESSION.authenticationSuccessful()){
                SESSION = buildSession();
            }

            mApi = new DropboxAPI(SESSION);

            // strings[0] selects the command; for "downLoadSong", strings[1] is the file name
            // under /songs.
            switch (strings[0]){
                case "documets":
                    try {
                        // Up to 1000 entries of /songs are listed, and only their paths are passed
                        // on.
                        DropboxAPI.Entry dirMetaData = mApi.metadata("/songs", 1000, null, true, null);
                        final List<String> rutas = new ArrayList<String>();
                        for (DropboxAPI.Entry e:dirMetaData.contents) {
                            rutas.add(e.path);
                        }
                        // The caller is the Activity given to DropboxTasker(Object).
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialogLoading.dismiss();
                                ((DropboxTaskerInterface) activity).resultListDocuments(rutas);
                            }
                        });
                    } catch (DropboxException e) {
                        e.printStackTrace();
                        dialogLoading.error();
                    }
                    break;
                case "downLoadSong":
                    try {
                        downloadDropboxFile(strings[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialogLoading.error();
                    }
                    break;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object object) {

        }
    }
}
