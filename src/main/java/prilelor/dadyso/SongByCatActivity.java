package prilelor.dadyso;

import prilelor.adapters.SongsAdapter;
import prilelor.callback.ItemClickListener;
import prilelor.callback.PositionCallback;
import prilelor.callback.SongsLoadedCallback;
import prilelor.items.Album;
import prilelor.items.Song;
import prilelor.task.SongsLoadTask;
import prilelor.utils.ApiService;
import prilelor.utils.AppEventBus;
import prilelor.utils.AppState;
import prilelor.utils.EndlessScrollListener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * The songs of an album, an artist, a category or a banner, named by the extras type (the string
 * of R.string.albums, artist, categories or banner), id and name. A banner brings its songs under
 * "songs" and sends no request; the others load a page at a time as the list is scrolled. A tap
 * plays the list from the tapped song.
 */
public class SongByCatActivity extends AppCompatActivity {

    protected String type, id, name;
    /** Owner key of the play queue when it holds this list. */
    private String queueKey;
    private int page = 1;
    private Boolean reachedEnd = false, loadingMore = false, loading = false;
    private ApiService apiService;
    private ArrayList<Song> songs;
    private SongsAdapter adapter;
    private RecyclerView songList;
    private CircularProgressBar progressBar;
    private FrameLayout emptyLayout;
    private String errorMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list);
        readExtras();
        queueKey = type + id;

        Toolbar toolbar = findViewById(R.id.toolbar_song_list);
        toolbar.setTitle(name);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        apiService = new ApiService(this, new ItemClickListener() {
            @Override
            public void onItemClick(int position, String kind) {
                AppState.isOnline = true;
                if (!AppState.currentQueue.equals(queueKey)) {
                    AppState.playQueue.clear();
                    AppState.playQueue.addAll(songs);
                    AppState.currentQueue = queueKey;
                    AppState.queueChanged = true;
                }
                AppState.playPosition = position;
                Intent intent = new Intent(SongByCatActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }
        });

        songs = new ArrayList<>();
        emptyLayout = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.pb_song_by_cat);
        songList = findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        songList.setLayoutManager(layoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        songList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!reachedEnd && !loading) {
                    loading = true;
                    // Loads after the scroll callback returns rather than inside it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingMore = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });

        if (type.equals(getString(R.string.banner))) {
            // The banner's songs are all there is, so nothing is requested or paged.
            reachedEnd = true;
            songs.addAll((ArrayList<Song>) getIntent().getSerializableExtra("songs"));
            errorMessage = getString(R.string.err_no_songs_found);
            showSongs();
        } else {
            loadSongs();
        }
    }

    /**
     * Reads type, id and name from the intent.
     */
    protected void readExtras() {
        type = getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
    }

    /**
     * The request for one page of this list's songs, by type.
     */
    protected RequestBody buildRequest(ApiService apiService, int page) {
        String method;
        if (type.equals(getString(R.string.albums))) {
            method = "album_songs";
        } else if (type.equals(getString(R.string.artist))) {
            method = "artist_songs";
        } else {
            method = "cat_songs";
        }
        return apiService.buildRequest(method, page, id);
    }

    private void loadSongs() {
        if (apiService.isNetworkAvailable()) {
            new SongsLoadTask(new SongsLoadedCallback() {
                @Override
                public void onEmpty() {
                    // The progress bar replaces the list only while nothing is listed yet.
                    if (songs.size() == 0) {
                        emptyLayout.setVisibility(View.GONE);
                        songList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String success, String auth, String message, ArrayList<Song> results) {
                    if (isFinishing()) {
                        return;
                    }
                    if (success.equals("1")) {
                        if (auth.equals("-1")) {
                            apiService.showErrorDialog(getString(R.string.error_unauth_access), message);
                        } else if (results.size() != 0) {
                            songs.addAll(results);
                            // A queue made of this list takes the pages added to it.
                            if (loadingMore && AppState.currentQueue.equals(queueKey)) {
                                AppState.playQueue.clear();
                                AppState.playQueue.addAll(songs);
                            }
                            page++;
                            showSongs();
                        } else {
                            // An empty page ends paging; the no-data layout shows only if
                            // nothing is listed.
                            reachedEnd = true;
                            errorMessage = getString(R.string.err_no_songs_found);
                            updateEmptyState();
                        }
                    } else {
                        errorMessage = getString(R.string.err_server);
                        updateEmptyState();
                    }
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, buildRequest(apiService, page)).execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            loading = false;
            updateEmptyState();
        }
    }

    private void showSongs() {
        // The first page gets the adapter; later pages are in the same list and only refresh it.
        if (!loadingMore) {
            adapter = new SongsAdapter(this, songs, new PositionCallback() {
                @Override
                public void onPosition(int position) {
                    apiService.handleItemClick(position, "");
                }

                @Override
                public void onEmpty() {

                }
            }, "online");
            songList.setAdapter(adapter);
            updateEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateEmptyState() {
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView;
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyView = inflater.inflate(R.layout.layout_err_internet, null);
            } else {
                emptyView = inflater.inflate(R.layout.layout_err_server, null);
            }
            ((TextView) emptyView.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            // After the last page (a banner has only one) there is nothing to try again.
            emptyView.findViewById(R.id.btn_empty_try).setVisibility(reachedEnd ? View.GONE : View.VISIBLE);
            emptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retries the same page.
                    loadSongs();
                }
            });
            emptyLayout.addView(emptyView);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppEventBus.getBus().register(this);
    }

    @Override
    protected void onStop() {
        AppEventBus.getBus().unregister(this);
        super.onStop();
    }

    /**
     * The player posts an Album on each change; the rows show which song plays.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPlayerChange(Album event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
