/*
 * Callback delivering a success string with separate Song, Artist and Album lists in one onResult
 * call.
 */
package prilelor.callback;

import prilelor.items.Album;
import prilelor.items.Artist;
import prilelor.items.Song;

import java.util.ArrayList;

public interface LibraryCallback {
    void onEmpty();

    void onResult(String success, ArrayList<Song> songs, ArrayList<Artist> artists, ArrayList<Album> albums);
}
