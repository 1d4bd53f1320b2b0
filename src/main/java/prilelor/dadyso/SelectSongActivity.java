/*
 * Loads songs on a background task into a checkable list, then copies the checked ones into an
 * offline playlist. onCreate keeps the target playlist id, switches the list to multiple choice
 * and starts SongLoadTask with the "type" and "play_id" extras. doInBackground picks the source.
 * onPostExecute appends the result to songs and builds one text row per song in the same order, so
 * a list position is also an index into songs. addCheckedSongs walks those positions and closes
 * the screen.
 */
package prilelor.dadyso;

import prilelor.items.Song;
import prilelor.utils.AppState;
import prilelor.utils.PlaylistStore;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

/**
 * A checkable list of songs from the source the extra "type" names: the device's songs
 * (R.string.songs), the recent device songs (R.string.recent) or the offline playlist "play_id"
 * (R.string.playlist). "Add" puts the checked ones into the offline playlist "pid".
 */
public class SelectSongActivity extends AppCompatActivity {

    private ListView listView;
    /**
     * Filled only by SongLoadTask.onPostExecute; row i of the list shows songs.get(i).
     */
    private ArrayList<Song> songs = new ArrayList<>();
    /**
     * The offline playlist that receives songs, from "pid"; a source playlist comes separately as
     * "play_id".
     */
    private String playlistId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_song);

        playlistId = getIntent().getStringExtra("pid");

        Toolbar toolbar = findViewById(R.id.toolbar_select_song);
        toolbar.setTitle(getString(R.string.add_songs));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = findViewById(R.id.lv_select_song);
        // Multiple choice lets each row toggle and makes getCheckedItemPositions return a map
        // instead of null.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        findViewById(R.id.button_select_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCheckedSongs();
            }
        });

        // play_id is read only when type is neither the songs string nor the recent string.
        new SongLoadTask().execute(getIntent().getStringExtra("type"), getIntent().getStringExtra("play_id"));
    }

    private void addCheckedSongs() {
        PlaylistStore playlistStore = new PlaylistStore(this);
        // Keys are list positions, and a position never checked reads as false.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        boolean added = false;
        for (int i = 0; i < songs.size(); i++) {
            // A song the playlist holds already is not added twice.
            if (checked.get(i) && playlistStore.addToPlaylist(playlistId, songs.get(i))) {
                added = true;
            }
        }
        // Pressing Add before loading finishes finds songs empty, so nothing is added and no toast
        // shows.
        if (added) {
            Toast.makeText(this, getString(R.string.song_added), Toast.LENGTH_SHORT).show();
        }
        // The screen closes whether or not anything was added.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class SongLoadTask extends AsyncTask<String, String, ArrayList<Song>> {

        @Override
        protected ArrayList<Song> doInBackground(String... params) {
            String type = params[0];
            // A null type matches neither string and falls through to the playlist branch.
            if (getString(R.string.songs).equals(type)) {
                // A null selection asks MediaStore for every device song.
                return SongByOfflineActivity.loadSongs(SelectSongActivity.this, null, null);
            }
            PlaylistStore playlistStore = new PlaylistStore(SelectSongActivity.this);
            if (getString(R.string.recent).equals(type)) {
                // Recent songs played from files, as the player records them.
                return playlistStore.loadRecentSongs(false, AppState.recentLimit);
            }
            return playlistStore.getPlaylistSongs(params[1]);
        }

        @Override
        protected void onPostExecute(ArrayList<Song> result) {
            // Appends rather than replaces, since songs starts empty and this runs once per load.
            songs.addAll(result);
            ArrayList<String> rows = new ArrayList<>();
            for (Song song : songs) {
                // Each row reads "title - artist", for example "Intro - Band".
                rows.add(song.getTitle() + " - " + song.getArtist());
            }
            listView.setAdapter(new ArrayAdapter<>(SelectSongActivity.this,
                    android.R.layout.simple_list_item_multiple_choice, rows));
            // The empty view takes the list's place while rows is empty.
            listView.setEmptyView(findViewById(R.id.tv_select_empty));
        }
    }
}
