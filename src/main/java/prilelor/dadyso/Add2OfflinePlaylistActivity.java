/*
 * Shows the stored playlists from PlaylistStore in a two-column grid, beside a local-songs card
 * and a recent card. Each of the three paths opens SelectSongActivity, forwarding the incoming
 * "pid" extra and a "type" extra that names the source; a playlist tap also adds "play_id". The
 * grid is loaded in onCreate and reloaded on every later onResume, so changes made while
 * SelectSongActivity was open show up on return. updateEmptyState runs after each load and
 * switches between the grid and an empty message.
 */
package prilelor.dadyso;

import prilelor.adapters.PlaylistAdapter;
import prilelor.callback.PositionCallback;
import prilelor.items.Playlist;
import prilelor.utils.PlaylistStore;
import prilelor.utils.ApiService;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Add2OfflinePlaylistActivity extends AppCompatActivity {

    Toolbar toolbar;
    ApiService uiHelper;
    PlaylistAdapter playlistAdapter;
    RecyclerView recyclerView;
    /**
     * This same list object is handed to PlaylistAdapter, and onResume refills it in place before
     * calling notifyDataSetChanged.
     */
    ArrayList<Playlist> playlists;
    PlaylistStore playlistStore;

    LinearLayout localCard, recentCard;
    FrameLayout emptyLayout;
    /**
     * Stays false until the first onResume, which comes right after onCreate has already loaded
     * the list, so that first reload is skipped.
     */
    Boolean resumed = false;
    /**
     * Overwritten in onCreate by getStringExtra, which yields null when the intent has no "pid"
     * extra.
     */
    String playlistId = "";

    private void updateEmptyState() {
        // Update the empty state
        if (playlists.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            // Show the empty screen
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            // Clearing first keeps repeated calls, such as one per resume, from stacking several
            // empty views.
            emptyLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView emptyMessage = emptyView.findViewById(R.id.tv_empty_msg);
            emptyMessage.setText(getString(R.string.err_no_playlist_found));
            // The retry button is hidden, so on this screen the list refreshes only through
            // onResume.
            emptyView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyLayout.addView(emptyView);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the base context so its font handling applies to views inflated by
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    // Method called on activity create
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_2_off_playlist);

        // Passed on unchanged as "pid" to every SelectSongActivity launch below.
        playlistId = getIntent().getStringExtra("pid");
        playlistStore = new PlaylistStore(this);

        uiHelper = new ApiService(this);
        uiHelper.setupWindow(getWindow());
        uiHelper.setupWindowInsets(getWindow());
        toolbar = findViewById(R.id.toolbar_add_2_offplay);
        toolbar.setTitle(getString(R.string.add_songs));
        setSupportActionBar(toolbar);
        // The up arrow arrives as android.R.id.home and is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Initialise the views
        playlists = new ArrayList<>();
        // Loaded with the same false argument that onResume uses when it reloads.
        playlists.addAll(playlistStore.loadPlaylists(false));
        emptyLayout = findViewById(R.id.fl_empty);
        localCard = findViewById(R.id.ll_local);
        recentCard = findViewById(R.id.ll_recent);
        recyclerView = findViewById(R.id.rv_add_2_offplay);
        // Two columns, so for example five playlists fill three rows.
        final GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        localCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the list activity
                Intent intent = new Intent(Add2OfflinePlaylistActivity.this, SelectSongActivity.class);
                intent.putExtra("pid", playlistId);
                intent.putExtra("type", getString(R.string.songs));
                startActivity(intent);
            }
        });
        recentCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the list activity
                Intent intent = new Intent(Add2OfflinePlaylistActivity.this, SelectSongActivity.class);
                intent.putExtra("pid", playlistId);
                intent.putExtra("type", getString(R.string.recent));
                startActivity(intent);
            }
        });
        playlistAdapter = new PlaylistAdapter(this, playlists, new PositionCallback() {
            @Override
            public void onPosition(int position) {
                // Open the list activity
                Intent intent = new Intent(Add2OfflinePlaylistActivity.this, SelectSongActivity.class);
                intent.putExtra("pid", playlistId);
                intent.putExtra("type", getString(R.string.playlist));
                // The position indexes the shared playlists list, so the clicked playlist's id
                // travels as "play_id" beside the forwarded pid.
                intent.putExtra("play_id", playlists.get(position).getId());
                startActivity(intent);
            }

            @Override
            public void onEmpty() {

            }
        }, false);
        recyclerView.setAdapter(playlistAdapter);

        // Update the empty state
        updateEmptyState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The up arrow behaves exactly like the back button.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // First call after onCreate: resumed is false, so it is only set to true. Each later
        // return, for example from SelectSongActivity, reloads the store and refreshes the grid
        // and empty state.
        if (resumed) {
            // Update the local list
            playlists.clear();
            playlists.addAll(playlistStore.loadPlaylists(false));
            playlistAdapter.notifyDataSetChanged();
            updateEmptyState();
        } else {
            resumed = true;
        }
        super.onResume();
    }
}
