package prilelor.callback;

import prilelor.items.Album;
import prilelor.items.Artist;
import prilelor.items.Song;

import java.util.ArrayList;

/**
 * One string plus Song, Artist and Album lists; carries no status strings.
 */
public interface LibraryCallback {
    void onEmpty();

    void onResult(String discover_results, ArrayList<Song> new_results, ArrayList<Artist> rated_results, ArrayList<Album> viewed_results);
}
