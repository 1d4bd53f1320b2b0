/*
 * Callback whose onResult delivers status strings and a single integer count.
 */
package prilelor.callback;

public interface CountCallback {
    void onEmpty();

    void onResult(String success, String auth, String message, int count);
}
