/*
 * Shows one saved online playlist and plays it from URLs. onCreate reads the Playlist from "item",
 * builds the queue key "myplay" plus its id and reads the songs from PlaylistStore once. Row taps
 * go to itemHelper.handleItemClick. The listener given to ApiService replaces AppState's play
 * queue when needed and starts PlayerService at the tapped position. The adapter's onEmpty and the
 * first check after loading both use SongByOfflineActivity.showList to swap between list and
 * message.
 */
package prilelor.dadyso;

import prilelor.adapters.SongsAdapter;
import prilelor.callback.ItemClickListener;
import prilelor.callback.PositionCallback;
import prilelor.items.Playlist;
import prilelor.items.Song;
import prilelor.utils.ApiService;
import prilelor.utils.AppState;
import prilelor.utils.PlaylistStore;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The songs of one of my playlists (extra "item", online songs). A row's menu removes a song from
 * the playlist; a tap plays the songs from their URLs.
 */
public class SongByMyPlaylistActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private FrameLayout emptyView;
    private ApiService itemHelper;
    /**
     * Read once in onCreate, passed to the adapter and copied into the play queue on a tap.
     */
    private ArrayList<Song> songs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list);

        final Playlist playlist = (Playlist) getIntent().getSerializableExtra("item");
        // The "myplay" prefix keeps this key apart from the "offplay" and "offline" keys of the
        // offline screens.
        final String queueName = "myplay" + playlist.getId();

        Toolbar toolbar = findViewById(R.id.toolbar_song_list);
        toolbar.setTitle(playlist.getName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        itemHelper = new ApiService(this, new ItemClickListener() {
            @Override
            public void onItemClick(int position, String str) {
                // Marks the queue as online songs, played from their URLs.
                AppState.isOnline = true;
                // A removed song leaves the queue behind the list, so it is rebuilt then as well.
                if (!AppState.currentQueue.equals(queueName) || !AppState.playQueue.equals(songs)) {
                    // The queue gets a copy of the list's current order; queueChanged is set only
                    // when the queue is replaced.
                    AppState.playQueue.clear();
                    AppState.playQueue.addAll(songs);
                    AppState.currentQueue = queueName;
                    AppState.queueChanged = true;
                }
                // The position indexes songs, which matches the queue just built or kept.
                AppState.playPosition = position;
                Intent intent = new Intent(SongByMyPlaylistActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }
        });

        // Read synchronously in onCreate and never refreshed while the screen stays open.
        songs = new PlaylistStore(this).getPlaylistSongs(playlist.getId());

        emptyView = findViewById(R.id.fl_empty);
        recyclerView = findViewById(R.id.rv_song_by_cat);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // The "playlist" type turns the menu's add item into remove; removing the last song
        // reports onEmpty.
        recyclerView.setAdapter(new SongsAdapter(this, songs, new PositionCallback() {
            @Override
            public void onPosition(int position) {
                itemHelper.handleItemClick(position, "");
            }

            @Override
            public void onEmpty() {
                // Hides the list and shows the no-songs message once the adapter reports no rows
                // left.
                SongByOfflineActivity.showList(recyclerView, emptyView, true);
            }
        }, "playlist"));
        // Sets the first state: the message for a playlist with no songs, otherwise the list.
        SongByOfflineActivity.showList(recyclerView, emptyView, songs.isEmpty());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
