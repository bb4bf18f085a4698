/*
 * Reads and updates hymn rows of bibleHymnal, filtered by the typeR code the caller passes in as
 * type. It lists songs or favorites, loads one song with its es text, sets the favorite and
 * downloaded flags, searches by number or title, and finds the neighbouring songs by number for
 * previous and next navigation. Every method opens the shared database first and closes it in
 * finally. The read methods return null on any exception, and the update methods return false.
 */
package ldm.com.himnario.persistence.himnal;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ldm.com.himnario.model.common.HymnalBible;
import ldm.com.himnario.model.hymnal.Song;
import ldm.com.himnario.persistence.dao.AdminDAO;

public class SongDAO extends AdminDAO {

    public SongDAO(Context context) {
        super(context);
    }

    /**
     * Selects only the list columns, so es is left unset on each Song. With favorites true, the
     * filter adds favorite = 1 and the rows come back unordered; otherwise every song of the type
     * is returned, ordered by number. An unknown type gives an empty list.
     */
    public List<Song> getSongs(String type, boolean favorites) {
        List<Song> songs = null;
        try {
            open();
            songs = new ArrayList<>();
            String query = "";
            if (favorites) {
                query = " AND favorite = 1;";
            } else {
                query = " ORDER BY number;";
            }
            String sql = "SELECT _id,number,nameEs,downloaded,favorite,r4 FROM bibleHymnal WHERE typeR = ? " + query;
            Cursor c = database.rawQuery(sql, new String[]{type});
            while ((c != null) && (c.moveToNext())) {
                Song song = new Song();
                song.setId(c.getString(c.getColumnIndex("_id")));
                song.setNumber(c.getInt(c.getColumnIndex("number")));
                song.setNameEs(c.getString(c.getColumnIndex("nameEs")));
                song.setFavorite(c.getInt(c.getColumnIndex("favorite")) == 1);
                song.setDownloaded(c.getInt(c.getColumnIndex("downloaded")));
                song.setNameMp3(c.getString(c.getColumnIndex("r4")));
                song.setType(type);
                songs.add(song);
            }
            if (c != null) c.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            cerrar();
        }
        return songs;
    }

    /**
     * On a fresh cursor, moveToNext lands on the first row. The cursor is closed on both branches,
     * and null is returned when no row has this type and _id.
     */
    public Song getSongById(String type, String id) {
        Song song;
        try {
            open();
            String sql = "SELECT * FROM bibleHymnal WHERE typeR = ? AND _id = ?";
            Cursor c = database.rawQuery(sql, new String[]{type, id});
            if (c.moveToNext()) {
                song = new Song();
                song.setId(c.getString(c.getColumnIndex("_id")));
                song.setNumber(c.getInt(c.getColumnIndex("number")));
                song.setNameEs(c.getString(c.getColumnIndex("nameEs")));
                song.setFavorite(c.getInt(c.getColumnIndex("favorite")) == 1);
                song.setDownloaded(c.getInt(c.getColumnIndex("downloaded")));
                song.setNameMp3(c.getString(c.getColumnIndex("r4")));
                song.setEs(c.getString(c.getColumnIndex("es")));
                song.setType(type);
                c.close();
            } else {
                c.close();
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            cerrar();
        }
        return song;
    }

    /**
     * Stores the flag as 1 or 0 to match the == 1 test used when songs are read back. The method
     * returns true whenever execSQL does not throw, even if no row matched.
     */
    public boolean updateFavorite(String type, String id, boolean favorite) {
        boolean res = false;
        try {
            open();
            String sql = "UPDATE bibleHymnal"
                    + " SET favorite = " + (favorite ? 1 : 0)
                    + " WHERE typeR = ? AND _id = ?";
            database.execSQL(sql, new Object[]{type, id});
            res = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            cerrar();
        }
        return res;
    }

    /**
     * Matches on _id alone, across every typeR, and stores downloaded as given; the true result
     * only means execSQL did not throw.
     */
    public boolean updateDownloaded(String id, int downloaded) {
        boolean res = false;
        try {
            open();
            String sql = "UPDATE bibleHymnal"
                    + " SET downloaded = " + downloaded
                    + " WHERE _id = ?;";
            database.execSQL(sql, new Object[]{id});
            res = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            cerrar();
        }
        return res;
    }

    /**
     * The same search text is tried two ways in one query: as an exact number and as a title
     * substring. For search "12", song number 12 and any title containing "12" both match. A row
     * that satisfies both conditions appears only once, because OR is tested per row. Results are
     * unordered and carry the es text.
     */
    public List<HymnalBible> searchSongs(String type, String search) {
        List<HymnalBible> songs = null;
        try {
            open();
            songs = new ArrayList<>();
            String sql = "SELECT * FROM bibleHymnal WHERE ("
                    + "typeR = ?"
                    + " AND number = ?)"
                    + " OR (typeR = ?"
                    + " AND nameES LIKE ?)";
            Cursor c = database.rawQuery(sql, new String[]{type, String.valueOf(search), type, "%" + search + "%"});
            while ((c != null) && (c.moveToNext())) {
                Song song = new Song();
                song.setId(c.getString(c.getColumnIndex("_id")));
                song.setNumber(c.getInt(c.getColumnIndex("number")));
                song.setNameEs(c.getString(c.getColumnIndex("nameEs")));
                song.setFavorite(c.getInt(c.getColumnIndex("favorite")) == 1);
                song.setDownloaded(c.getInt(c.getColumnIndex("downloaded")));
                song.setNameMp3(c.getString(c.getColumnIndex("r4")));
                song.setEs(c.getString(c.getColumnIndex("es")));
                song.setType(type);
                songs.add(song);
            }
            if (c != null) c.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            cerrar();
        }
        return songs;
    }

    /**
     * Builds a map in which the key "next" holds the _id of the lowest-numbered song above number,
     * and the key "before" holds the _id of the highest-numbered song below it. With numbers 1, 2
     * and 5 and number 2, next maps to the _id of song 5 and before to that of song 1. A key is
     * absent at either end of the range; for the first song, for example, there is no before.
     */
    public Map<String, String> getBeforeNext(String type, int number) {
        Map<String, String> before_next = null;
        try {
            open();
            before_next = new HashMap<>();
            String sql = ""
                    + "SELECT * FROM ("
                    + "     SELECT 'next' AS TYPE, _id  FROM bibleHymnal"
                    + "     WHERE typeR = ? AND number > " + number
                    + "     ORDER BY number asc LIMIt 1 )"
                    + " UNION SELECT * FROM ("
                    + "     SELECT 'before' AS TYPE, _id FROM bibleHymnal"
                    + "     WHERE typeR = ? AND number < " + number
                    + "     ORDER BY number desc LIMIt 1 );";
            Cursor c = database.rawQuery(sql, new String[]{type, type});
            while ((c != null) && (c.moveToNext())) {
                before_next.put(c.getString(c.getColumnIndex("TYPE")), c.getString(c.getColumnIndex("_id")));
            }
            if (c != null) c.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            // cerrar() does nothing but call close(), so this ends the call the same way as the
            // other methods.
            close();
        }
        return before_next;
    }
}
