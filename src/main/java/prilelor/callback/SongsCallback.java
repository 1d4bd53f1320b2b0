/*
 * Callback whose onResult delivers status strings together with a list of Album items.
 */
package prilelor.callback;

import prilelor.items.Album;

import java.util.ArrayList;

public interface SongsCallback {
    void onEmpty();

    void onResult(String success, String auth, String message, ArrayList<Album> results);
}
