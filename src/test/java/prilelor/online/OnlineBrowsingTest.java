/*
 * Follows MainActivity's online browsing paths: Dashboard tabs, Home's banners, rows and see-all
 * links, toolbar search, the server playlists, and the song lists those open. Each step opens a
 * screen or activity, waits for its list to reach an expected row count and taps a row;
 * assertPlays then checks that PlayerService was started with the play action and that AppState's
 * queue and position name the tapped song. Paging tests scroll lists to load further pages and
 * check the queue grows with them. The error tests change AppState.apiUrl or the shadow network to
 * reach the empty states.
 */
package prilelor.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prilelor.Ui.opened;
import static prilelor.Ui.row;
import static prilelor.Ui.rows;
import static prilelor.Ui.screen;
import static prilelor.Ui.tab;
import static prilelor.Ui.text;
import static prilelor.Ui.touch;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prilelor.Host;
import prilelor.dadyso.MainActivity;
import prilelor.dadyso.PlayerService;
import prilelor.dadyso.R;
import prilelor.dadyso.SongByCatActivity;
import prilelor.dadyso.SongByServerPlaylistActivity;
import prilelor.utils.AppState;

/**
 * The online screens as the app joins them, against the stand-in's catalogue: the Dashboard tabs,
 * Home's rows and links, search, the server playlists, and the songs each opens and plays.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineBrowsingTest {
    private MainActivity main;

    @Before
    public void setUp() {
        Host.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void search(String query) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The search item only exists once the toolbar menu is built, so the test waits for it;
        // setQuery with true then submits the query rather than only typing it.
        Host.await("search menu", () -> toolbar.getMenu().findItem(R.id.menu_search) != null);
        MenuItem item = toolbar.getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
    }

    /** A row's own click, as the song adapters take taps. */
    private static void click(RecyclerView list, int position) {
        row(list, position).performClick();
    }

    /** A SongByCatActivity (or its subclass) titled title, once it lists count songs. */
    private static RecyclerView songs(AppCompatActivity songs, String title, int count) {
        assertEquals(title, songs.getSupportActionBar().getTitle().toString());
        return rows(songs.getWindow().getDecorView(), R.id.rv_song_by_cat, count);
    }

    /** The last tap started the player on title, the queue's entry at position. */
    private static Intent assertPlays(String title, int position) {
        // The started-service intent must name PlayerService with action.ACTION_PLAY, and the
        // queue entry at the asserted position must carry the expected title.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayerService.class.getName(), intent.getComponent().getClassName());
        assertEquals("action.ACTION_PLAY", intent.getAction());
        assertEquals(position, AppState.playPosition);
        assertEquals(title, AppState.playQueue.get(position).getTitle());
        return intent;
    }

    @Test
    public void theCategoriesTabOpensACategorysSongsAndATapPlays() {
        tab(main, "Categories");
        touch(rows(screen(main, "Categories"), R.id.rv_cat, 4), 1);
        // Row 1 of Categories opens Rock, whose list has six songs; row 2 of it is Salt and Rope.
        RecyclerView rock = songs(opened(main, SongByCatActivity.class), "Rock", 6);
        click(rock, 2);
        assertPlays("Salt and Rope", 2);
        // All six songs of the list become the queue, not only the tapped one.
        assertEquals(6, AppState.playQueue.size());
    }

    @Test
    public void homeRowsAndLinksOpenTheirLists() {
        View home = screen(main, "Home");
        ViewPager banners = home.findViewById(R.id.viewPager_home);
        // Two banner pages are expected; the loop picks Fresh this week by its text, not by which
        // child index holds it.
        Host.await("banner pages", () -> banners.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            if (text(banners.getChildAt(i), R.id.tv_banner).equals("Fresh this week")) banners.getChildAt(i).performClick();
        }
        click(songs(opened(main, SongByCatActivity.class), "Fresh this week", 4), 1);
        assertPlays("Neon Rain", 1);

        // Album row 1 opens Harbour Lights with four songs, and row 0 of those is Tide Song.
        touch(rows(home, R.id.rv_home_albums, 4), 1);
        click(songs(opened(main, SongByCatActivity.class), "Harbour Lights", 4), 0);
        assertPlays("Tide Song", 0);

        // An artist opens its albums, an album its songs.
        touch(rows(home, R.id.rv_home_artist, 4), 0);
        // Artist row 0 opens an Albums screen of two; album row 1 is Glass Garden.
        touch(rows(screen(main, "Albums"), R.id.rv_albums, 2), 1);
        songs(opened(main, SongByCatActivity.class), "Glass Garden", 4);
        // Pops the Albums fragment pushed by the artist touch, so Home's links can be reached
        // again.
        main.getSupportFragmentManager().popBackStackImmediate();

        home.findViewById(R.id.tv_home_artist_all).performClick();
        // The third artist in the full list has exactly one album, Slow Rivers.
        touch(rows(screen(main, "Artists"), R.id.rv_cat, 5), 2);
        assertEquals("Slow Rivers", text(rows(screen(main, "Albums"), R.id.rv_albums, 1), R.id.tv_album_name));
        // Two pops undo the Albums screen and then the Artists screen.
        main.getSupportFragmentManager().popBackStackImmediate();
        main.getSupportFragmentManager().popBackStackImmediate();

        home.findViewById(R.id.tv_home_albums_all).performClick();
        // Row 5, the last of six albums, is Glass Garden again.
        touch(rows(screen(main, "Albums"), R.id.rv_albums, 6), 5);
        songs(opened(main, SongByCatActivity.class), "Glass Garden", 4);
        main.getSupportFragmentManager().popBackStackImmediate();

        home.findViewById(R.id.tv_home_songs_all).performClick();
        rows(screen(main, "All songs"), R.id.rv_song_by_cat, 10);
    }

    @Test
    public void searchShowsCountsAndEachAllLinkItsList() {
        search("static");
        View results = screen(main, "Search");
        rows(results, R.id.rv_search_songs, 4);
        // Each section header shows its total in parentheses: four songs, one artist and one album
        // match static.
        assertEquals("(4)", text(results, R.id.tv_search_songs_tot));
        assertEquals("(1)", text(results, R.id.tv_search_artist_tot));
        assertEquals("(1)", text(results, R.id.tv_search_albums_tot));

        touch(rows(results, R.id.rv_search_artist, 1), 0);
        // The matching artist's list is titled Sunday Static, and its row 3 is Low Battery.
        click(songs(opened(main, SongByCatActivity.class), "Sunday Static", 4), 3);
        assertPlays("Low Battery", 3);

        results.findViewById(R.id.tv_search_songs_all).performClick();
        // The songs link lists the four matching songs, and row 0 of them is Neon Rain.
        click(rows(screen(main, "Search songs"), R.id.rv_song_by_cat, 4), 0);
        assertPlays("Neon Rain", 0);
        results.findViewById(R.id.tv_search_artist).performClick();
        assertEquals("Sunday Static", text(rows(screen(main, "Search artists"), R.id.rv_cat, 1), R.id.tv_cat));
        results.findViewById(R.id.tv_search_albums).performClick();
        assertEquals("Static Bloom", text(rows(screen(main, "Search albums"), R.id.rv_albums, 1), R.id.tv_album_name));
    }

    @Test
    public void eachScreenHidesTheOneItIsOpenedFrom() {
        screen(main, "Home").findViewById(R.id.tv_home_songs_all).performClick();
        View allSongs = screen(main, "All songs");
        search("static");
        View results = screen(main, "Search");
        // isShown is false once the view or any ancestor is not visible, so each opened screen
        // must hide the one it came from.
        assertFalse(allSongs.isShown());
        results.findViewById(R.id.tv_search_artist).performClick();
        View artists = screen(main, "Search artists");
        assertFalse(results.isShown());
        touch(rows(artists, R.id.rv_cat, 1), 0);
        screen(main, "Albums");
        assertFalse(artists.isShown());

        // Home's search covers the whole Dashboard, bottom bar included, until back.
        while (main.getSupportFragmentManager().popBackStackImmediate()) ;
        // The loop above pops until popBackStackImmediate returns false, so this search starts
        // from Home with an empty back stack.
        search("static");
        screen(main, "Search");
        // A search from Home must hide the bottom bar, and one pop must show it again.
        assertFalse(main.findViewById(R.id.space).isShown());
        main.getSupportFragmentManager().popBackStackImmediate();
        assertTrue(main.findViewById(R.id.space).isShown());
    }

    @Test
    public void searchWithoutMatchShowsNoData() {
        search("zzz");
        View results = screen(main, "Search");
        // The empty message appears only after the results arrive, so the test waits for it; the
        // results layout must then be GONE.
        Host.await("no data", () -> results.findViewById(R.id.tv_empty_msg) != null);
        assertEquals(main.getString(R.string.err_no_data_found), text(results, R.id.tv_empty_msg));
        assertEquals(View.GONE, results.findViewById(R.id.ll_search).getVisibility());
    }

    @Test
    public void serverPlaylistsOpenTheirSongs() {
        main.findViewById(R.id.nav_playlists).performClick();
        // The grid fits on the screen, so it asks for the next page at once: that page is empty,
        // and the loading footer goes.
        RecyclerView playlists = rows(screen(main, "Playlists"), R.id.rv_albums, 3);
        // Row 1 opens Rainy Day with five songs; row 1 of those is Smoke Rings.
        touch(playlists, 1);
        click(songs(opened(main, SongByServerPlaylistActivity.class), "Rainy Day", 5), 1);
        assertPlays("Smoke Rings", 1);
    }

    @Test
    public void songSearchPagesAndTheQueueTakesNewPages() {
        // A one-letter query matches enough songs to page: the first page gives ten rows and the
        // first scroll brings the list to twenty.
        search("o");
        screen(main, "Search").findViewById(R.id.tv_search_songs_all).performClick();
        RecyclerView list = rows(screen(main, "Search songs"), R.id.rv_song_by_cat, 10);
        click(list, 0);
        assertPlays("Morning Light", 0);
        // The first tap puts the whole loaded page of ten into the queue.
        assertEquals(10, AppState.playQueue.size());

        list.scrollBy(0, 5000);
        rows(list, 20);
        // Rows from the second page join the queue too while it plays from this list.
        assertEquals(20, AppState.playQueue.size());
        // A second tap in the same list keeps the queue and moves to the song.
        AppState.queueChanged = false;
        String title = text(row(list, 12), R.id.tv_songlist_name);
        click(list, 12);
        assertPlays(title, 12);
        assertFalse(AppState.queueChanged);

        list.scrollBy(0, 5000);
        // A further scroll is expected to bring the list to 21 rows.
        rows(list, 21);
    }

    @Test
    public void aPagedListOpenedAgainKeepsTheQueueOfALaterSongPlaying() {
        search("o");
        View results = screen(main, "Search");
        results.findViewById(R.id.tv_search_songs_all).performClick();
        RecyclerView songs = rows(screen(main, "Search songs"), R.id.rv_song_by_cat, 10);
        songs.scrollBy(0, 5000);
        // Row 12 lies in the second page, beyond the ten rows the reopened list first shows.
        click(rows(songs, 20), 12);
        Host.runPlayer();
        String playing = AppState.playQueue.get(12).getTitle();
        main.getSupportFragmentManager().popBackStackImmediate();
        results.findViewById(R.id.tv_search_songs_all).performClick();
        rows(screen(main, "Search songs"), R.id.rv_song_by_cat, 10);
        // Reopening the list with ten rows must not replace the queue: its entry at playPosition
        // still has the title of song 12.
        assertEquals(playing, AppState.playQueue.get(AppState.playPosition).getTitle());
    }

    @Test
    public void listsPageOnAfterAScrollWithoutNetwork() {
        screen(main, "Home").findViewById(R.id.tv_home_songs_all).performClick();
        pagesOnceOnline(rows(screen(main, "All songs"), R.id.rv_song_by_cat, 10));
        main.getSupportFragmentManager().popBackStackImmediate();
        tab(main, "Latest");
        pagesOnceOnline(rows(screen(main, "Latest"), R.id.rv_latest, 10));
    }

    /** Scrolls to the end without network, then again with it: the next page comes. */
    private void pagesOnceOnline(RecyclerView list) {
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current NetworkInfo is kept for restoring; a null one makes the shadow report no
        // connection.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        list.scrollBy(0, 5000);
        // Without network the scroll to the end must load nothing, so the list stays at ten rows.
        rows(list, 10);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // At the end, another scrollBy(0, 5000) could move nothing; stepping back 100 pixels first
        // lets the next scroll reach the end anew, and with network back the second page brings 20
        // rows.
        list.scrollBy(0, -100);
        list.scrollBy(0, 5000);
        rows(list, 20);
    }

    @Test
    public void serverErrorAndNoNetworkShowTheirStates() {
        // The working URL is kept so it can be put back before the retry.
        String api = AppState.apiUrl;
        AppState.apiUrl = "http://localhost:1/api";
        // The album screen is built straight from an intent carrying the albums label as type, id
        // 1 and the album's name as title.
        Intent album = new Intent(main, SongByCatActivity.class).putExtra("type", main.getString(R.string.albums))
                .putExtra("id", "1").putExtra("name", "Paper Skies");
        SongByCatActivity songs = Robolectric.buildActivity(SongByCatActivity.class, album).setup().get();
        Host.await("server error", () -> songs.findViewById(R.id.tv_empty_msg) != null);
        assertEquals(main.getString(R.string.err_server), text(songs.getWindow().getDecorView(), R.id.tv_empty_msg));
        // The URL is restored before the retry tap, so the second load succeeds and lists four
        // songs under the album's name.
        AppState.apiUrl = api;
        songs.findViewById(R.id.btn_empty_try).performClick();
        songs(songs, "Paper Skies", 4);

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Categories must show the no-internet message and hide its list
        // entirely as GONE.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tab(main, "Categories");
        View categories = screen(main, "Categories");
        assertEquals(main.getString(R.string.err_internet_not_conn), text(categories, R.id.tv_empty_msg));
        assertEquals(View.GONE, categories.findViewById(R.id.rv_cat).getVisibility());
    }
}
