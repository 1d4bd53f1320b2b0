/*
 * Callback whose onResult delivers status strings together with a list of Artist items.
 */
package prilelor.callback;

import prilelor.items.Artist;

import java.util.ArrayList;

public interface ListCallback {
    void onEmpty();

    void onResult(String success, String auth, String message, ArrayList<Artist> results);
}
