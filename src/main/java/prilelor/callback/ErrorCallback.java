/*
 * Callback whose onResult carries only three status strings and no data.
 */
package prilelor.callback;

public interface ErrorCallback {
    void onEmpty();

    void onResult(String success, String auth, String message);
}
