/*
 * Reuses SongByCatActivity's paging, empty states and playback, changing only where type, id and
 * name come from and which request each page sends.
 */
package prilelor.dadyso;

import prilelor.items.Genre;
import prilelor.utils.ApiService;

import okhttp3.RequestBody;

/**
 * The songs of a server playlist, given as the Genre under "item".
 */
public class SongByServerPlaylistActivity extends SongByCatActivity {

    @Override
    protected void readExtras() {
        Genre playlist = (Genre) getIntent().getSerializableExtra("item");
        type = getIntent().getStringExtra("type");
        id = playlist.getId();
        name = playlist.getName();
    }

    @Override
    protected RequestBody buildRequest(ApiService apiService, int page) {
        // Every page asks for "playlist_songs" whatever type says; type still forms the queue key
        // and decides banner handling in the parent.
        return apiService.buildRequest("playlist_songs", page, id);
    }
}
