/*
 * Reads dictionary entries, the bibleHymnal rows tagged typeR 'D', as Dictionary objects: it can
 * list them all, fetch one by id, or search them by name. Each method opens the database and maps
 * the _id, nameEs and es columns. It sets the language to "es" and closes the database in finally.
 * On any exception the methods return null, so callers must tell null apart from an empty list.
 */
package ldm.com.himnario.persistence.dictionary;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import ldm.com.himnario.model.common.HymnalBible;
import ldm.com.himnario.model.dictionary.Dictionary;
import ldm.com.himnario.persistence.dao.AdminDAO;

public class DictionaryDAO extends AdminDAO {

    public DictionaryDAO(Context context) {
        super(context);
    }

    /**
     * Returns every entry sorted by name, an empty list when none exist, or null on failure.
     * SQLite matches column names without regard to case, so nameES and nameEs name the same
     * column.
     */
    public List<Dictionary> getDictionary() {
        List<Dictionary> dictionary = null;
        try {
            open();
            dictionary = new ArrayList<>();
            String sql = "SELECT * FROM bibleHymnal WHERE typeR = 'D'"
                    + " ORDER BY nameES";
            Cursor c = database.rawQuery(sql, null);
            while ((c != null) && (c.moveToNext())) {
                Dictionary data = new Dictionary();
                data.setId(c.getInt(c.getColumnIndex("_id")));
                data.setName(c.getString(c.getColumnIndex("nameEs")));
                data.setDescription(c.getString(c.getColumnIndex("es")));
                data.setLanguage("es");
                dictionary.add(data);
            }
            if (c != null) c.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            cerrar();
        }
        return dictionary;
    }

    /**
     * Returns null both when no 'D' row has this _id and when the query fails.
     */
    public Dictionary getDictonaryById(int id) {
        Dictionary data = null;
        try {
            open();
            String sql = "SELECT * FROM bibleHymnal WHERE typeR = 'D'"
                    + " AND _id = " + id;
            Cursor c = database.rawQuery(sql, null);
            if ((c != null) && (c.moveToFirst())) {
                data = new Dictionary();
                data.setId(c.getInt(c.getColumnIndex("_id")));
                data.setName(c.getString(c.getColumnIndex("nameEs")));
                data.setDescription(c.getString(c.getColumnIndex("es")));
                data.setLanguage("es");
            }
            if (c != null) c.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            cerrar();
        }
        return data;
    }

    /**
     * Matches names that contain search anywhere: "pa" becomes the pattern "%pa%", which is bound
     * as a parameter, and SQLite LIKE ignores ASCII case. A null search becomes "%null%" through
     * string concatenation. The results are Dictionary objects held in a HymnalBible list, and
     * they come back unsorted.
     */
    public List<HymnalBible> searchDictionary(String search) {
        List<HymnalBible> dictionary = null;
        try {
            open();
            dictionary = new ArrayList<>();
            String sql = "SELECT * FROM bibleHymnal WHERE typeR = 'D'"
                    + " AND nameEs LIKE ?";
            Cursor c = database.rawQuery(sql, new String[]{"%" + search + "%"});
            while ((c != null) && (c.moveToNext())) {
                Dictionary data = new Dictionary();
                data.setId(c.getInt(c.getColumnIndex("_id")));
                data.setName(c.getString(c.getColumnIndex("nameEs")));
                data.setDescription(c.getString(c.getColumnIndex("es")));
                data.setLanguage("es");
                dictionary.add(data);
            }
            if (c != null) c.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            cerrar();
        }
        return dictionary;
    }
}
