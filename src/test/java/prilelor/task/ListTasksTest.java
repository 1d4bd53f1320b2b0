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
import prilelor.callback.AlbumCallback;
import prilelor.callback.GenresCallback;
import prilelor.callback.ListCallback;
import prilelor.callback.LoadCallback;
import prilelor.callback.PlaylistsCallback;
import prilelor.callback.SongsCallback;
import prilelor.callback.SongsLoadedCallback;
import prilelor.items.Album;
import prilelor.items.Artist;
import prilelor.items.Artist2;
import prilelor.items.Banner;
import prilelor.items.Genre;
import prilelor.items.Song;
import prilelor.utils.ApiService;
import prilelor.utils.AppState;

/**
 * The list tasks against the stand-in: each hands its callback the catalogue's entries, filtered
 * and paged as the request asks.
 */
@RunWith(RobolectricTestRunner.class)
public class ListTasksTest {
    private ApiService api;

    @Before
    public void setUp() {
        Host.start();
        api = new ApiService(RuntimeEnvironment.getApplication());
    }

    /** Runs a SongsLoadTask and returns its songs; the answer must have been read ("1"). */
    static ArrayList<Song> songs(String method, int page, String... args) {
        AtomicReference<String> result = new AtomicReference<>();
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
        assertEquals(method, "1", result.get());
        return songs;
    }

    static <T> List<String> names(List<T> items, Function<T, String> name) {
        return items.stream().map(name).collect(Collectors.toList());
    }

    @Test
    public void songsLoadTaskPagesAndFilters() {
        ArrayList<Song> latest = songs("latest", 1);
        assertEquals(10, latest.size());
        assertEquals("Last Dance", latest.get(0).getTitle());
        assertEquals(4, songs("latest", 3).size());
        assertEquals(0, songs("all_songs", 4).size());

        ArrayList<Song> rock = songs("cat_songs", 1, "2");
        assertEquals(6, rock.size());
        assertEquals(List.of("Rock"), names(rock, Song::getCategoryName).stream().distinct().collect(Collectors.toList()));
        assertEquals(List.of("River Bend", "Late Train", "Smoke Rings", "Quiet Hours"), names(songs("album_songs", 1, "3"), Song::getTitle));
        ArrayList<Song> mira = songs("artist_songs", 1, "1");
        assertEquals(8, mira.size());
        assertTrue(mira.stream().allMatch(s -> s.getArtist().equals("Mira Vale") && s.getUrl().endsWith("/media/song.wav")));
        assertEquals(List.of("River Bend", "Smoke Rings", "Quiet Hours", "Cold Creek", "Neon Rain"), names(songs("playlist_songs", 1, "2"), Song::getTitle));
    }

    @Test
    public void albumAndArtistTasksListAndSearch() {
        assertEquals(List.of("Paper Skies", "Harbour Lights", "Slow Rivers", "Static Bloom", "North Road", "Glass Garden"),
                names(albums("album_list", 1), Album::getName));
        assertEquals(List.of("Paper Skies", "Glass Garden"), names(albums("artist_albums", 1, "1"), Album::getName));
        assertEquals(List.of("Harbour Lights"), names(albums("song_search", 1, "", "", "HARBOUR", "album"), Album::getName));

        assertEquals(5, artists("artist_list", 1).size());
        assertEquals(List.of("Lena Koval"), names(artists("song_search", 1, "", "", "koval", "artist"), Artist::getName));
    }

    @Test
    public void categoryAndPlaylistTasksPage() {
        assertEquals(List.of("Pop", "Rock", "Jazz", "Folk"), names(categories(1), Artist2::getName));
        assertEquals(0, categories(2).size());
        assertEquals(List.of("Road Trip", "Rainy Day", "Sunday Morning"), names(playlists(1), Genre::getName));
        assertEquals(0, playlists(2).size());
    }

    @Test
    public void homeDataTaskGetsBannersArtistsAlbumsAndTrending() {
        List<Object> got = new ArrayList<>();
        new HomeDataTask(new PlaylistsCallback() {
            public void onEmpty() {
            }

            public void onResult(String s, ArrayList<Banner> banners, ArrayList<Album> albums, ArrayList<Artist> artists, ArrayList<Song> songs) {
                got.addAll(List.of(s, banners, albums, artists, songs));
            }
        }, api.buildRequest("home", 0)).execute();
        Host.await("home", () -> !got.isEmpty());
        assertEquals("1", got.get(0));
        @SuppressWarnings("unchecked") List<Banner> banners = (List<Banner>) got.get(1);
        assertEquals(List.of("Fresh this week", "Quiet evening"), names(banners, Banner::getName));
        assertEquals(List.of("Summer Light", "Neon Rain", "River Bend", "Pine Needles"), names(banners.get(0).getSongs(), Song::getTitle));
        assertEquals(4, ((List<?>) got.get(2)).size());
        assertEquals(4, ((List<?>) got.get(3)).size());
        @SuppressWarnings("unchecked") List<Song> trending = (List<Song>) got.get(4);
        assertEquals(10, trending.size());
        assertEquals("River Bend", trending.get(0).getTitle());
        for (int i = 1; i < trending.size(); i++) {
            assertTrue(Integer.parseInt(trending.get(i - 1).getViews()) >= Integer.parseInt(trending.get(i).getViews()));
        }
    }

    @Test
    public void appDetailsTaskSetsTheServerSwitches() {
        AtomicReference<String> result = new AtomicReference<>();
        new AppDetailsTask(RuntimeEnvironment.getApplication(), new LoadCallback() {
            public void onEmpty() {
            }

            public void onResult(String success, String auth, String message) {
                result.set(success);
            }
        }).execute();
        Host.await("app details", () -> result.get() != null);
        assertEquals("1", result.get());
        assertEquals("prilelor.dadyso", AppState.packageName);
        assertTrue(AppState.downloadEnabled);
        assertEquals(5, AppState.interstitialAdClick);
    }

    private ArrayList<Album> albums(String method, int page, String... args) {
        ArrayList<Album> got = new ArrayList<>();
        AtomicReference<String> result = new AtomicReference<>();
        new AlbumListTask(new SongsCallback() {
            public void onEmpty() {
            }

            public void onResult(String success, String auth, String message, ArrayList<Album> results) {
                got.addAll(results);
                result.set(success);
            }
        }, api.buildRequest(method, page, args)).execute();
        Host.await(method, () -> "1".equals(result.get()));
        return got;
    }

    private ArrayList<Artist> artists(String method, int page, String... args) {
        ArrayList<Artist> got = new ArrayList<>();
        AtomicReference<String> result = new AtomicReference<>();
        new ArtistListTask(new ListCallback() {
            public void onEmpty() {
            }

            public void onResult(String success, String auth, String message, ArrayList<Artist> results) {
                got.addAll(results);
                result.set(success);
            }
        }, api.buildRequest(method, page, args)).execute();
        Host.await(method, () -> "1".equals(result.get()));
        return got;
    }

    private ArrayList<Artist2> categories(int page) {
        ArrayList<Artist2> got = new ArrayList<>();
        AtomicReference<String> result = new AtomicReference<>();
        new CategoryListTask(new AlbumCallback() {
            public void onEmpty() {
            }

            public void onResult(String success, String auth, String message, ArrayList<Artist2> results) {
                got.addAll(results);
                result.set(success);
            }
        }, api.buildRequest("cat_list", page)).execute();
        Host.await("categories", () -> "1".equals(result.get()));
        return got;
    }

    private ArrayList<Genre> playlists(int page) {
        ArrayList<Genre> got = new ArrayList<>();
        AtomicReference<String> result = new AtomicReference<>();
        new PlaylistSearchTask(new GenresCallback() {
            public void onEmpty() {
            }

            public void onResult(String success, String auth, String message, ArrayList<Genre> results) {
                got.addAll(results);
                result.set(success);
            }
        }, api.buildRequest("playlist", page)).execute();
        Host.await("playlists", () -> "1".equals(result.get()));
        return got;
    }
}
