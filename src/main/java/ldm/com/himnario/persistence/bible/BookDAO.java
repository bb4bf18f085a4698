/*
 * Reads book entries (typeR 'BO', keyed by number) and the chapter numbers of a book (typeR 'B'
 * verse rows) from bibleHymnal, and maps them into Book and Chapter objects. Every method calls
 * open() first and cerrar() in finally. Lists are empty when nothing matches, while getBookById
 * returns null when no book matches. Every method returns null when an exception occurs.
 */
package ldm.com.himnario.persistence.bible;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import ldm.com.himnario.model.bible.Book;
import ldm.com.himnario.model.bible.Chapter;
import ldm.com.himnario.model.common.HymnalBible;
import ldm.com.himnario.persistence.dao.AdminDAO;

public class BookDAO extends AdminDAO {

    public BookDAO(Context context) {
        super(context);
    }


    /**
     * Returns every book whose type column equals the given value, ordered by number.
     */
    public List<Book> getBooksByType(int type) {
        List<Book> books = null;
        try {
            open();

            books = new ArrayList<Book>();

            String query = "SELECT * FROM bibleHymnal WHERE typeR = 'BO' AND type = " + type + " ORDER BY number";
            Cursor cursor = database.rawQuery(query, null);

            while (cursor != null && cursor.moveToNext()) {
                Book book = new Book();
                // A Book's id is the number column, which is the same value that verse rows store
                // in r1. getChaptersByBook and the BibleDAO joins use that value.
                book.setId(cursor.getInt(cursor.getColumnIndex("number")));
                book.setType(cursor.getInt(cursor.getColumnIndex("type")));
                book.setEs(cursor.getString(cursor.getColumnIndex("es")));
                book.setEn(cursor.getString(cursor.getColumnIndex("en")));
                books.add(book);
            }
            if (cursor != null) cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            books = null;
        } finally {
            cerrar();
        }

        return books;
    }

    /**
     * Returns null both when no book has this number and when the query fails.
     */
    public Book getBookById(int bookId) {
        Book book = null;

        try {
            open();
            String query = "SELECT * FROM bibleHymnal WHERE typeR = 'BO' AND number = " + bookId;

            Cursor cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                book = new Book();
                book.setId(cursor.getInt(cursor.getColumnIndex("number")));
                book.setEn(cursor.getString(cursor.getColumnIndex("en")));
                book.setEs(cursor.getString(cursor.getColumnIndex("es")));
                book.setType(cursor.getInt(cursor.getColumnIndex("type")));
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            book = null;
        } finally {
            cerrar();
        }

        return book;
    }

    public List<Chapter> getChaptersByBook(int bookId) {
        List<Chapter> chaptersList = null;

        try {
            open();

            chaptersList = new ArrayList<Chapter>();

            // GROUP BY r2 yields each chapter number once, however many verses the chapter has.
            String query = "SELECT r2 FROM bibleHymnal WHERE typeR = 'B' AND r1 = " + bookId + " GROUP BY r2;";

            Cursor cursor = database.rawQuery(query, null);

            while (cursor.moveToNext()) {
                Chapter chapter = new Chapter();
                chapter.setId(cursor.getInt(cursor.getColumnIndex("r2")));
                // Example: r2 = 12 gives the name "Capítulo 12".
                chapter.setName("Capítulo " + cursor.getString(cursor.getColumnIndex("r2")));
                chaptersList.add(chapter);
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            chaptersList = null;
        } finally {
            cerrar();
        }

        return chaptersList;

    }


    /**
     * Matches books whose Spanish name contains the search text anywhere. The text is bound as a
     * parameter wrapped in % on both sides, and SQLite's LIKE ignores case for ASCII letters.
     * Results are Book objects returned as HymnalBible, so this list can be merged with other
     * search results of that type.
     */
    public List<HymnalBible> searchBooks(String search) {
        List<HymnalBible> books = null;

        try {
            open();

            books = new ArrayList<HymnalBible>();

            String query = "SELECT * FROM bibleHymnal WHERE typeR = 'BO' AND es LIKE ?";
            Cursor cursor = database.rawQuery(query, new String[]{"%" + search + "%"});
            while (cursor != null && cursor.moveToNext()) {
                Book book = new Book();
                book.setId(cursor.getInt(cursor.getColumnIndex("number")));
                book.setType(cursor.getInt(cursor.getColumnIndex("type")));
                book.setEs(cursor.getString(cursor.getColumnIndex("es")));
                book.setEn(cursor.getString(cursor.getColumnIndex("en")));
                books.add(book);
            }
            if (cursor != null) cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            books = null;
        } finally {
            cerrar();
        }

        return books;
    }

}
