package prilelor.fragments;

import prilelor.adapters.SongsAdapter;
import prilelor.callback.ItemClickListener;
import prilelor.callback.PositionCallback;
import prilelor.callback.SongsLoadedCallback;
import prilelor.dadyso.PlayerService;
import prilelor.dadyso.R;
import prilelor.items.Album;
import prilelor.items.Playlist;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists songs one page at a time and adds the next page when the list is scrolled near its end.
 * Tapping a song makes the shown songs the player queue.
 */
public class SongListFragment extends Fragment {

    // Variables
    protected String category = "all";
    /**
     * Next page to request. It starts at 1 and rises by one only after a page that returns at
     * least one song.
     */
    private int page = 1;
    /**
     * reachedEnd stops page requests after an empty page. loading keeps a second request from
     * starting while one is running. loadingMore makes results append instead of building the
     * adapter afresh.
     */
    private Boolean reachedEnd = false, loadingMore = false, loading = false;
    private FrameLayout emptyLayout;
    private String errorMessage;
    private ApiService apiService;
    /**
     * Shared with the adapter. While a next page loads, its last entry is a null placeholder for
     * the loading row.
     */
    private ArrayList<Song> songs;
    private RecyclerView songList;
    private CircularProgressBar progressBar;
    private SongsAdapter adapter;

    // Method to load the songs
    private void loadSongs() {
        // Check internet connectivity
        if (apiService.isNetworkAvailable()) {
            // Execute the task
            new SongsLoadTask(new SongsLoadedCallback() {
                // When appending, this drops the null placeholder so results follow the real
                // songs. With an empty list it shows only the progress bar.
                @Override
                public void onEmpty() {
                    // Drop the loading item added for the next page
                    if (loadingMore) {
                        // Assumes the placeholder from onLoadMore is the last element whenever
                        // loadingMore is true.
                        songs.remove(songs.size() - 1);
                        adapter.notifyItemRemoved(songs.size());
                    }

                    // Show the progress while the first page loads
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyLayout.setVisibility(View.GONE);
                        songList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                // Status codes are compared as strings: success "1" means a usable response and
                // auth "-1" an unauthenticated user. Nothing here runs when getActivity() returns null.
                @Override
                public void onResult(String success, String auth, String message, ArrayList<Song> results) {
                    // Check context
                    if (getActivity() != null) {
                        // Check result response
                        if (success.equals("1")) {
                            // Check unauthenticated user
                            if (auth.equals("-1")) {
                                // Show a message
                                apiService.showErrorDialog(getString(R.string.error_unauth_access), message);
                            } else {
                                // Check results size
                                if (results.size() != 0) {
                                    // Add the result songs to main list
                                    songs.addAll(results);

                                    // Check the queue category
                                    if (loadingMore && AppState.currentQueue.equals(category)) {
                                        // Reset the queue
                                        AppState.playQueue.clear();

                                        // Add the new and old results
                                        AppState.playQueue.addAll(songs);

                                        // Notify about new queue
                                        try {
                                            // An empty Playlist is posted as the signal that the
                                            // queue was rebuilt. That happens only when appending
                                            // to the category already playing, so playback can
                                            // reach the new songs. Exceptions are printed, so the
                                            // page count and adapter still update.
                                            AppEventBus.getBus().post(new Playlist("", "", null));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Increase the page number
                                    page = page + 1;

                                    // Refresh adapter
                                    refreshAdapter();
                                } else {
                                    // An empty page ends paging. The no-data layout shows only if
                                    // no songs are listed yet.
                                    reachedEnd = true;
                                    errorMessage = getString(R.string.err_no_songs_found);
                                    updateEmptyState();
                                }
                            }
                        } else {
                            // Any success value other than "1" selects the server-error layout.
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }

                        // Hide the loading
                        progressBar.setVisibility(View.GONE);

                        // Free the loading more lock
                        loading = false;
                    }
                }
            }, buildRequest(apiService, page)).execute();
        } else {
            // No request is sent while offline, so the loading item goes and the lock is freed
            // here. The internet layout's retry button calls loadSongs again.
            if (loadingMore) {
                songs.remove(songs.size() - 1);
                adapter.notifyItemRemoved(songs.size());
            }
            errorMessage = getString(R.string.err_internet_not_conn);
            loading = false;
            updateEmptyState();
        }
    }

    /**
     * The request for one page of this list's songs.
     */
    protected RequestBody buildRequest(ApiService apiService, int page) {
        return apiService.buildRequest(
                "all_songs", page, "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", null);
    }

    // Method to refresh the adapter
    private void refreshAdapter() {
        // Update the whole list
        if (!loadingMore) {
            // Create an adapter
            adapter = new SongsAdapter(getActivity(), songs, new PositionCallback() {
                // The adapter is built only for the first page. Later pages reuse it with
                // adapter.notifyDataSetChanged(), since it holds this same songs list.
                @Override
                public void onPosition(int position) {
                    apiService.handleItemClick(position, "");
                }

                @Override
                public void onEmpty() {

                }
            }, "online");

            // Add the adapter
            songList.setAdapter(adapter);

            // Update the empty state
            updateEmptyState();
        } else {
            // Just refresh the list
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * onQueryTextSubmit stores the query with spaces encoded, e.g. "old song" becomes "old%20song".
     * It then adds SearchResultFragment under the search tag and back-stack name, so going back
     * returns here.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            AppState.searchQuery = s.replace(" ", "%20");
            Fragment fragment2 = new SearchResultFragment();

            // Hide the current fragment and add the search results on top
            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.hide(SongListFragment.this);
            transaction.add(R.id.fragment, fragment2, getString(R.string.search));
            transaction.addToBackStack(getString(R.string.search));
            transaction.commit();
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            return true;
        }
    };

    /**
     * Sets up the list and paging, then requests page 1 at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Getting the view element
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        // Init the helper
        apiService = new ApiService(getActivity(), new ItemClickListener() {
            // The queue is replaced only when another category owns it. Within this category the
            // existing queue is reused, which onResult keeps in step, and only the position
            // changes.
            @Override
            public void onItemClick(int position, String id) {
                // The queue plays online
                AppState.isOnline = true;

                // Replace the queue if it belongs to another category
                if (!AppState.currentQueue.equals(category)) {
                    // Clear the queue
                    AppState.playQueue.clear();

                    // Add the items
                    AppState.playQueue.addAll(songs);

                    // Set the category
                    AppState.currentQueue = category;

                    // Set the queue changed
                    AppState.queueChanged = true;
                }

                // Set the current song index
                AppState.playPosition = position;

                // Start the player service
                Intent intent = new Intent(getActivity(), PlayerService.class);
                // AppState is written before the service is started.
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });

        // Initialise the views
        songs = new ArrayList<>();
        emptyLayout = view.findViewById(R.id.fl_empty);
        progressBar = view.findViewById(R.id.pb_song_by_cat);
        songList = view.findViewById(R.id.rv_song_by_cat);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(mLayoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        // The listener's own page argument is ignored; this fragment counts pages in its page
        // field.
        songList.addOnScrollListener(new EndlessScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Check if we reached the end
                if (!reachedEnd) {
                    // Check if the data is loading
                    if (!loading) {
                        // Set before the placeholder is added, so repeated scroll events during
                        // one fetch add no further placeholders.
                        loading = true;

                        // Add a null song for the loading item
                        songs.add(null);
                        adapter.notifyItemInserted(songs.size() - 1);

                        // Load the next page on the next message loop pass
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Nothing in this class sets loadingMore back to false. Every load
                                // after the first scroll therefore takes the append path,
                                // including retries.
                                loadingMore = true;

                                // Load the songs
                                loadSongs();
                            }
                        }, 0);
                    }
                }
            }
        });
        // songs is still empty here, so onEmpty shows the progress bar.
        loadSongs();

        // Notify about the fragment options menu
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears existing items so only the search menu remains.
        menu.clear();
        // Inflate the menu
        inflater.inflate(R.menu.menu_search, menu);

        final MenuItem extraItem = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(extraItem,
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SearchView mSearchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        mSearchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public void onStart() {
        // Registration in onStart() is paired with unregistration in onStop(), before super.onStop().
        super.onStart();
        // Subscribe to events
        AppEventBus.getBus().register(this);
    }

    @Override
    public void onStop() {
        // Unsubscribe
        AppEventBus.getBus().unregister(this);
        super.onStop();
    }

    // Method to update the current state
    public void updateEmptyState() {
        // Update the empty state
        if (songs.size() > 0) {
            // With songs listed, errorMessage is not read, so it may still be null here.
            songList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);

            // Show the empty screen
            emptyLayout.setVisibility(View.VISIBLE);
            // Removes the previous error view so retries don't stack them.
            emptyLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // errorMessage must equal one of the three messages set in loadSongs. Any other value
            // inflates no layout.
            View emptyView = null;
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyView = inflater.inflate(R.layout.layout_err_server, null);
            }
            TextView emptyMessage = emptyView.findViewById(R.id.tv_empty_msg);
            emptyMessage.setText(errorMessage);
            emptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retries with the current page and flags unchanged.
                    loadSongs();
                }
            });
            emptyLayout.addView(emptyView);
        }
    }

    /**
     * Sticky and delivered on the main thread, so a sticky Album posted before registration also
     * arrives once this registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEqualizerChange(Album event) {
        // Refresh the adapter, once the first page has built it
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        AppEventBus.getBus().removeStickyEvent(event);
    }
}
