/*
 * Callback contract with one method that takes no arguments and returns nothing.
 */
package photoframe.photoeditor.fragment;

public interface OnCompleteListener {
    void onComplete();
}
