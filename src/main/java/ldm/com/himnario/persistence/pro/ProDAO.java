package ldm.com.himnario.persistence.pro;

import android.content.Context;
import android.database.Cursor;

import ldm.com.himnario.persistence.dao.AdminDAO;

/**
 * The no-ads purchase lives in the bibleHymnal row with typeR 'PRO': type is 1 once bought.
 */
public class ProDAO extends AdminDAO {

    public ProDAO(Context context) {
        super(context);
    }

    /**
     * False when the row is missing or the query throws.
     */
    public boolean isNoAds() {
        boolean noAds = false;
        try {
            open();
            Cursor c = database.rawQuery("SELECT type FROM bibleHymnal WHERE typeR = ?", new String[]{"PRO"});
            if (c.moveToFirst()) {
                noAds = c.getInt(0) == 1;
            }
            c.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            cerrar();
        }
        return noAds;
    }
}
