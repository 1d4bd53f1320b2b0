/*
 * Shows the device songs of one album or artist and provides two static helpers used by other
 * screens. loadSongs turns a MediaStore query into Song objects; SelectSongActivity calls it with
 * no selection to get every device song. showList swaps a list for the no-songs message and is
 * also used by both playlist screens. Here, onCreate keeps type and id and starts SongLoadTask.
 * The task shows the progress bar, queries by album or artist id in the background, then fills
 * songs, sets the adapter and calls showList.
 */
package prilelor.dadyso;

import prilelor.adapters.OfflineSongsAdapter;
import prilelor.callback.ItemClickListener;
import prilelor.callback.PositionCallback;
import prilelor.items.Song;
import prilelor.utils.ApiService;
import prilelor.utils.AppState;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The device's songs of one album or artist (extras type = R.string.albums or R.string.artist, id,
 * name), read from MediaStore. A tap plays them from their files.
 */
public class SongByOfflineActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private FrameLayout emptyView;
    private CircularProgressBar progressBar;
    private ApiService itemHelper;
    private ArrayList<Song> songs = new ArrayList<>();
    private String type, id;

    /**
     * The device's songs matching the selection (all songs for null), each with its file as both
     * file path and URL, so it plays from whichever list it lands in. Numbers the device does not
     * know are "0".
     */
    static ArrayList<Song> loadSongs(Context context, String selection, String[] selectionArgs) {
        ArrayList<Song> songs = new ArrayList<>();
        // Column order matters: getString and getLong below read by index, 0 for _ID up to 5 for
        // DATA.
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA};
        // Rows come sorted by title; if the query returns null, an empty list is returned.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                selection, selectionArgs, MediaStore.Audio.Media.TITLE);
        if (cursor == null) {
            return songs;
        }
        while (cursor.moveToNext()) {
            // Duration is in milliseconds and integer division drops the remainder, so 215500 ms
            // becomes 215 s.
            long seconds = cursor.getLong(4) / 1000;
            String file = cursor.getString(5);
            // The duration text is minutes:seconds with Locale.US digits: 215 s gives 3:35, and
            // minutes are not capped, so 3725 s gives 62:05.
            Song song = new Song(cursor.getString(0), "0", cursor.getString(3), cursor.getString(2), file, null,
                    null, cursor.getString(1), String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60), "",
                    "0", "0", "0", "0");
            song.setFilePath(file);
            songs.add(song);
        }
        // The cursor is closed only after every row has been read.
        cursor.close();
        return songs;
    }

    /**
     * Shows the list, or the no-songs message in emptyView when empty is true.
     */
    static void showList(RecyclerView list, FrameLayout emptyView, boolean empty) {
        list.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        // Clears earlier messages so repeated calls never stack them.
        emptyView.removeAllViews();
        if (empty) {
            // Inflated against emptyView for its layout params but not attached, since addView
            // below attaches it.
            View emptyLayout = LayoutInflater.from(emptyView.getContext()).inflate(R.layout.layout_err_nodata, emptyView, false);
            ((TextView) emptyLayout.findViewById(R.id.tv_empty_msg)).setText(R.string.err_no_songs_found);
            // No retry: the songs come from the device.
            emptyLayout.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(emptyLayout);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list);

        // Both are kept in fields, because the background query and the queue key read them later.
        type = getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("id");

        Toolbar toolbar = findViewById(R.id.toolbar_song_list);
        toolbar.setTitle(getIntent().getStringExtra("name"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        itemHelper = new ApiService(this, new ItemClickListener() {
            @Override
            public void onItemClick(int position, String str) {
                // One queue per album or artist, played from the files.
                String queueName = "offline" + type + id;
                // Marks the queue as offline, so its songs play from their files.
                AppState.isOnline = false;
                // Only the key is compared, so tapping another song of the same album or artist
                // reuses the existing queue.
                if (!AppState.currentQueue.equals(queueName)) {
                    AppState.playQueue.clear();
                    AppState.playQueue.addAll(songs);
                    AppState.currentQueue = queueName;
                    AppState.queueChanged = true;
                }
                AppState.playPosition = position;
                Intent intent = new Intent(SongByOfflineActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }
        });

        progressBar = findViewById(R.id.pb_song_by_cat);
        emptyView = findViewById(R.id.fl_empty);
        recyclerView = findViewById(R.id.rv_song_by_cat);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        // Runs with no arguments; doInBackground reads type and id from the fields.
        new SongLoadTask().execute();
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
        protected void onPreExecute() {
            // Runs on the main thread before the query, so only the progress bar shows while
            // loading.
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<Song> doInBackground(String... params) {
            // Any type other than the albums string is treated as an artist and filtered by
            // ARTIST_ID.
            String column = type.equals(getString(R.string.albums))
                    ? MediaStore.Audio.Media.ALBUM_ID : MediaStore.Audio.Media.ARTIST_ID;
            // The id is bound to the "?" placeholder rather than written into the selection.
            return loadSongs(SongByOfflineActivity.this, column + " = ?", new String[]{id});
        }

        @Override
        protected void onPostExecute(ArrayList<Song> result) {
            // Back on the main thread; songs starts empty, so this is the whole list.
            songs.addAll(result);
            // The adapter is set only after loading, over the same songs list the tap listener
            // copies.
            recyclerView.setAdapter(new OfflineSongsAdapter(SongByOfflineActivity.this, songs, new PositionCallback() {
                @Override
                public void onPosition(int position) {
                    itemHelper.handleItemClick(position, "");
                }

                @Override
                public void onEmpty() {
                }
            }, "offline"));
            progressBar.setVisibility(View.GONE);
            // Decides between list and message only after the progress bar is hidden.
            showList(recyclerView, emptyView, songs.isEmpty());
        }
    }
}
