/*
 * Runs SearchTask through the search helper, which builds a song_search request, gathers the four
 * values onResult hands over into one list and waits until that list is filled; songsOf and
 * albumsOf cast its parts back. One test checks what a word matches. The other points
 * AppState.apiUrl at a port where nothing listens and expects both SearchTask and
 * PlaylistSearchTask to report "0".
 */
package prilelor.task;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.RequestBody;
import prilelor.Host;
import prilelor.callback.GenresCallback;
import prilelor.callback.LibraryCallback;
import prilelor.items.Album;
import prilelor.items.Artist;
import prilelor.items.Genre;
import prilelor.items.Song;
import prilelor.utils.ApiService;
import prilelor.utils.AppState;

/**
 * SearchTask against the stand-in, and the "0" a server that can't be reached gives.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTaskTest {
    private ApiService api;

    @Before
    public void setUp() {
        Host.start();
        api = new ApiService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void searchFindsSongsArtistsAndAlbumsByName() {
        List<Object> found = search("static");
        assertEquals("1", found.get(0));
        assertEquals(List.of("Neon Rain", "Signal Lost", "Wire Heart", "Low Battery"),
                ListTasksTest.names(songsOf(found), Song::getTitle));
        @SuppressWarnings("unchecked") List<Artist> artists = (List<Artist>) found.get(2);
        assertEquals(List.of("Sunday Static"), ListTasksTest.names(artists, Artist::getName));
        assertEquals(List.of("Static Bloom"), ListTasksTest.names(albumsOf(found), Album::getName));
    }

    @Test
    public void aServerThatIsDownGivesZero() {
        // Nothing normally listens on port 1 of localhost, so every request here fails to connect.
        AppState.apiUrl = "http://localhost:1/api";
        assertEquals("0", search("light").get(0));
        AtomicReference<String> playlists = new AtomicReference<>();
        new PlaylistSearchTask(new GenresCallback() {
            public void onEmpty() {
            }

            public void onResult(String success, String auth, String message, ArrayList<Genre> results) {
                // Joining the result with the list size gives "00" when the result is "0" and the
                // list is empty, so one assertion checks both.
                playlists.set(success + results.size());
            }
        }, api.buildRequest("playlist", 1)).execute();
        Host.await("playlists", () -> playlists.get() != null);
        assertEquals("00", playlists.get());
    }

    /** Runs a SearchTask: its result, songs, artists and albums. */
    private List<Object> search(String text) {
        List<Object> got = new ArrayList<>();
        // Page 1, with the text as the third argument after the page, in the search_text slot; id,
        // user_id and search_type stay empty.
        RequestBody request = api.buildRequest("song_search", 1, "", "", text, "");
        new SearchTask(new LibraryCallback() {
            public void onEmpty() {
            }

            public void onResult(String s, ArrayList<Song> songs, ArrayList<Artist> artists, ArrayList<Album> albums) {
                // Stored in onResult's order: result, songs, artists, albums, the indexes that
                // songsOf and albumsOf read.
                got.addAll(List.of(s, songs, artists, albums));
            }
        }, request).execute();
        // Ends on any onResult call, including a "0" result, which the unreachable-server test
        // relies on.
        Host.await("search " + text, () -> !got.isEmpty());
        return got;
    }

    @SuppressWarnings("unchecked")
    private static List<Song> songsOf(List<Object> found) {
        return (List<Song>) found.get(1);
    }

    @SuppressWarnings("unchecked")
    private static List<Album> albumsOf(List<Object> found) {
        return (List<Album>) found.get(3);
    }
}
