package prilelor.callback;

/**
 * Status strings plus one thumbnail and one description string as the result.
 */
public interface DetailsCallback {
    void onEmpty();

    void onResult(String success, String auth, String message, String thumbnail, String description);
}
