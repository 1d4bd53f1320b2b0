/*
 * Exercises playlists, favourites, recent songs and downloads, mostly by driving MainActivity
 * through its drawer, Latest tab, row popup menus and dialogs, then checking both what the lists
 * show and what PlaylistStore holds. Several tests seed PlaylistStore directly and then open the
 * screen that reads it, so the store is the state the screens and the assertions share. song,
 * nextActivity and assertPlays are also used by DeviceLibraryTest: song builds test songs,
 * nextActivity supplies the intent a tap started and assertPlays compares the player's data
 * source. clickPopupItem uses find to reach the newest popup window's list and taps an entry by
 * title.
 */
package prilelor.dadyso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prilelor.Ui.row;
import static prilelor.Ui.rows;
import static prilelor.Ui.screen;
import static prilelor.Ui.tab;
import static prilelor.Ui.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import prilelor.Host;
import prilelor.items.Playlist;
import prilelor.items.Song;
import prilelor.utils.AppState;
import prilelor.utils.PlaylistStore;

/**
 * Playlists, favourites and downloads, driven from MainActivity as a user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {
    private MainActivity main;

    @Before
    public void setUp() {
        Host.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void playlistNamedInDialogShowsInGridAndDeleteEmptiesIt() {
        main.findViewById(R.id.nav_my_playlists).performClick();
        Host.await("my playlists", () -> main.findViewById(R.id.button_add_myplaylist) != null);
        main.findViewById(R.id.button_add_myplaylist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_addplay)).setText("  ");
        dialog.findViewById(R.id.button_addplay_add).performClick();
        assertTrue("an empty name is refused", dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_dialog_addplay)).setText("Road trip");
        dialog.findViewById(R.id.button_addplay_add).performClick();
        assertFalse(dialog.isShowing());

        RecyclerView grid = main.findViewById(R.id.rv_myplaylist);
        View cell = row(grid, 0);
        assertEquals("Road trip", text(cell, R.id.tv_playlist_name));
        // Deleting the only playlist must both show the empty view in the grid's parent and leave
        // no playlist with the flag true in the store.
        cell.findViewById(R.id.tv_playlist_delete).performClick();
        View empty = ((View) grid.getParent()).findViewById(R.id.fl_empty);
        Host.await("empty message", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, new PlaylistStore(main).loadPlaylists(true).size());
    }

    @Test
    public void songAddedFromRowMenuShowsInPlaylistAndRemoveTakesItOut() {
        // Mix is the only playlist, so item 0 of the playlist chooser opened below is Mix.
        new PlaylistStore(main).addPlaylist("Mix", true);
        View song = latestRow(0);
        String title = text(song, R.id.tv_songlist_name);
        song.findViewById(R.id.iv_songlist_option).performClick();
        // The row's option icon opens a popup menu; clickPopupItem picks the entry by its
        // localized title.
        clickPopupItem(main.getString(R.string.add_to_playlist));
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choose).clickOnItem(0);

        main.findViewById(R.id.nav_my_playlists).performClick();
        Host.await("my playlists", () -> main.findViewById(R.id.rv_myplaylist) != null);
        row(main.findViewById(R.id.rv_myplaylist), 0).performClick();
        // The playlist tap starts SongByMyPlaylistActivity, built here from the intent that tap
        // produced.
        SongByMyPlaylistActivity list = (SongByMyPlaylistActivity) Robolectric
                .buildActivity(SongByMyPlaylistActivity.class, nextActivity()).setup().get();
        RecyclerView songs = list.findViewById(R.id.rv_song_by_cat);
        assertEquals(title, text(row(songs, 0), R.id.tv_songlist_name));
        row(songs, 0).findViewById(R.id.iv_songlist_option).performClick();
        clickPopupItem(list.getString(R.string.remove));
        // Removal is checked twice: the adapter must reach zero rows and the store must hold no
        // songs for the playlist.
        Host.await("emptied", () -> songs.getAdapter().getItemCount() == 0);
        PlaylistStore store = new PlaylistStore(list);
        assertEquals(0, store.getPlaylistSongs(store.loadPlaylists(true).get(0).getId()).size());
    }

    @Test
    public void tapAfterARemovalPlaysTheTappedSong() {
        PlaylistStore store = new PlaylistStore(main);
        // The first element of the list addPlaylist returns is taken as the new playlist; songs 31
        // and 32 are added in that order, so rows 0 and 1 hold them.
        Playlist mix = store.addPlaylist("Mix", true).get(0);
        store.addToPlaylist(mix.getId(), song("31", "http://localhost/a.mp3"));
        store.addToPlaylist(mix.getId(), song("32", "http://localhost/b.mp3"));
        // The playlist is passed in the item extra directly rather than through a tap in the grid.
        Activity list = Robolectric.buildActivity(SongByMyPlaylistActivity.class,
                new Intent(main, SongByMyPlaylistActivity.class).putExtra("item", mix)).setup().get();
        RecyclerView songs = list.findViewById(R.id.rv_song_by_cat);
        // Song 31 starts playing, so the later tap has to move playback to another song.
        row(songs, 0).performClick();
        Host.runPlayer();
        View removed = row(songs, 0);
        removed.findViewById(R.id.iv_songlist_option).performClick();
        clickPopupItem(list.getString(R.string.remove));
        // A tap on the row while it goes does nothing.
        removed.performClick();
        Host.await("removed", () -> songs.getAdapter().getItemCount() == 1);
        // After song 31 goes, row 0 holds song 32, and the tap must play b.mp3, song 32's URL.
        row(songs, 0).performClick();
        Host.runPlayer();
        assertPlays("http://localhost/b.mp3");
    }

    @Test
    public void aDeviceSongAndAServerSongOfOneIdStayApart() {
        PlaylistStore store = new PlaylistStore(main);
        // Both songs share id 7 and differ only in URL: one a server address, one a device path.
        Song server = song("7", "http://localhost/7.mp3"), device = song("7", "/sdcard/Music/7.mp3");
        store.addRecentSong(server, true);
        store.addRecentSong(device, false);
        // The online recent list, read with true, must still hold the server URL after the device
        // song with the same id was stored with false.
        assertEquals(server.getUrl(), store.loadRecentSongs(true, "15").get(0).getUrl());
        store.addFavorite(device);
        // Marking the device song as favourite must leave the server song of the same id unmarked.
        assertTrue(store.isFavorite(device));
        assertFalse(store.isFavorite(server));
    }

    /**
     * Builds a song with the given id and URL and fixed other fields; the title is Song plus the
     * id, so song("70", ...) is titled Song 70.
     */
    static Song song(String id, String url) {
        return new Song(id, "1", "Pop", "Ada", url, null, null, "Song " + id, "1:00", "", "0", "0", "0", "0");
    }

    @Test
    public void downloadedSongShowsInDownloadsAndPlaysFromItsFile() {
        // The test waits for AppState.downloadEnabled before asking for a download from the row
        // menu.
        Host.await("app details", () -> AppState.downloadEnabled);
        View song = latestRow(0);
        String title = text(song, R.id.tv_songlist_name);
        song.findViewById(R.id.iv_songlist_option).performClick();
        clickPopupItem(main.getString(R.string.download));
        PlaylistStore store = new PlaylistStore(main);
        // The store's download list holding one entry is the sign the download has finished.
        Host.await("downloaded", () -> store.getDownloads().size() == 1);

        main.findViewById(R.id.nav_downloads).performClick();
        Host.await("downloads list", () -> main.findViewById(R.id.rv_song_by_cat) != null
                && ((RecyclerView) main.findViewById(R.id.rv_song_by_cat)).getAdapter() != null);
        View download = row(main.findViewById(R.id.rv_song_by_cat), 0);
        assertEquals(title, text(download, R.id.tv_offline_song_title));
        download.performClick();
        Host.runPlayer();
        // A downloaded song plays from its file, so AppState.isOnline must be false.
        assertFalse(AppState.isOnline);
        // The expected file lies under external storage, in the app name's folder followed by
        // temp, named by the song id plus .mp3.
        File folder = new File(Environment.getExternalStorageDirectory(), main.getString(R.string.app_name) + "/temp");
        assertPlays(new File(folder, store.getDownloads().get(0).getId() + ".mp3").getAbsolutePath());
    }

    @Test
    public void favouriteSetFromNowPlayingBarShowsInFavourites() {
        latestRow(1).performClick();
        Host.runPlayer();
        // The bar shows the song playing now (a short song may have moved on to the next).
        String title = text(main.findViewById(R.id.ll_now_playing), R.id.tv_now_playing_title);
        // The favourite button acts on the song the bar shows, whose title was read just before.
        main.findViewById(R.id.btn_now_playing_favourite).performClick();

        main.findViewById(R.id.nav_favourites).performClick();
        Host.await("favourites", () -> main.findViewById(R.id.rv_song_by_cat) != null);
        assertEquals(title, text(row(main.findViewById(R.id.rv_song_by_cat), 0), R.id.tv_songlist_name));
    }

    @Test
    public void aTapInFavouritesOpenedAgainPlaysTheTappedSong() {
        PlaylistStore store = new PlaylistStore(main);
        Song first = song("31", "http://localhost/a.mp3");
        store.addFavorite(first);
        store.addFavorite(song("32", "http://localhost/b.mp3"));
        main.findViewById(R.id.nav_favourites).performClick();
        // Favourites must list both songs; tapping row 0 plays song 31 from that two-song list.
        row(rows(screen(main, "Favourites"), R.id.rv_song_by_cat, 2), 0).performClick();
        main.onBackPressed();
        // Song 31 leaves the store while Favourites is closed, so the reopened screen lists only
        // song 32.
        store.removeFavorite(first);
        main.findViewById(R.id.nav_favourites).performClick();
        row(rows(screen(main, "Favourites"), R.id.rv_song_by_cat, 1), 0).performClick();
        // Row 0 of the reopened list must play song 32: the queue entry at playPosition has its
        // id, not one from the earlier two-song queue.
        assertEquals("32", AppState.playQueue.get(AppState.playPosition).getId());
    }

    @Test
    public void downloadsOfSongs1And10ListEachOnce() throws Exception {
        PlaylistStore store = new PlaylistStore(main);
        // Each download needs a store entry and a file named by id in the temp folder; mkdirs
        // creates the folder so createNewFile can write into it.
        File folder = new File(Environment.getExternalStorageDirectory(), main.getString(R.string.app_name) + "/temp");
        folder.mkdirs();
        // Ids 1 and 10 share a leading 1, the pair the test name singles out.
        for (String id : new String[] {"1", "10"}) {
            store.addDownload(song(id, "http://localhost/" + id + ".mp3"));
            new File(folder, id + ".mp3").createNewFile();
        }
        main.findViewById(R.id.nav_downloads).performClick();
        RecyclerView list = rows(screen(main, "Downloads"), R.id.rv_song_by_cat, 2);
        // Set.of throws IllegalArgumentException on equal elements, so two rows both titled Song 1
        // fail here as a wrong title does; the set also ignores row order.
        assertEquals(Set.of("Song 1", "Song 10"), Set.of(text(row(list, 0), R.id.tv_offline_song_title),
                text(row(list, 1), R.id.tv_offline_song_title)));
    }

    /** Opens the Dashboard's Latest tab and gives its row once the songs have come. */
    private View latestRow(int position) {
        tab(main, main.getString(R.string.latest));
        return row(rows(screen(main, main.getString(R.string.latest)), R.id.rv_latest, 10), position);
    }

    static Intent nextActivity() {
        // Takes an activity intent recorded by the application's shadow, so a test can build the
        // activity a tap asked for.
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the PlayerService start the screen asked for, as the system would. */
    static void assertPlays(String source) {
        // Reads the static field player of PlayerService by reflection and compares the shadow
        // MediaPlayer's data source with one built from source, a path or a URL.
        MediaPlayer player = ReflectionHelpers.getStaticField(PlayerService.class, "player");
        assertEquals(DataSource.toDataSource(source), shadowOf(player).getDataSource());
    }

    /** Clicks the item of the popup menu shown last (appcompat's, in a window of its own). */
    static void clickPopupItem(String title) {
        // The popup sits in a window of its own, so its list is sought under the last window root
        // WindowManagerGlobal lists rather than in the activity's views.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView menu = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Items are matched by toString against the title; performItemClick then runs the
            // list's click with no row view, position i and id 0.
            if (menu.getAdapter().getItem(i).toString().equals(title)) {
                menu.performItemClick(null, i, 0);
                return;
            }
        }
        // Reaching here means no entry had the title.
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Depth-first, the view itself before its children and children in order; returns the first
     * view of the given type, or null when the subtree has none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
