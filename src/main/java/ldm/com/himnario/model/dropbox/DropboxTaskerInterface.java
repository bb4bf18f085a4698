/*
 * Callback that receives the list of strings a document-listing task produces.
 */
package ldm.com.himnario.model.dropbox;

import java.util.List;

public interface DropboxTaskerInterface {
    void resultListDocuments(List<String> list);
}
