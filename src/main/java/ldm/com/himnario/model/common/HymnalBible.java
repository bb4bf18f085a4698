/*
 * Marks a list entry as a separator header, a not-found message or an invisible wildcard
 * placeholder, and adapters read these flags to pick a row layout. The convertNotFound and
 * toWildcard methods change this same instance and return it, so they can be chained while a list
 * is built.
 */
package ldm.com.himnario.model.common;

/**
 * Clase base para saber si un objeto sera un separador
 */

public class HymnalBible {

    private boolean separator;
    private String separatorName;

    private String notFound;
    private boolean wildcard;

    public HymnalBible() {
    }

    public HymnalBible(boolean separator, String separatorName) {
        this.separator = separator;
        this.separatorName = separatorName;
    }

    public boolean isSeparator() {
        return separator;
    }

    public void setSeparator(boolean separator) {
        this.separator = separator;
    }

    public String getSeparatorName() {
        return separatorName;
    }

    public void setSeparatorName(String separatorName) {
        this.separatorName = separatorName;
    }

    public String getNotFound() {
        return notFound;
    }

    public void setNotFound(String notFound) {
        this.notFound = notFound;
    }

    /**
     * Sets the not-found text and returns this object. A non-null value makes SearchAdapter show
     * the entry as a plain title row.
     */
    public HymnalBible convertNotFound(String title) {
        this.notFound = title;
        return this;
    }

    public HymnalBible toWildcard() {
        this.wildcard = true;
        return this;
    }

    public boolean isWildcard() {
        return wildcard;
    }

    public void setWildcard(boolean wildcard) {
        this.wildcard = wildcard;
    }
}
