/*
 * Single-hook callback: onEmpty takes no arguments and returns nothing.
 */
package prilelor.callback;

public interface DoneCallback {
    void onEmpty();
}
