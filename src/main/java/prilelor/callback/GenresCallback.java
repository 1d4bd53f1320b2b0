/*
 * Callback whose onResult delivers status strings together with a list of Genre items.
 */
package prilelor.callback;

import prilelor.items.Genre;

import java.util.ArrayList;

public interface GenresCallback {
    void onEmpty();

    void onResult(String success, String auth, String message, ArrayList<Genre> results);
}
