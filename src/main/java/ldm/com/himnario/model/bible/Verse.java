/*
 * Holds one verse row: its id, its book, chapter and verse numbers, the es text, and for list rows
 * the book name, book type and lastRead. es, book name and lastRead can be read back, while en and
 * bookType can only be set. selected is only touched by setSelected and isSelected, which
 * ChapterBible flips on a tap.
 */
package ldm.com.himnario.model.bible;

import ldm.com.himnario.model.common.HymnalBible;

/**
 * A verse, or a marked or recently read chapter with its first verse.
 */
public class Verse extends HymnalBible {

    private int id;
    /**
     * Book id, which ListMarkersBible sends to BrowserBible as "idBook".
     */
    private int book;
    /**
     * Chapter id, which ListMarkersBible sends to BrowserBible as "idChapter".
     */
    private int chapter;
    private int verse;
    private String es;
    private String en;
    private String bookName;
    private int bookType;
    /**
     * Held as a String, so any ordering or formatting of it is up to its readers.
     */
    private String lastRead;
    /**
     * Starts false on every new Verse. The fields shown here never take it from stored data.
     */
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBook() {
        return book;
    }

    public void setBook(int book) {
        this.book = book;
    }

    public int getChapter() {
        return chapter;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public int getVerse() {
        return verse;
    }

    public void setVerse(int verse) {
        this.verse = verse;
    }

    public String getEs() {
        return es;
    }

    public void setEs(String es) {
        this.es = es;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public String getLastRead() {
        return lastRead;
    }

    public void setLastRead(String lastRead) {
        this.lastRead = lastRead;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
