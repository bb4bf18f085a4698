/*
 * Holds one dictionary entry's id, name, description and language. DictionaryDescriptionDialog
 * shows its name and description. The language can only be set.
 */
package ldm.com.himnario.model.dictionary;

import ldm.com.himnario.model.common.HymnalBible;

public class Dictionary extends HymnalBible {

    private int id;
    private String name;
    private String description;
    private String language;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
