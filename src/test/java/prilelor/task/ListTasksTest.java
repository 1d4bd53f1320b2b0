/*
 * Each test builds a request with ApiService.buildRequest, runs one task with an anonymous
 * callback that copies what it is handed into a holder, then waits through Host.await until that
 * holder is filled before asserting. The holder is the callback's only link to the assertions.
 * onEmpty is left empty, so a task that calls it instead of onResult never satisfies the wait
 * condition. The expected titles, ids and counts are those of the catalogue the server under test
 * answers from.
 */
package prilelor.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prilelor.Host;
import prilelor.callback.LoadCallback;
import prilelor.callback.PlaylistsCallback;
import prilelor.callback.SongsLoadedCallback;
import prilelor.items.Album;
import prilelor.items.Artist;
import prilelor.items.Banner;
import prilelor.items.Song;
import prilelor.utils.ApiService;
import prilelor.utils.AppState;

/**
 * SongsLoadTask, HomeDataTask and AppDetailsTask against the stand-in: each hands on what its
 * answer holds. The other list tasks run through their screens in OnlineBrowsingTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ListTasksTest {
    /**
     * Built fresh for each test in setUp; the static songs helper cannot reach it and makes its
     * own.
     */
    private ApiService api;

    @Before
    public void setUp() {
        Host.start();
        api = new ApiService(RuntimeEnvironment.getApplication());
    }

    /** Runs a SongsLoadTask and returns its songs; the answer must have been read ("1"). */
    private static ArrayList<Song> songs(String method, int page, String... args) {
        // Stays null until onResult runs, and the wait below tests exactly that; onEmpty sets
        // nothing, so only onResult can end the wait.
        AtomicReference<String> result = new AtomicReference<>();
        // Filled inside the callback and returned only after the wait, so the caller sees the
        // songs once onResult has run.
        ArrayList<Song> songs = new ArrayList<>();
        new SongsLoadTask(new SongsLoadedCallback() {
            public void onEmpty() {
            }

            public void onResult(String success, String auth, String message, ArrayList<Song> results) {
                songs.addAll(results);
                result.set(success);
            }
        }, new ApiService(RuntimeEnvironment.getApplication()).buildRequest(method, page, args)).execute();
        Host.await(method, () -> result.get() != null);
        // The method name is the assertion message, so a failure says which request gave a result
        // other than "1".
        assertEquals(method, "1", result.get());
        return songs;
    }

    /**
     * Maps each item to its name in list order, so assertions compare whole ordered lists;
     * SearchTaskTest reuses it.
     */
    static <T> List<String> names(List<T> items, Function<T, String> name) {
        return items.stream().map(name).collect(Collectors.toList());
    }

    @Test
    public void songsLoadTaskReadsTheSongs() {
        // Page 1 of the songs of album 3; the first argument after the page fills the id field.
        ArrayList<Song> songs = songs("album_songs", 1, "3");
        assertEquals(List.of("River Bend", "Late Train", "Smoke Rings", "Quiet Hours"), names(songs, Song::getTitle));
        Song first = songs.get(0);
        // The song address is AppState.apiUrl with "/api" replaced by "/media/9.wav", so the check
        // follows whatever host and port that URL holds.
        assertEquals(List.of("9", "Oskar Brun", AppState.apiUrl.replace("/api", "/media/9.wav")),
                List.of(first.getId(), first.getArtist(), first.getUrl()));
    }

    @Test
    public void homeDataTaskGetsBannersArtistsAlbumsAndTrending() {
        List<Object> got = new ArrayList<>();
        new HomeDataTask(new PlaylistsCallback() {
            public void onEmpty() {
            }

            public void onResult(String s, ArrayList<Banner> banners, ArrayList<Album> albums, ArrayList<Artist> artists, ArrayList<Song> songs) {
                // The five arguments are stored in order: index 0 is the result, 1 the banners, 2
                // the albums, 3 the artists and 4 the trending songs, which the casts below rely
                // on.
                got.addAll(List.of(s, banners, albums, artists, songs));
            }
        }, api.buildRequest("home", 0)).execute();
        // Any onResult call fills the list, so the wait also ends on a failed answer; the "1"
        // check below catches that case.
        Host.await("home", () -> !got.isEmpty());
        assertEquals("1", got.get(0));
        // The list holds Object, so each part is cast back to its own type.
        @SuppressWarnings("unchecked") List<Banner> banners = (List<Banner>) got.get(1);
        assertEquals(List.of("Fresh this week", "Quiet evening"), names(banners, Banner::getName));
        // The first banner carries its own song list, checked here in the order the answer gives
        // it.
        assertEquals(List.of("Summer Light", "Neon Rain", "River Bend", "Pine Needles"), names(banners.get(0).getSongs(), Song::getTitle));
        // Index 2 holds the albums and index 3 the artists; each is expected to hold four entries.
        assertEquals(4, ((List<?>) got.get(2)).size());
        assertEquals(4, ((List<?>) got.get(3)).size());
        @SuppressWarnings("unchecked") List<Song> trending = (List<Song>) got.get(4);
        assertEquals(10, trending.size());
        assertEquals("River Bend", trending.get(0).getTitle());
    }

    @Test
    public void appDetailsTaskSetsTheServerSwitches() {
        AtomicReference<String> result = new AtomicReference<>();
        // Unlike the other tasks here, it is given the application rather than a built request
        // body.
        new AppDetailsTask(RuntimeEnvironment.getApplication(), new LoadCallback() {
            public void onEmpty() {
            }

            public void onResult(String success, String auth, String message) {
                result.set(success);
            }
        }).execute();
        Host.await("app details", () -> result.get() != null);
        assertEquals("1", result.get());
        // These switches are static AppState fields rather than callback arguments, so they are
        // read only after the wait has seen onResult.
        assertEquals("prilelor.dadyso", AppState.packageName);
        assertTrue(AppState.downloadEnabled);
        assertEquals(5, AppState.interstitialAdClick);
    }
}
