/*
 * Wraps a horizontal ProgressDialog that runs from 0 to 100 and cannot be cancelled. Callers show
 * it, feed it percentages and dismiss it. error can be called from any thread because it posts
 * both the dismissal and a failure toast to the UI thread.
 */
package ldm.com.himnario.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import ldm.com.himnario.R;

/**
 * The download progress dialog, in percent.
 */
public class ProgressDialogCarga {

    private Activity activity;
    private ProgressDialog dialog;

    public ProgressDialogCarga(Activity activity) {
        this.activity = activity;
        dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(activity.getString(R.string.common_download));
        // With a maximum of 100, setProgress takes a percentage. For example, 512 of 2048 bytes is
        // 25.
        dialog.setMax(100);
        // Back and outside taps do not close it, so only dismiss or error can.
        dialog.setCancelable(false);
    }

    public void show() {
        dialog.show();
    }

    public void setProgress(int percent) {
        dialog.setProgress(percent);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Closes the dialog and tells the user the download failed. Callable from any thread.
     */
    public void error() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                Toast.makeText(activity, activity.getString(R.string.common_download_error), Toast.LENGTH_LONG).show();
            }
        });
    }
}
