package prilelor.callback;

/**
 * Status strings plus the signed-in user's id and name as the result.
 */
public interface DetailsCallback {
    void onEmpty();

    void onResult(String success, String auth, String message, String userId, String userName);
}
