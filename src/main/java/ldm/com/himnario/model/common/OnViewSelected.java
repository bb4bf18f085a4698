/*
 * Callback that reports the list position of a selected view.
 */
package ldm.com.himnario.model.common;

public interface OnViewSelected {
    void onViewSelected(int position);
}
