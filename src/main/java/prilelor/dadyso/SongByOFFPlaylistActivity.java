/*
 * Shows an offline playlist and keeps it current each time the screen returns. onCreate builds the
 * adapter over an empty songs list. onResume, which always follows onCreate, clears and refills
 * that same list from PlaylistStore and refreshes the adapter and the empty message. A tap
 * rebuilds AppState's queue under "offplay" plus the playlist id if the queue differs, then starts
 * PlayerService. The toolbar's add item passes the playlist id as "pid", the extra the song
 * pickers read as the target.
 */
package prilelor.dadyso;

import prilelor.adapters.OfflineSongsAdapter;
import prilelor.callback.ItemClickListener;
import prilelor.callback.PositionCallback;
import prilelor.items.Playlist;
import prilelor.items.Song;
import prilelor.utils.ApiService;
import prilelor.utils.AppState;
import prilelor.utils.PlaylistStore;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The songs of an offline playlist (extra "item"), played from their files. The toolbar's "Add
 * songs" opens Add2OfflinePlaylistActivity for it; the list is read again on every resume.
 */
public class SongByOFFPlaylistActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private FrameLayout emptyView;
    /**
     * Kept so onResume can refresh the rows after refilling songs.
     */
    private OfflineSongsAdapter adapter;
    private ApiService itemHelper;
    /**
     * Created once and reused by every onResume.
     */
    private PlaylistStore playlistStore;
    private Playlist playlist;
    /**
     * The adapter holds this very object, so it is refilled in place and never reassigned.
     */
    private ArrayList<Song> songs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list);

        playlist = (Playlist) getIntent().getSerializableExtra("item");
        playlistStore = new PlaylistStore(this);

        Toolbar toolbar = findViewById(R.id.toolbar_song_list);
        toolbar.setTitle(playlist.getName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        itemHelper = new ApiService(this, new ItemClickListener() {
            @Override
            public void onItemClick(int position, String str) {
                // One queue key per offline playlist, kept apart from the online "myplay" keys.
                String queueName = "offplay" + playlist.getId();
                // Marks the queue as offline, so its songs play from their files.
                AppState.isOnline = false;
                // Each resume reads the songs anew, so the queue is rebuilt whenever it is not
                // this list any more.
                if (!AppState.currentQueue.equals(queueName) || !AppState.playQueue.equals(songs)) {
                    // Copies the current order; songs.equals compares the songs in order, so a
                    // reordered or edited playlist also triggers a rebuild.
                    AppState.playQueue.clear();
                    AppState.playQueue.addAll(songs);
                    AppState.currentQueue = queueName;
                    AppState.queueChanged = true;
                }
                // The position indexes songs, which matches the queue just built or kept.
                AppState.playPosition = position;
                Intent intent = new Intent(SongByOFFPlaylistActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }
        });

        emptyView = findViewById(R.id.fl_empty);
        recyclerView = findViewById(R.id.rv_song_by_cat);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // Built over the still-empty list; rows appear only after onResume fills it.
        adapter = new OfflineSongsAdapter(this, songs, new PositionCallback() {
            @Override
            public void onPosition(int position) {
                itemHelper.handleItemClick(position, "");
            }

            @Override
            public void onEmpty() {
            }
        }, "playlist");
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The songs picked in SelectSongActivity show when this screen comes back.
        songs.clear();
        // Read afresh on every resume, so songs added elsewhere appear here.
        songs.addAll(playlistStore.getPlaylistSongs(playlist.getId()));
        adapter.notifyDataSetChanged();
        // Also hides the message again once a playlist that was empty gains songs.
        SongByOfflineActivity.showList(recyclerView, emptyView, songs.isEmpty());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu holds the add item handled below.
        getMenuInflater().inflate(R.menu.menu_off_playlist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.menu_add_songs) {
            Intent intent = new Intent(this, Add2OfflinePlaylistActivity.class);
            // The picker receives this playlist's id as its target.
            intent.putExtra("pid", playlist.getId());
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
