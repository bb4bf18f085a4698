/*
 * Holds one news item: its String id, title, description, main image and release date.
 */
package ldm.com.himnario.model.news;

import java.util.Date;

public class News {

    private String id;
    private String title;
    private String description;
    private String mainImage;
    /**
     * The getter returns the Date object it holds and the setter keeps the one it is given, so
     * changing either object changes this News.
     */
    private Date releaseDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMainImage() {
        return mainImage;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public Date getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(Date releaseDate) {
        this.releaseDate = releaseDate;
    }
}
