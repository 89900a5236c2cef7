/*
 * Callback contract that hands its implementer a single int index.
 */
package photoframe.photoeditor.callback;

public interface OnPositionChangedListener {
    void onPositionChanged(int index);
}
