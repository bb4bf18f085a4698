/*
 * Loads and saves the hymn display settings stored in the bibleHymnal row tagged typeR 'CH'. Its
 * type, r1, r2 and r3 columns map onto the font size, content size, line height and font of
 * HymnalSettingsConfig. Each method opens the database first and closes it in finally.
 */
package ldm.com.himnario.persistence.config;

import android.content.Context;
import android.database.Cursor;

import ldm.com.himnario.model.settings.HymnalSettingsConfig;
import ldm.com.himnario.persistence.dao.AdminDAO;

public class ConfigHymnalDAO extends AdminDAO {

    public ConfigHymnalDAO(Context context) {
        super(context);
    }

    /**
     * The config is created before the query runs, so a missing 'CH' row yields an unfilled object
     * rather than null; null comes back only if the constructor itself throws.
     */
    public HymnalSettingsConfig getConfig() {
        HymnalSettingsConfig config = null;
        try {
            config = new HymnalSettingsConfig();
            open();
            String sql = "SELECT * FROM bibleHymnal WHERE typeR = 'CH'";
            Cursor c = database.rawQuery(sql, null);
            if ((c != null) && (c.moveToNext())) {
                config.setFontSize(c.getInt(c.getColumnIndex("type")));
                config.setSizeContent(c.getInt(c.getColumnIndex("r1")));
                config.setLineHeight(c.getInt(c.getColumnIndex("r2")));
                config.setFont(c.getInt(c.getColumnIndex("r3")));
            }
            if (c != null) c.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            cerrar();
        }
        return config;
    }

    /**
     * Writes the same column mapping that getConfig reads. A null config throws inside the try, so
     * the method returns false.
     */
    public boolean update(HymnalSettingsConfig config) {
        boolean res = false;
        try {
            open();
            String sql = "UPDATE bibleHymnal"
                    + " SET r3 = " + config.getFont()
                    + ", type = " + config.getFontSize()
                    + ",r2 = " + config.getLineHeight()
                    + ",r1 = " + config.getSizeContent()
                    + " WHERE typeR = 'CH';";
            database.execSQL(sql);
            res = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            cerrar();
        }
        return res;
    }
}
