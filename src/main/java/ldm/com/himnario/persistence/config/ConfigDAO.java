/*
 * Reads and writes one integer setting kept in the type column of the bibleHymnal rows tagged
 * typeR 'C1'. Each method opens the shared database first and closes it in finally.
 */
package ldm.com.himnario.persistence.config;

import android.content.Context;
import android.database.Cursor;

import ldm.com.himnario.persistence.dao.AdminDAO;

public class ConfigDAO extends AdminDAO {

    public ConfigDAO(Context context) {
        super(context);
    }

    /**
     * Returns 0 when no 'C1' row exists or the query throws; otherwise returns the type value of
     * the first matching row.
     */
    public int getNumSongs() {
        int numSongs = 0;
        try {
            open();
            String sql = "SELECT * FROM bibleHymnal WHERE typeR = 'C1'";
            Cursor c = database.rawQuery(sql, null);
            if ((c != null) && (c.moveToFirst())) {
                numSongs = c.getInt(c.getColumnIndex("type"));
            }
            if (c != null) c.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            cerrar();
        }
        return numSongs;
    }

    /**
     * The true result only means execSQL did not throw; it stays true even when no 'C1' row
     * matched.
     */
    public boolean updateNumSongs(int num) {
        boolean res = false;
        try {
            open();
            String sql = "UPDATE bibleHymnal"
                    + " SET type = " + num
                    + " WHERE typeR = 'C1'";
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
