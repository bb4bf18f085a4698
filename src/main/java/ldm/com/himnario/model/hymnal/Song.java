package ldm.com.himnario.model.hymnal;

import ldm.com.himnario.model.common.HymnalBible;

/**
 * A song of one hymnal (type). downloaded: 0 no MP3, 1 MP3 to download, 2 MP3 downloaded.
 */
public class Song extends HymnalBible {

    /**
     * A String id, unlike the int ids of the Bible models.
     */
    private String id;
    private int number;
    private String nameEs;
    /**
     * TabsHymnal has a favourites tab covering all three hymnals.
     */
    private boolean favorite;
    /**
     * Holds one of the three codes 0, 1 or 2 named in the class comment. No check here keeps it
     * within them.
     */
    private int downloaded;
    /**
     * Name of the song's MP3. Nothing in Song checks it against downloaded.
     */
    private String nameMp3;
    private String es;
    /**
     * Names the hymnal the song belongs to.
     */
    private String type;

    /**
     * A plain song, whose fields are filled through the setters.
     */
    public Song() {
    }

    /**
     * Passes the separator flag and its name to HymnalBible. Nothing in Song itself reads them.
     */
    public Song(boolean separator, String separatorName) {
        super(separator, separatorName);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getNameEs() {
        return nameEs;
    }

    public void setNameEs(String nameEs) {
        this.nameEs = nameEs;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(int downloaded) {
        this.downloaded = downloaded;
    }

    public String getNameMp3() {
        return nameMp3;
    }

    public void setNameMp3(String nameMp3) {
        this.nameMp3 = nameMp3;
    }

    public String getEs() {
        return es;
    }

    public void setEs(String es) {
        this.es = es;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
