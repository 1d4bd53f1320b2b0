/*
 * Checks the device-music screens against a MediaStore replaced by an in-memory SQLite provider
 * registered under the media authority, so the app's album, artist and song queries read three
 * fixed tables. Each test builds OfflineMusicActivity, moves its ViewPager to a page and follows
 * taps through the activities they start, building each next activity from the intent nextActivity
 * returns. Playback is checked with the shared assertPlays helper after Host.runPlayer, and
 * playlists and recent songs go through PlaylistStore. The static AppState album and artist lists
 * are cleared before every test, so each test starts without the lists an earlier test left there.
 */
package prilelor.dadyso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prilelor.dadyso.PlaylistsTest.assertPlays;
import static prilelor.dadyso.PlaylistsTest.nextActivity;
import static prilelor.dadyso.PlaylistsTest.song;
import static prilelor.Ui.row;
import static prilelor.Ui.text;
import static prilelor.Ui.touch;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import prilelor.Host;
import prilelor.utils.AppState;
import prilelor.utils.PlaylistStore;

/**
 * The device's music: albums and artists from MediaStore, and offline playlists filled from it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceLibraryTest {

    /** The device's MediaStore: two albums of two artists, three songs. */
    public static class DeviceMedia extends ContentProvider {
        /**
         * Set in onCreate; SQLiteDatabase.create(null) gives a database held only in memory, so
         * each registration of the provider starts from the rows inserted below.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The column names are MediaStore's audio columns (_id, album, artist, album_art,
            // numsongs), so projections and selections that name those columns find them here.
            db.execSQL("CREATE TABLE albums (_id INTEGER, album TEXT, artist TEXT, album_art TEXT, numsongs INTEGER)");
            db.execSQL("CREATE TABLE artists (_id INTEGER, artist TEXT)");
            db.execSQL("CREATE TABLE media (_id INTEGER, title TEXT, artist TEXT, album TEXT, album_id INTEGER, "
                    + "artist_id INTEGER, duration INTEGER, _data TEXT)");
            // Album 7 has two songs and a cover path, album 8 has one song and an empty album_art,
            // so the screens meet one album with art and one without.
            db.execSQL("INSERT INTO albums VALUES (7, 'Field Notes', 'Ada', '/art/7.png', 2), (8, 'Night Bus', 'Ben', '', 1)");
            db.execSQL("INSERT INTO artists VALUES (3, 'Ada'), (4, 'Ben')");
            // Ids 70 and 71 belong to album 7 and artist 3, id 80 to album 8 and artist 4; each
            // _data path is what assertPlays later expects as the player's data source.
            db.execSQL("INSERT INTO media VALUES (70, 'Clover', 'Ada', 'Field Notes', 7, 3, 185000, '/music/clover.mp3'),"
                    + " (71, 'Ash', 'Ada', 'Field Notes', 7, 3, 60000, '/music/ash.mp3'),"
                    + " (80, 'Last Stop', 'Ben', 'Night Bus', 8, 4, 200000, '/music/last_stop.mp3')");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The table is the URI's last path segment: a MediaStore URI ending in albums, artists
            // or media reads that table, while any other segment names no table and the query
            // fails. Grouping and having are passed as null, so only projection, selection,
            // arguments and sort order reach SQLite.
            return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The provider does not write: insert returns null, and delete and update report zero
         * rows, so the fixed rows never change during a test.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        Host.start();
        // MediaStore content URIs use the authority media, so registering DeviceMedia under it
        // sends the app's device-music queries to the in-memory tables.
        Robolectric.setupContentProvider(DeviceMedia.class, "media");
        // These AppState lists are static and outlive a single test, so they are emptied here
        // before the screens fill them.
        AppState.offlineAlbums.clear();
        AppState.artists.clear();
    }

    @Test
    public void albumsAndArtistsListAndOpenTheirSongs() {
        OfflineMusicActivity music = Robolectric.buildActivity(OfflineMusicActivity.class).setup().get();
        RecyclerView albums = music.findViewById(R.id.rv_albums);
        assertEquals("Field Notes", text(row(albums, 0), R.id.tv_album_name));
        touch(albums, 0);
        // The album touch starts SongByOfflineActivity; building it from the intent nextActivity
        // returns passes on the album the touch chose.
        Activity songs = Robolectric.buildActivity(SongByOfflineActivity.class, nextActivity()).setup().get();
        RecyclerView list = songs.findViewById(R.id.rv_song_by_cat);
        // Only album 7's two songs are listed, and Ash (id 71) is expected first although Clover
        // (id 70) was inserted before it, so row 1 below is Clover.
        assertEquals("Ash", text(row(list, 0), R.id.tv_offline_song_title));
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 1).performClick();
        Host.runPlayer();
        // A song played from a device path must leave AppState.isOnline false and reach the player
        // with its _data path as the source.
        assertFalse(AppState.isOnline);
        assertPlays("/music/clover.mp3");

        ((ViewPager) music.findViewById(R.id.vp_offline)).setCurrentItem(1);
        // Page 1 of the offline pager holds the artists list; row 1 is artist 4, whose only song,
        // id 80, is Last Stop.
        RecyclerView artists = music.findViewById(R.id.rv_cat);
        assertEquals("Ben", text(row(artists, 1), R.id.tv_cat));
        touch(artists, 1);
        songs = Robolectric.buildActivity(SongByOfflineActivity.class, nextActivity()).setup().get();
        assertEquals("Last Stop", text(row(songs.findViewById(R.id.rv_song_by_cat), 0), R.id.tv_offline_song_title));
    }

    @Test
    public void songsPickedInSelectSongLandInTheOfflinePlaylist() {
        OfflineMusicActivity music = Robolectric.buildActivity(OfflineMusicActivity.class).setup().get();
        ((ViewPager) music.findViewById(R.id.vp_offline)).setCurrentItem(2);
        // Page 2 holds the offline playlists; the add button opens a naming dialog, and the name
        // typed there becomes the grid's first and only playlist.
        music.findViewById(R.id.button_add_myplaylist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_addplay)).setText("Walks");
        dialog.findViewById(R.id.button_addplay_add).performClick();
        row(music.findViewById(R.id.rv_myplaylist), 0).performClick();

        // The controller is kept, not just the activity, so the playlist screen can be paused and
        // resumed after songs are picked.
        ActivityController<SongByOFFPlaylistActivity> playlist =
                Robolectric.buildActivity(SongByOFFPlaylistActivity.class, nextActivity()).setup();
        shadowOf(playlist.get()).clickMenuItem(R.id.menu_add_songs);
        // The path runs from the menu item to the source picker, then through ll_local to the
        // picker of device songs.
        Activity sources = Robolectric.buildActivity(Add2OfflinePlaylistActivity.class, nextActivity()).setup().get();
        sources.findViewById(R.id.ll_local).performClick();
        SelectSongActivity select = Robolectric.buildActivity(SelectSongActivity.class, nextActivity()).setup().get();
        ListView songs = select.findViewById(R.id.lv_select_song);
        // Three rows means every media row was read; the adapter can still be null right after
        // setup, so both the null check and the count are passed to Host.await.
        Host.await("device songs", () -> songs.getAdapter() != null && songs.getAdapter().getCount() == 3);
        // Position 2 is the third device song, which the final assertions expect to be Last Stop.
        songs.setItemChecked(2, true);
        select.findViewById(R.id.button_select_add).performClick();

        // The picker adds to the store, not to the open screen; the pause and resume cycle is what
        // brings the new song into the playlist's list.
        playlist.pause().resume();
        RecyclerView list = playlist.get().findViewById(R.id.rv_song_by_cat);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Last Stop", text(row(list, 0), R.id.tv_offline_song_title));
    }

    @Test
    public void aPlaylistMadeElsewhereShowsOnReturn() {
        ActivityController<OfflineMusicActivity> music = Robolectric.buildActivity(OfflineMusicActivity.class).setup();
        ((ViewPager) music.get().findViewById(R.id.vp_offline)).setCurrentItem(2);
        // The playlists page's views exist only once the pager has built that page, so the test
        // waits for the grid before reading it.
        Host.await("playlists", () -> music.get().findViewById(R.id.rv_myplaylist) != null);
        RecyclerView grid = music.get().findViewById(R.id.rv_myplaylist);
        // With no offline playlists stored, the empty view in the grid's parent is showing.
        assertTrue(((View) grid.getParent()).findViewById(R.id.fl_empty).isShown());
        // The playlist is written to PlaylistStore directly while the screen is paused, as if made
        // elsewhere; the flag false is the one this offline grid lists, and resume must load it.
        music.pause();
        new PlaylistStore(music.get()).addPlaylist("Walks", false);
        music.resume();
        assertEquals("Walks", text(row(grid, 0), R.id.tv_playlist_name));
        assertTrue(grid.isShown());
    }

    @Test
    public void recentSourceListsOnlySongsPlayedFromFiles() {
        PlaylistStore store = new PlaylistStore(RuntimeEnvironment.getApplication());
        // One recent song is stored with true and a server URL, the other with false and a device
        // path; the recent source of the picker must list only the second.
        store.addRecentSong(song("1", "http://localhost/a.mp3"), true);
        store.addRecentSong(song("70", "/music/clover.mp3"), false);
        // type carries the localized recent label, which selects recently played songs as the
        // picker's source.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectSongActivity.class)
                .putExtra("pid", "1").putExtra("type", RuntimeEnvironment.getApplication().getString(R.string.recent));
        SelectSongActivity select = Robolectric.buildActivity(SelectSongActivity.class, intent).setup().get();
        ListView songs = select.findViewById(R.id.lv_select_song);
        Host.await("recent songs", () -> songs.getAdapter() != null);
        assertEquals(1, songs.getAdapter().getCount());
        // Each entry reads as the title, a dash and the artist; the song helper titles id 70 as
        // Song 70.
        assertEquals("Song 70 - Ada", songs.getAdapter().getItem(0));
    }
}
