/*
 * Loads pages of server playlists into a two-column grid with a loading footer, and filters what
 * is already loaded as the user types in the search box. Requests are of type "playlist" and never
 * carry the search text; the filter runs only through the adapter's getFilter. Endless scrolling
 * appends the next page until an empty batch sets reachedEnd, after which scrolling only hides the
 * footer. Tapping a playlist opens SongByServerPlaylistActivity with the chosen item.
 */
package prilelor.fragments;

import prilelor.dadyso.R;
import prilelor.dadyso.SongByServerPlaylistActivity;

import prilelor.adapters.PlaylistAdapter2;
import prilelor.callback.GenresCallback;
import prilelor.callback.ItemClickListener;
import prilelor.items.Genre;
import prilelor.task.PlaylistSearchTask;
import prilelor.utils.ApiService;
import prilelor.utils.EndlessScrollListener;
import prilelor.utils.ItemClickTouchListener;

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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Lists server playlists and filters them locally by the search text
 */
public class PlaylistSearchFragment extends Fragment {

    /**
     * Next page to request. It starts at 1 and goes up only after a non-empty batch, so a retry
     * asks for the same page.
     */
    private int page = 1;
    /**
     * reachedEnd stops scroll loads after an empty batch. isRefresh tells showPlaylists to notify
     * the current adapter instead of making a new one.
     */
    private Boolean reachedEnd = false, isRefresh = false;
    private ArrayList<Genre> playlists;
    private ApiService connectionHelper;
    private PlaylistAdapter2 adapter;
    private RecyclerView albumList;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    /**
     * Set in onCreateOptionsMenu. queryListener is attached there too, so this field is assigned
     * before the listener can run.
     */
    private SearchView searchView;
    private GridLayoutManager layoutManager;
    private String errorMessage;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {

            // The filter runs only when an adapter exists and the search view is expanded. Text
            // changes while it is collapsed are ignored.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }

            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit to the default handling, since filtering has already
            // happened while typing.
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v_main = inflater.inflate(R.layout.fragment_albums, container, false);

        connectionHelper = new ApiService(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int clickedPosition, String categories) {
                // Taps on the loading footer are ignored.
                if (adapter.isFooter(clickedPosition)) return;
                Intent albums = new Intent(getActivity(), SongByServerPlaylistActivity.class);
                albums.putExtra("type", getString(R.string.playlist));
                // The playlist comes from the adapter rather than from the playlists list, so it
                // follows the adapter's own position mapping.
                albums.putExtra("item", adapter.getItem(clickedPosition));
                startActivity(albums);
            }
        });

        playlists = new ArrayList<>();

        emptyContainer = v_main.findViewById(R.id.fl_empty);
        progressBar = v_main.findViewById(R.id.pb_albums);
        albumList = v_main.findViewById(R.id.rv_albums);

        layoutManager = new GridLayoutManager(getActivity(), 2);
        // The footer fills both columns and every playlist takes one. The lookup reads the adapter
        // field each time the layout asks.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the footer spans the whole row
                return (adapter.isFooter(position) ? layoutManager.getSpanCount() : 1);
            }
        });

        albumList.setLayoutManager(layoutManager);
        albumList.setItemAnimator(new DefaultItemAnimator());
        albumList.setHasFixedSize(true);

        albumList.addOnItemTouchListener(new ItemClickTouchListener(getActivity(), new ItemClickTouchListener.OnItemClickCallback() {
            @Override
            public void onItemClick(View childView, int position) {
                connectionHelper.handleItemClick(position, "");
            }
        }));

        albumList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {

                // Unlike the artist screen, there is no in-flight flag here; each call made before
                // reachedEnd posts another load.
                if (!reachedEnd) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isRefresh = true;
                            loadPlaylists();
                        }
                    }, 0);

                } else {
                    // After the last page, further scrolling only hides the footer and sends no
                    // request.
                    adapter.hideLoadingFooter();
                }
            }
        });

        loadPlaylists();

        setHasOptionsMenu(true);

        return v_main;
    }

    /**
     * The offline branch shows the no-connection layout only when no playlists are loaded;
     * otherwise the grid stays in view.
     */
    private void loadPlaylists() {

        if (connectionHelper.isNetworkAvailable()) {

            PlaylistSearchTask task = new PlaylistSearchTask(new GenresCallback() {
                @Override
                public void onResult(String req_result, String success, String result, ArrayList<Genre> data) {

                    if (getActivity() != null) {

                        if (req_result.equals("1")) {

                            if (success.equals("-1")) {
                                connectionHelper.showErrorDialog(getString(R.string.error_unauth_access), result);
                            } else {
                                if (data.size() != 0) {
                                    // Page advances by one for each batch that brings at least one
                                    // playlist.
                                    page = page + 1;
                                    playlists.addAll(data);
                                    showPlaylists();
                                } else {
                                    // If the very first page is empty, adapter is still null. The
                                    // exception from hideLoadingFooter is then caught and logged,
                                    // and the no-playlists layout is shown.
                                    reachedEnd = true;
                                    errorMessage = getString(R.string.err_no_playlist_found);
                                    try {
                                        adapter.hideLoadingFooter();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    showEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }

                        // Every result that reaches an attached fragment hides the progress bar,
                        // whichever branch ran.
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onEmpty() {

                    // The spinner replaces the grid only before anything is loaded, so appended
                    // pages keep the grid visible.
                    if (playlists.size() == 0) {
                        playlists.clear();
                        emptyContainer.setVisibility(View.GONE);
                        albumList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                }
            }, connectionHelper.buildRequest("playlist", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));

            // The page is also passed as a string argument to execute.
            task.execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
        }
    }

    private void showPlaylists() {

        // The first batch gets a new adapter over playlists. Later scroll batches reuse it and
        // only call notifyDataSetChanged() on it.
        if (!isRefresh) {
            // The adapter is built over the playlists list, so later addAll calls reach it through
            // notifyDataSetChanged.
            adapter = new PlaylistAdapter2(getActivity(), playlists);
            albumList.setAdapter(adapter);
            showEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first replaces any items that others have added with this fragment's search
        // menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * With playlists loaded this only shows the grid. Otherwise it inflates the error layout that
     * matches errorMessage, using getContext for the inflater, and wires its retry button.
     */
    public void showEmptyState() {

        if (playlists.size() > 0) {

            albumList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);

        } else {

            albumList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);

            // Old error views are removed so that repeated calls show a single layout.
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = null;

            if (errorMessage.equals(getString(R.string.err_no_playlist_found))) {
                emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyView = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView textViewMessage = emptyView.findViewById(R.id.tv_empty_msg);
            textViewMessage.setText(errorMessage);

            emptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A retry requests the current page with the same flags; reachedEnd is not
                    // reset.
                    loadPlaylists();
                }
            });

            emptyContainer.addView(emptyView);

        }
    }
}
