/*
 * Reads and updates Bible verse rows in the shared bibleHymnal table. Rows with typeR 'B' are
 * verses keyed by r1 (book), r2 (chapter) and r3 (verse); rows with typeR 'BO' are books keyed by
 * number. Each method calls open(), runs one statement on the inherited database, and calls
 * cerrar() in finally, so it runs on both success and failure. The list methods return null on
 * failure and an empty list when nothing matches. The chapter-level flags favorite2 and lastRead
 * are written to every verse row of a chapter, and the marker queries group them back into one row
 * per chapter.
 */
package ldm.com.himnario.persistence.bible;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ldm.com.himnario.model.bible.Verse;
import ldm.com.himnario.persistence.dao.AdminDAO;

public class BibleDAO extends AdminDAO {

    public BibleDAO(Context context) {
        super(context);
    }

    /**
     * Example: bookId 1 and chapterId 3 give every 'B' row with r1 = 1 and r2 = 3, sorted by verse
     * number r3.
     */
    public List<Verse> getVersesChapter(int bookId, int chapterId) {
        List<Verse> verses = null;
        try {
            open();

            verses = new ArrayList<Verse>();


            String query = "SELECT * FROM bibleHymnal WHERE typeR = 'B' AND r1 = " + bookId + " AND r2 = " + chapterId + " ORDER BY r3;";

            Cursor cursor = database.rawQuery(query, null);

            while (cursor.moveToNext()) {
                Verse verse = new Verse();
                verse.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                verse.setBook(cursor.getInt(cursor.getColumnIndex("r1")));
                verse.setChapter(cursor.getInt(cursor.getColumnIndex("r2")));
                verse.setVerse(cursor.getInt(cursor.getColumnIndex("r3")));
                verse.setEs(cursor.getString(cursor.getColumnIndex("es")));
                verse.setEn(cursor.getString(cursor.getColumnIndex("en")));
                verses.add(verse);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Returning null instead of a partial list lets callers tell a failed read from a
            // chapter with no verses.
            verses = null;
        } finally {
            cerrar();
        }

        return verses;
    }

    /**
     * Reads favorite2 from one verse row only. updateFavoriteC writes all rows of the chapter, so
     * any row stands for the whole chapter.
     */
    public boolean isFavoriteC(int bookId, int chapterId) {

        boolean favorite = false;
        Cursor cursor = null;

        try {
            open();

            String query = "SELECT favorite2 FROM bibleHymnal WHERE typeR = 'B' AND r1 = " + bookId + " AND r2 = " + chapterId + " LIMIT 1;";

            cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the value 1 counts as favorite; when no row matches or the query fails, the
                // result stays false.
                favorite = (cursor.getInt(cursor.getColumnIndex("favorite2")) == 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            cerrar();
        }

        return favorite;
    }

    /**
     * Writes 1 or 0 to every verse row of the chapter. execSQL reports no row count, so true means
     * only that no exception occurred, even if nothing matched.
     */
    public boolean updateFavoriteC(int bookId, int chapterId, boolean favorite) {
        try {
            open();
            String query = "UPDATE bibleHymnal SET favorite2 = " + (favorite == true ? 1 : 0) + " WHERE typeR = 'B' AND r1 = " + bookId + " AND r2 = " + chapterId + ";";

            database.execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            cerrar();
        }
        return true;
    }

    public boolean updateLastRead(int bookId, int chapterId) {
        boolean result;
        try {
            open();
            // The zero-padded, fixed-width local timestamp makes string order equal time order,
            // which getLast relies on when it sorts by lastRead.
            String query = "UPDATE bibleHymnal SET lastRead = strftime('%Y/%m/%d %H:%M:%S', datetime('now','localtime')) WHERE typeR = 'B' AND r1 = " + bookId + " AND r2 = " + chapterId + ";";

            database.execSQL(query);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            cerrar();
        }
        return result;
    }


    /**
     * Returns one entry per favorite chapter. The entry carries the book number, the book's es
     * name and type from its 'BO' row, the chapter, and the es text of one verse of that chapter
     * as a preview. id and verse are left unset.
     */
    public List<Verse> getMarkers() {
        List<Verse> markers = null;

        try {
            open();

            markers = new ArrayList<Verse>();

            // SQLite treats identifiers case-insensitively, so b1 and B1 name the same alias.
            // GROUP BY collapses the many favorite verse rows of a chapter into one result row.
            String query = "SELECT B1.r1," +
                    "B1.r2," +
                    "B2.es AS nameBook," +
                    "b2.type," +
                    "(" +
                    "    SELECT es " +
                    "FROM bibleHymnal AS B3" +
                    "    WHERE typeR = 'B' AND B3.r1 = B1.r1 AND B3.r2 = b1.r2" +
                    "    LIMIT 1" +
                    ") AS es " +
                    "FROM bibleHymnal AS B1 " +
                    "INNER JOIN bibleHymnal AS B2 ON B1.typeR = 'B' AND B2.typeR = 'BO' AND B1.r1 = B2.number " +
                    "WHERE B1.favorite2 = 1 " +
                    "GROUP BY B1.r1,B1.r2,B2.es,b2.type";
            // Logs the full query text at debug level.
            Log.d("pasa query", query);
            Cursor cursor = database.rawQuery(query, null);

            while (cursor.moveToNext()) {
                Verse marker = new Verse();
                marker.setBook(cursor.getInt(cursor.getColumnIndex("r1")));
                marker.setBookName(cursor.getString(cursor.getColumnIndex("nameBook")));
                marker.setEs(cursor.getString(cursor.getColumnIndex("es")));
                marker.setBookType(cursor.getInt(cursor.getColumnIndex("type")));
                marker.setChapter(cursor.getInt(cursor.getColumnIndex("r2")));
                markers.add(marker);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            markers = null;
        } finally {
            cerrar();
        }

        return markers;

    }

    /**
     * Returns up to 10 chapters, most recently read first. Because updateLastRead stamps every
     * verse row of a chapter with the same time, grouping that includes lastRead still yields one
     * row per chapter.
     */
    public List<Verse> getLast() {
        List<Verse> markers = null;

        try {
            open();

            markers = new ArrayList<Verse>();

            // The INNER JOIN drops any verse row whose r1 has no matching 'BO' book row.
            String query = "SELECT B1.r1," +
                    "B1.r2," +
                    "B2.es AS nameBook," +
                    "b2.type," +
                    "B1.lastRead," +
                    "(" +
                    "    SELECT es " +
                    "FROM bibleHymnal AS B3" +
                    "    WHERE typeR = 'B' AND B3.r1 = B1.r1 AND B3.r2 = b1.r2" +
                    "    LIMIT 1" +
                    ") AS es " +
                    "FROM bibleHymnal AS B1 " +
                    "INNER JOIN bibleHymnal AS B2 ON B1.typeR = 'B' AND B2.typeR = 'BO' AND B1.r1 = B2.number " +
                    "WHERE B1.lastRead IS NOT null " +
                    "GROUP BY B1.r1,B1.r2,B2.es,b2.type,B1.lastRead " +
                    "ORDER BY B1.lastRead desc LIMIT 10";
            Cursor cursor = database.rawQuery(query, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Verse marker = new Verse();
                    marker.setBook(cursor.getInt(cursor.getColumnIndex("r1")));
                    marker.setBookName(cursor.getString(cursor.getColumnIndex("nameBook")));
                    marker.setEs(cursor.getString(cursor.getColumnIndex("es")));
                    marker.setLastRead(cursor.getString(cursor.getColumnIndex("lastRead")));
                    marker.setBookType(cursor.getInt(cursor.getColumnIndex("type")));
                    marker.setChapter(cursor.getInt(cursor.getColumnIndex("r2")));
                    markers.add(marker);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            markers = null;
        } finally {
            cerrar();
        }

        return markers;

    }
}
