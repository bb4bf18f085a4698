/*
 * Holds four int display settings for the song viewer: font size, content size, line height and
 * font. Reading and writing them is left to ConfigHymnalDAO.
 */
package ldm.com.himnario.model.settings;

/**
 * Display settings of the song viewer, stored by ConfigHymnalDAO.
 */
public class HymnalSettingsConfig {

    private int fontSize;
    private int sizeContent;
    private int lineHeight;
    private int font;

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getSizeContent() {
        return sizeContent;
    }

    public void setSizeContent(int sizeContent) {
        this.sizeContent = sizeContent;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public int getFont() {
        return font;
    }

    public void setFont(int font) {
        this.font = font;
    }
}
