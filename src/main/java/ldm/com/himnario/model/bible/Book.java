/*
 * Holds a Bible book's id, its testament type and the strings es and en. Only es can be read back,
 * and en can only be set.
 */
package ldm.com.himnario.model.bible;

import ldm.com.himnario.model.common.HymnalBible;

/**
 * A Bible book; type 0 is the Old Testament, 1 the New.
 */
public class Book extends HymnalBible {

    private int id;
    /**
     * TabsBlible builds its two book tabs with types 0 and 1.
     */
    private int type;
    private String es;
    private String en;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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
}
