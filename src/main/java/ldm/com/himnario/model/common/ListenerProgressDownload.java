/*
 * Callbacks for a download's life: start, progress against total, completion and failure.
 */
package ldm.com.himnario.model.common;

public interface ListenerProgressDownload {

    void onStart();
    void onProgress(long progress, long total);
    void finishDownload();
    void onError(Exception error);

}
