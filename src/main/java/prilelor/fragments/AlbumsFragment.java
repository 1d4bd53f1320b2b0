/*
 * Shows album search results for the query held in AppState.searchQuery as a two-column grid that
 * loads more results as the user scrolls. loadAlbums sends a request through ApiService with the
 * page counter. Its callback appends the results, advances the page, and either builds the adapter
 * or refreshes it. The fields loading, reloading and noMoreAlbums coordinate scrolling, repeated
 * loads and the end of results. updateViewState swaps between the grid and an error layout whose
 * retry button calls loadAlbums again, and submitting a new query resets the paging state and
 * starts over.
 */
package prilelor.fragments;

import prilelor.adapters.AlbumsAdapter;
import prilelor.dadyso.MainActivity;
import prilelor.dadyso.R;
import prilelor.dadyso.SongByCatActivity;
import prilelor.callback.ItemClickListener;
import prilelor.callback.SongsCallback;
import prilelor.items.Album;
import prilelor.task.AlbumListTask;
import prilelor.utils.ApiService;
import prilelor.utils.AppState;
import prilelor.utils.EndlessScrollListener;
import prilelor.utils.ItemClickTouchListener;
import prilelor.utils.ItemClickTouchListener.OnItemClickCallback;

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
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class AlbumsFragment extends Fragment {

    private RecyclerView albumsRecycler;
    private AlbumsAdapter albumsAdapter;
    private CircularProgressBar progressBar;
    private FrameLayout emptyLayout;
    private ArrayList<Album> albums;
    private String errorMessage;
    /**
     * Set once a page comes back empty; after that, scrolling to the end no longer requests more.
     */
    private Boolean noMoreAlbums = false;
    /**
     * Next page to request. It starts at 1 and advances only when a request returns at least one
     * album, so a failed or empty response leaves the same page to be requested again.
     */
    private int page = 1;
    /**
     * Stays false until the first load-more. While it is false, showAlbums builds a new adapter;
     * once it is true, showAlbums only refreshes the existing one.
     */
    private Boolean reloading = false;
    /**
     * True while a load-more request is pending, so repeated scroll callbacks do not start
     * overlapping requests.
     */
    private Boolean loading = false;
    private ApiService adsHelper;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_albums, container, false);
        // This listener, given to the ApiService, turns a position into the album's id and name
        // from albumsAdapter. It then opens SongByCatActivity with the type set to the albums
        // string.
        adsHelper = new ApiService(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                Intent songIntent = new Intent(getActivity(), SongByCatActivity.class);
                songIntent.putExtra("type", getString(R.string.albums));
                songIntent.putExtra("id", albumsAdapter.getAlbum(position).getId());
                songIntent.putExtra("name", albumsAdapter.getAlbum(position).getName());
                startActivity(songIntent);
            }
        });
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_albums));
        albums = new ArrayList<>();
        emptyLayout = rootView.findViewById(R.id.fl_empty);
        progressBar = rootView.findViewById(R.id.pb_albums);
        albumsRecycler = rootView.findViewById(R.id.rv_albums);
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 2);
        albumsRecycler.setLayoutManager(mGridLayoutManager);
        albumsRecycler.setItemAnimator(new DefaultItemAnimator());
        albumsRecycler.setHasFixedSize(true);


        // The listener's own page argument is ignored; requests use the fragment's page field
        // instead. Example: the first response has 10 albums, so page becomes 2. Scrolling to the
        // end sets loading and requests page 2, and if that page comes back empty, noMoreAlbums
        // stops further loads.
        albumsRecycler.addOnScrollListener(new EndlessScrollListener(mGridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!noMoreAlbums && !loading) {
                    loading = true;
                    // Posting with zero delay runs the load on a later pass of the current
                    // thread's message loop, rather than inside the scroll callback.
                    new Handler().postDelayed(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      // Marks this as a follow-up load so showAlbums
                                                      // refreshes the adapter instead of replacing it.
                                                      reloading = true;
                                                      loadAlbums();
                                                  }
                                              }
                            , 0);
                }
            }
        });

        albumsRecycler.addOnItemTouchListener(new ItemClickTouchListener(
                getActivity(), new OnItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // The tap is handed to the ApiService with an empty type string and the tapped
                // grid position.
                adsHelper.handleItemClick(position, "");
            }
        }));
        // The first load runs with reloading false, so its results create the adapter.
        loadAlbums();
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Checks the network first. Without it, the internet error layout is shown and loading is
     * released so a later scroll can try again. Otherwise an AlbumListTask runs a "song_search"
     * request with the current page, the shared query and "album", and reports back through the
     * callback.
     */
    private void loadAlbums() {
        if (adsHelper.isNetworkAvailable()) {
            AlbumListTask task = new AlbumListTask(new SongsCallback() {
                @Override
                public void onEmpty() {
                    // The spinner replaces the grid only while the list is still empty, so later
                    // pages keep the grid on screen.
                    if (albums.size() == 0) {
                        albums.clear();
                        emptyLayout.setVisibility(View.GONE);
                        albumsRecycler.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String status, String code, String message, ArrayList<Album> albumlist) {

                    // Results that arrive after the fragment has left its activity are dropped,
                    // since getString and the views need an attached activity.
                    if (getActivity() != null) {
                        // Status "1" means success; any other status shows the server error
                        // layout.
                        if (status.equals("1")) {
                            // Code "-1" shows a dialog with the server's message and leaves the
                            // list as it is.
                            if (code.equals("-1")) {
                                adsHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                            } else {
                                if (albumlist.size() != 0) {
                                    page++;
                                    albums.addAll(albumlist);
                                    showAlbums();
                                } else {
                                    // An empty page marks the end of results. On the first page,
                                    // the list is still empty, so this also leads to the no-albums
                                    // layout.
                                    noMoreAlbums = true;
                                    errorMessage = getString(R.string.err_no_albums_found);
                                    try {
                                        // albumsAdapter is still null when the very first page is
                                        // empty, so this call throws and the exception is caught
                                        // here.
                                        albumsAdapter.hideProgress();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    updateViewState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateViewState();
                        }
                        // Reached for every response while the activity is attached, so the
                        // spinner is hidden and load-more is re-enabled whatever the outcome.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, adsHelper.buildRequest("song_search", page, "", "", AppState.searchQuery, "album", "", "", "", "", "", "", "", "", "", "", "", null));
            task.execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            loading = false;
            updateViewState();
        }
    }

    /**
     * Show albums data.
     */
    private void showAlbums() {
        // The first result set for a query creates an adapter over albums and attaches it. Later
        // pages have already been appended to albums, so only the existing adapter is notified.
        if (!reloading) {
            albumsAdapter = new AlbumsAdapter(getActivity(), albums, true);
            albumsRecycler.setAdapter(albumsAdapter);
            updateViewState();
        } else {
            albumsAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Replaces any existing menu items with the search menu and wires its SearchView to
     * queryListener. The item shows in the action bar when there is room and collapses back to an
     * icon.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clear menu first.
        menu.clear();

        // Inflate fragment menu.
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(searchItem,
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setOnQueryTextListener(queryListener);

    }

    /**
     * Starts a fresh search on submit. Typing alone does nothing, since onQueryTextChange returns
     * false and leaves the SearchView's default handling.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            if (adsHelper.isNetworkAvailable()) {
                // page, reloading and noMoreAlbums are reset before loading, so the new query
                // starts at page 1 with a new adapter and pages on.
                page = 1;
                reloading = false;
                noMoreAlbums = false;
                // Only spaces are encoded: "blue sky" becomes "blue%20sky". The query is stored in
                // AppState, where any code that reads it sees the same search.
                AppState.searchQuery = query.replace(" ", "%20");
                // Clearing the list and notifying the old adapter empties the grid right away
                // while the new first page loads.
                albums.clear();
                if (albumsAdapter != null)
                    albumsAdapter.notifyDataSetChanged();
                loadAlbums();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            // Returning true marks the submit as handled by this listener.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    /**
     * With albums present, the grid is shown. Otherwise the empty frame is refilled with the
     * layout that matches errorMessage, chosen by comparing it against the same string resources
     * that loadAlbums assigns.
     */
    public void updateViewState() {
        if (albums.size() > 0) {
            albumsRecycler.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            albumsRecycler.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // Old error views are removed first so repeated calls do not stack layouts.
            emptyLayout.removeAllViews();

            LayoutInflater viewInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View empty_layout = null;

            if (errorMessage.equals(getString(R.string.err_no_albums_found))) {
                empty_layout = viewInflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                empty_layout = viewInflater.inflate(R.layout.layout_err_internet, null);

            } else if (errorMessage.equals(getString(R.string.err_server))) {
                empty_layout = viewInflater.inflate(R.layout.layout_err_server, null);
            }
            // Each error layout provides a message text and a retry button. Retry calls loadAlbums
            // with the current page and query.
            TextView msg = empty_layout.findViewById(R.id.tv_empty_msg);
            msg.setText(errorMessage);
            empty_layout.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAlbums();
                }
            });
            emptyLayout.addView(empty_layout);
        }

    }
}
