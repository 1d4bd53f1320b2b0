/*
 * Callback delivering a success string plus Banner, Album, Artist and Song lists in one onResult
 * call, or a no-argument onEmpty.
 */
package prilelor.callback;

import prilelor.items.Album;
import prilelor.items.Artist;
import prilelor.items.Banner;
import prilelor.items.Song;

import java.util.ArrayList;

public interface PlaylistsCallback {
    void onEmpty();

    void onResult(String success, ArrayList<Banner> banners, ArrayList<Album> albums, ArrayList<Artist> artists, ArrayList<Song> songs);
}
