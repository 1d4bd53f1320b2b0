/*
 * Callback whose onResult carries three status strings and no result data.
 */
package prilelor.callback;

public interface LoadCallback {
    void onEmpty();

    void onResult(String success, String auth, String message);
}
