/*
 * Wraps a Context for small screen helpers: network state, toasts, the keyboard, starting
 * activities and warning dialogs. Two static flags are shared by all instances. isNoAds is filled
 * only by isNoAds(ProDAO), which Main calls on startup, so other screens can read the purchase
 * without going to the database.
 */
package ldm.com.himnario.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import ldm.com.himnario.R;
import ldm.com.himnario.persistence.pro.ProDAO;

/**
 * Helpers shared by the screens: network state, toasts, the keyboard, opening screens, warnings
 * and the no-ads purchase.
 */
public class Utils {

    /**
     * Whether the no-ads version was bought; null until read through isNoAds(ProDAO).
     */
    public static Boolean isNoAds = null;
    public static boolean isRecolector = false;

    private Context context;

    public Utils(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager or no active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void toas(String text) {
        // The one-argument form uses the short toast duration.
        toas(text, Toast.LENGTH_SHORT);
    }

    public void toas(String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public void openKeyboard() {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard, so calling this while the keyboard is showing hides
        // it.
        manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void openActivity(Class<? extends Activity> activity, Bundle extras) {
        Intent intent = new Intent(context, activity);
        // The extras are copied into the Intent, so the started activity reads them as its own
        // extras.
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    public void dialogWarning(String message) {
        // AlertDialog.Builder needs an activity context to show, so this works only when Utils was
        // built with one.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.common_accept), null)
                .show();
    }

    /**
     * Reads the stored purchase and keeps it in isNoAds.
     */
    public boolean isNoAds(ProDAO proDAO) {
        // Also updates the static field, so later readers of Utils.isNoAds see the purchase state
        // read here.
        isNoAds = proDAO.isNoAds();
        return isNoAds;
    }
}
