/*
 * Callback whose onResult delivers status strings together with a list of Song items.
 */
package prilelor.callback;

import prilelor.items.Song;

import java.util.ArrayList;

public interface SongsLoadedCallback {
    void onEmpty();

    void onResult(String success, String auth, String message, ArrayList<Song> results);
}
