/*
 * Looks up a dictionary entry by id through DictionaryDAO and, when one is found, shows an
 * AlertDialog titled with its name and holding its description. The single button has no listener,
 * so tapping it only closes the dialog.
 */
package ldm.com.himnario.business.dictionary;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import ldm.com.himnario.R;
import ldm.com.himnario.model.dictionary.Dictionary;
import ldm.com.himnario.persistence.dictionary.DictionaryDAO;

/**
 * Shows a dictionary entry's name and description.
 */
public class DictionaryDescriptionDialog {

    private Activity activity;
    private DictionaryDAO dictionaryDAO;

    public DictionaryDescriptionDialog(Activity activity) {
        this.activity = activity;
        // One DAO is created with the helper and reused on every call to show.
        dictionaryDAO = new DictionaryDAO(activity);
    }

    /**
     * Shows nothing when the id names no entry.
     */
    public void show(int id) {
        Dictionary dictionary = dictionaryDAO.getDictonaryById(id);
        if (dictionary != null) {
            new AlertDialog.Builder(activity)
                    .setTitle(dictionary.getName())
                    .setMessage(dictionary.getDescription())
                    .setPositiveButton(activity.getString(R.string.common_accept), null)
                    .show();
        }
    }
}
