/*
 * Lists earlier downloads that still have a file named id + ".mp3" in the app's temp folder on
 * external storage. LoadFilesTask fills the shared songs list on a worker thread, then builds the
 * adapter on the main thread. A row tap reaches playbackController.handleItemClick, whose listener
 * loads songs into the shared AppState queue and starts PlayerService with action.ACTION_PLAY. The
 * search menu filters the adapter. While the fragment is started, sticky Album events from
 * AppEventBus redraw the rows.
 */
package prilelor.fragments;

import prilelor.adapters.OfflineSongsAdapter;
import prilelor.callback.ItemClickListener;
import prilelor.callback.PositionCallback;
import prilelor.dadyso.PlayerService;
import prilelor.dadyso.R;
import prilelor.items.Album;
import prilelor.items.Song;
import prilelor.utils.ApiService;
import prilelor.utils.AppEventBus;
import prilelor.utils.AppState;
import prilelor.utils.PlaylistStore;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadedSongsFragment extends Fragment {

    private RecyclerView recyclerView;
    private FrameLayout emptyView;
    private OfflineSongsAdapter adapter;
    /**
     * Built around the tap listener below; the adapter's PositionCallback passes row positions to
     * it through handleItemClick.
     */
    private ApiService playbackController;
    /**
     * One list shared by the worker thread that fills it, the adapter that shows it and the tap
     * listener that copies it into the play queue.
     */
    private ArrayList<Song> songs;
    private CircularProgressBar progressBar;
    /**
     * queueName is written to AppState.currentQueue, so a later tap can tell whether the shared
     * queue already belongs to this screen.
     */
    private String emptyMessage = "", queueName = "download";
    private PlaylistStore repository;
    private SearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainLayout = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        repository = new PlaylistStore(getActivity());

        playbackController = new ApiService(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String str) {
                // Downloads play from their files, set on every tap. The queue is rebuilt when it
                // holds other songs than this list, and only a rebuild sets queueChanged.
                AppState.isOnline = false;
                // List.equals compares size and elements in order. If the queue is "fav", a tap
                // here replaces it with songs; a second tap in this list skips the block.
                if (!AppState.currentQueue.equals(queueName) || !AppState.playQueue.equals(songs)) {
                    AppState.playQueue.clear();
                    AppState.playQueue.addAll(songs);
                    AppState.currentQueue = queueName;
                    AppState.queueChanged = true;
                }
                // Set after any rebuild, so the position indexes the queue as it now stands.
                AppState.playPosition = position;
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });

        // Read by updateEmptyView, which runs after the task, so it must be set before the task
        // starts.
        emptyMessage = getString(R.string.err_no_songs_found);

        songs = new ArrayList<>();

        progressBar = mainLayout.findViewById(R.id.pb_song_by_cat);
        emptyView = mainLayout.findViewById(R.id.fl_empty);
        recyclerView = mainLayout.findViewById(R.id.rv_song_by_cat);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // Started only after the views are found, because onPreExecute uses emptyView,
        // recyclerView and progressBar on the main thread.
        new LoadFilesTask().execute();
        setHasOptionsMenu(true);
        return mainLayout;
    }

    /**
     * Runs on the main thread after songs is filled; the adapter receives that same list, and
     * updateEmptyView then shows either the list or the empty layout.
     */
    private void initAdapter() {
        adapter = new OfflineSongsAdapter(getActivity(), songs, new PositionCallback() {
            @Override
            public void onEmpty() {
            }

            @Override
            public void onPosition(int pos) {
                playbackController.handleItemClick(pos, "");
            }
        }, "downloads");
        recyclerView.setAdapter(adapter);
        updateEmptyView();
    }

    /**
     * The String type parameters are not used: execute() passes no arguments and doInBackground
     * returns null.
     */
    class LoadFilesTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Cleared on the main thread before the worker adds to it, so a rerun of the task does
            // not keep the previous results.
            songs.clear();
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... uri) {

            loadDownloadedFiles();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // When getActivity() returns null, no adapter is built and the progress bar stays
            // visible.
            if (getActivity() != null) {
                initAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }

    }

    public void updateEmptyView() {

        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Removing the old child first keeps repeated calls from stacking copies of the empty
            // layout.
            emptyView.removeAllViews();

            View empty = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.layout_err_nodata, null);
            TextView tvEmptyMsg = empty.findViewById(R.id.tv_empty_msg);
            tvEmptyMsg.setText(emptyMessage);

            // No retry button is shown here, only the message.
            empty.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(empty);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already in the menu, so only menu_search's items remain.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();

        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String newText) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Only onQueryTextChange filters, and only after the adapter exists. onQueryTextSubmit
            // returns false.
            if (adapter != null && !searchView.isIconified()) {
                // Filter.filter runs asynchronously, so the filtered rows can appear after this
                // notifyDataSetChanged call.
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    // keeps the stored downloads whose id appears in a file name of the temp folder
    private void loadDownloadedFiles() {
        // Runs on the worker thread. An exception is printed and leaves songs with whatever was
        // added before it. A missing folder makes listFiles() return null, which leaves the list
        // empty. Example: temp holds 42.mp3 and notes.txt, and song 42 is stored, so one song
        // results. Songs come out in listFiles() order, which is not sorted.
        try {
            ArrayList<Song> repoSongs = repository.getDownloads();

            // The path is the external storage root, then the app_name string, then temp.
            File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) + File.separator + "temp");

            File[] fileArray = directory.listFiles();
            if (fileArray != null) {
                for (File eachFile : fileArray) {

                    for (int i = 0; i < repoSongs.size(); i++) {
                        // A file matches the song whose download it is, named id + ".mp3". Each
                        // file adds at most one song.
                        if (new File(eachFile.getAbsolutePath()).getName().equals(repoSongs.get(i).getId() + ".mp3")) {
                            Song song = repoSongs.get(i);
                            // The file path is set on the Song object the repository returned
                            // before that object goes into songs.
                            song.setFilePath(eachFile.getAbsolutePath());
                            songs.add(song);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The bus call comes after super here and before super in onStop(). The two mirror each
        // other.
        AppEventBus.getBus().register(this);
    }


    @Override
    public void onStop() {
        AppEventBus.getBus().unregister(this);
        super.onStop();
    }

    /**
     * Being sticky, an event posted while the fragment was stopped is still delivered when onStart
     * registers; removing it afterwards stops it from arriving again on the next start. The album
     * itself is not read; it only triggers a redraw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEqualizerChange(Album album) {
        // The event can arrive before LoadFilesTask has built the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        AppEventBus.getBus().removeStickyEvent(album);
    }

}
