/*
 * Drives MainActivity from its Home tab through the now-playing bar, the other Dashboard tabs, the
 * bottom bar and the navigation drawer. A fresh MainActivity is built after Host.start for every
 * test; tests then switch tabs, wait for lists to reach a row count, tap rows and, after
 * Host.runPlayer, compare what the bar, the rows and Recent show. Some checks read state the
 * screens share beyond the activity: the default EventBus's sticky events, AppState.apiUrl and the
 * active network of the shadow ConnectivityManager.
 */
package prilelor.dadyso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prilelor.Ui.row;
import static prilelor.Ui.rows;
import static prilelor.Ui.screen;
import static prilelor.Ui.tab;
import static prilelor.Ui.text;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import prilelor.Host;
import prilelor.fragments.DownloadedSongsFragment;
import prilelor.fragments.FavoritesFragment;
import prilelor.fragments.MyPlaylistFragment;
import prilelor.fragments.PlaylistSearchFragment;
import prilelor.items.Album;
import prilelor.utils.AppState;

/**
 * The start and the player: Home in the Dashboard, a song played from it everywhere it shows,
 * the bottom bar's centre button and the drawer's entries.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;

    @Before
    public void setUp() {
        Host.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void aTrendingSongPlaysInTheBarLatestAndRecent() {
        assertEquals("Home", main.getSupportActionBar().getTitle());
        // Home's trending list must reach ten rows; row 3 is expected to be Summer Light, the
        // title checked in the bar below.
        RecyclerView trending = rows(screen(main, "Home"), R.id.rv_home_songs, 10);
        row(trending, 3).performClick();
        Host.runPlayer();
        assertEquals("Summer Light", text(main.findViewById(R.id.ll_now_playing), R.id.tv_now_playing_title));
        // While a song plays, the bar's play button carries the pause label.
        assertEquals(main.getString(R.string.pause), text(main.findViewById(R.id.ll_now_playing), R.id.btn_now_playing_play));

        tab(main, "Latest");
        RecyclerView latest = rows(screen(main, "Latest"), R.id.rv_latest, 10);
        // Of rows 1 and 2 in Latest, only a row named Summer Light may show the equalizer; every
        // other row must have it GONE, not merely INVISIBLE.
        for (int position : new int[]{1, 2}) {
            View song = row(latest, position);
            boolean playing = text(song, R.id.tv_songlist_name).equals("Summer Light");
            assertEquals(playing ? View.VISIBLE : View.GONE, song.findViewById(R.id.equalizer_view).getVisibility());
        }

        tab(main, "Recent");
        // Recently played must list exactly one row, the song just played.
        assertEquals("Summer Light", text(row(rows(screen(main, "Recently played"), R.id.rv_recent, 1), 0),
                R.id.tv_songlist_name));
    }

    /**
     * The fixed 360 by 760 dp screen and native graphics give the label a real text layout, so its
     * line count is measured at that width.
     */
    @Test
    @Config(qualifiers = "w360dp-h760dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCentreButtonShowsItsWordAndOpensTheDeviceMusic() {
        ViewGroup bar = main.findViewById(R.id.space);
        // The centre child sits at half the child count; with five children, 5 / 2 = 2 picks the
        // third.
        TextView centre = (TextView) bar.getChildAt(bar.getChildCount() / 2);
        // One line means the centre label fits its slot without wrapping.
        assertEquals(1, centre.getLayout().getLineCount());
        centre.performClick();
        assertEquals(OfflineMusicActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSongPlayedBeforeAListOpensIsTakenByIt() {
        // Opening Recently played, and later All songs, after a song has played from Home must
        // leave no sticky Album event on the default EventBus; getStickyEvent returns null when
        // none of that type is held.
        row(rows(screen(main, "Home"), R.id.rv_home_songs, 10), 3).performClick();
        Host.runPlayer();
        tab(main, "Recent");
        screen(main, "Recently played");
        assertNull(EventBus.getDefault().getStickyEvent(Album.class));

        tab(main, "Home");
        View home = screen(main, "Home");
        // The song is played again from Home before All songs opens, so the second list meets the
        // same order of events as Recent did.
        row(rows(home, R.id.rv_home_songs, 10), 3).performClick();
        Host.runPlayer();
        home.findViewById(R.id.tv_home_songs_all).performClick();
        screen(main, "All songs");
        assertNull(EventBus.getDefault().getStickyEvent(Album.class));
    }

    @Test
    public void emptyScreensSayWhy() {
        // Requests to this address are expected to fail, giving Home the server error, while
        // Recent reports no data because nothing has been played.
        AppState.apiUrl = "http://localhost:1/api";
        tab(main, "Recent");
        View recent = screen(main, "Recently played");
        Host.await("nothing played", () -> recent.findViewById(R.id.tv_empty_msg) != null);
        assertEquals(main.getString(R.string.err_no_data_found), text(recent, R.id.tv_empty_msg));
        tab(main, "Home");
        View home = screen(main, "Home");
        Host.await("server error", () -> home.findViewById(R.id.fl_empty).isShown());
        assertEquals(main.getString(R.string.err_server), text(home, R.id.tv_empty_msg));

        // Home is left before the network is cleared, so coming back to it meets the missing
        // network and its message changes from the server error to the no-internet one.
        tab(main, "Recent");
        // A null active NetworkInfo is how the shadow ConnectivityManager reports that no
        // connection exists.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tab(main, "Home");
        assertEquals(main.getString(R.string.err_internet_not_conn), text(screen(main, "Home"), R.id.tv_empty_msg));
    }

    @Test
    public void eachDrawerEntryOpensItsScreenAndBackReturnsHome() {
        // entries and screens are parallel arrays: drawer entry i must open a fragment of class
        // screens[i].
        int[] entries = {R.id.nav_favourites, R.id.nav_downloads, R.id.nav_my_playlists, R.id.nav_playlists};
        Class<?>[] screens = {FavoritesFragment.class, DownloadedSongsFragment.class, MyPlaylistFragment.class,
                PlaylistSearchFragment.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            // The entry's own text is both the expected action-bar title and the tag the fragment
            // is found by.
            String title = ((TextView) main.findViewById(entries[i])).getText().toString();
            View shown = screen(main, title);
            Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(title);
            assertTrue(screens[i].isInstance(fragment));
            assertEquals(title, main.getSupportActionBar().getTitle());
            assertTrue(shown.isShown());
            // Back must pop the fragment; the test waits for an empty back stack before checking
            // that the title is Home again.
            main.onBackPressed();
            Host.await("back home", () -> main.getSupportFragmentManager().getBackStackEntryCount() == 0);
            assertEquals("Home", main.getSupportActionBar().getTitle());
        }
    }
}
