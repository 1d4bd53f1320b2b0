/*
 * Hands a chosen item position to the caller, plus an onEmpty hook.
 */
package prilelor.callback;

public interface PositionCallback {
    void onPosition(int position);

    void onEmpty();
}
