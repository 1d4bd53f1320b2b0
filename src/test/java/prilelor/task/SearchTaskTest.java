package prilelor.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import prilelor.callback.SongsLoadedCallback;
import prilelor.items.Album;
import prilelor.items.Artist;
import prilelor.items.Genre;
import prilelor.items.Song;
import prilelor.utils.ApiService;
import prilelor.utils.AppState;

/**
 * SearchTask against the stand-in, the empty results the screens show as "nothing found", and the
 * "0" a server that can't be reached gives.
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
        List<Object> light = search("light");
        assertEquals("1", light.get(0));
        // Titles with "light", and every song of the album "Harbour Lights"
        assertEquals(List.of("Morning Light", "Tide Song", "Lighthouse", "Salt and Rope", "Anchor Down", "Summer Light"),
                ListTasksTest.names(songsOf(light), Song::getTitle));
        assertEquals(List.of(), ((List<?>) light.get(2)));
        assertEquals(List.of("Harbour Lights"), ListTasksTest.names(albumsOf(light), Album::getName));

        List<Object> mira = search("MIRA");
        assertEquals(8, songsOf(mira).size());
        @SuppressWarnings("unchecked") List<Artist> artists = (List<Artist>) mira.get(2);
        assertEquals(List.of("Mira Vale"), ListTasksTest.names(artists, Artist::getName));
        assertEquals(4, ListTasksTest.songs("song_search", 1, "", "", "river", "song").size());
    }

    @Test
    public void anEmptyOrUnmatchedSearchAndUnknownIdsGiveEmptyResults() {
        for (String text : new String[] {"", "xylophone"}) {
            List<Object> found = search(text);
            assertEquals("1", found.get(0));
            assertTrue(songsOf(found).isEmpty() && ((List<?>) found.get(2)).isEmpty() && albumsOf(found).isEmpty());
        }
        assertEquals(0, ListTasksTest.songs("cat_songs", 1, "99").size());
        assertEquals(0, ListTasksTest.songs("album_songs", 1, "99").size());
        assertEquals(0, ListTasksTest.songs("playlist_songs", 1, "99").size());
        assertEquals(0, ListTasksTest.songs("song_search", 1, "", "", "xylophone", "song").size());
    }

    @Test
    public void aServerThatIsDownGivesZero() {
        AppState.apiUrl = "http://localhost:1/api";
        assertEquals("0", search("light").get(0));
        AtomicReference<String> songs = new AtomicReference<>();
        new SongsLoadTask(new SongsLoadedCallback() {
            public void onEmpty() {
            }

            public void onResult(String success, String auth, String message, ArrayList<Song> results) {
                songs.set(success + results.size());
            }
        }, api.buildRequest("latest", 1)).execute();
        AtomicReference<String> playlists = new AtomicReference<>();
        new PlaylistSearchTask(new GenresCallback() {
            public void onEmpty() {
            }

            public void onResult(String success, String auth, String message, ArrayList<Genre> results) {
                playlists.set(success + results.size());
            }
        }, api.buildRequest("playlist", 1)).execute();
        Host.await("both tasks", () -> songs.get() != null && playlists.get() != null);
        assertEquals("00", songs.get());
        assertEquals("00", playlists.get());
    }

    /** Runs a SearchTask: its result, songs, artists and albums. */
    private List<Object> search(String text) {
        List<Object> got = new ArrayList<>();
        RequestBody request = api.buildRequest("song_search", 1, "", "", text, "");
        new SearchTask(new LibraryCallback() {
            public void onEmpty() {
            }

            public void onResult(String s, ArrayList<Song> songs, ArrayList<Artist> artists, ArrayList<Album> albums) {
                got.addAll(List.of(s, songs, artists, albums));
            }
        }, request).execute();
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
