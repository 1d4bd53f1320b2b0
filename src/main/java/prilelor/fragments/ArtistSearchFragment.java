/*
 * Runs an artist search and shows the results in a three-column grid, fetching more pages as the
 * user scrolls. Submitting a query resets the paging state, stores the encoded query in
 * AppState.searchQuery and calls loadArtists, which builds a "song_search" request for the current
 * page. The task callback calls onEmpty to show the progress bar while the list is empty, then
 * onResult, which appends each batch or records an error. showArtists creates the adapter or
 * refreshes it, and showEmptyState switches between the grid and a retry layout chosen by
 * errorMessage. Grid taps go through ApiService.handleItemClick to the listener that opens
 * AlbumDetailFragment.
 */
package prilelor.fragments;

import prilelor.dadyso.MainActivity;
import prilelor.dadyso.R;

import prilelor.adapters.CategoriesAdapter;
import prilelor.callback.ItemClickListener;
import prilelor.callback.ListCallback;
import prilelor.items.Artist;
import prilelor.task.ArtistListTask;
import prilelor.utils.ApiService;
import prilelor.utils.AppState;
import prilelor.utils.EndlessScrollListener;
import prilelor.utils.ItemClickTouchListener;

import android.content.Context;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Searches artists and lists them in a grid
 */
public class ArtistSearchFragment extends Fragment {

    /**
     * Page number sent with the next request. It starts at 1, goes up by one after each non-empty
     * batch and goes back to 1 on a new search, so after two non-empty batches it is 3.
     */
    private int page = 1;
    /**
     * noResults stops paging once a page comes back empty. isRefresh marks scroll appends so
     * showArtists keeps the current adapter. loading blocks a second page request until
     * onResult clears it.
     */
    private Boolean noResults = false, isRefresh = false, loading = false;
    /**
     * Checks the network, builds requests, shows error dialogs and passes grid taps on to the
     * ItemClickListener set in onCreateView.
     */
    private ApiService connectionHelper;
    /**
     * Backing list for the grid. The adapter is built over this same list, so addAll and clear
     * reach the screen once the adapter is notified.
     */
    private ArrayList<Artist> artists;
    private RecyclerView artistList;
    private CategoriesAdapter adapter;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    /**
     * Decides which error layout showEmptyState inflates. It is matched against string resources,
     * so it must hold one of the three error strings used there.
     */
    private String errorMessage;

    /**
     * Only a submit starts a search. Returning false on text change leaves typing to the
     * SearchView's default handling.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {

            if (connectionHelper.isNetworkAvailable()) {
                // A new search starts again at page 1. isRefresh false makes showArtists build a
                // fresh adapter, and noResults false turns scroll paging back on.
                page = 1;
                isRefresh = false;
                noResults = false;
                // Only spaces are encoded, so "daft punk" is sent as "daft%20punk". loadArtists
                // reads the query back from AppState rather than from this method.
                AppState.searchQuery = query.replace(" ", "%20");

                // Emptying the list first lets onEmpty hide the old grid and show the progress
                // bar.
                artists.clear();

                // The adapter stays null until the first non-empty batch arrives, so a search made
                // before that has nothing to notify.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                loadArtists();
            } else {
                // When offline, the previous results and paging state stay as they were.
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_categories, container, false);

        // This listener runs when the touch listener below calls handleItemClick. clickedPosition
        // indexes artists directly.
        connectionHelper = new ApiService(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int clickedPosition, String categories) {

                AlbumDetailFragment fragment = new AlbumDetailFragment();

                Bundle bundle = new Bundle();
                // The tapped Artist goes to the detail fragment as a Serializable under the "item"
                // key.
                bundle.putSerializable("item", artists.get(clickedPosition));
                fragment.setArguments(bundle);

                FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // This fragment is hidden rather than replaced, so its list and scroll position
                // are still there when the back stack entry is popped.
                ft.hide(ArtistSearchFragment.this);

                ft.add(R.id.fragment, fragment, getString(R.string.albums));
                ft.addToBackStack(getString(R.string.albums));
                ft.commit();

                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_artist));

        // A new list is created each time the view is created, so results from an earlier view are
        // not carried over.
        artists = new ArrayList<>();

        emptyContainer = view.findViewById(R.id.fl_empty);
        progressBar = view.findViewById(R.id.pb_cat);
        artistList = view.findViewById(R.id.rv_cat);

        // Three columns per row.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        artistList.setLayoutManager(layoutManager);
        artistList.setItemAnimator(new DefaultItemAnimator());
        artistList.setHasFixedSize(true);

        artistList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {

                // The scroll listener can fire again and again near the bottom; this flag allows
                // one page request until onResult resets it.
                if (!noResults && !loading) {
                    loading = true;
                    // A zero delay still posts the load to the main looper, so it runs after the
                    // current scroll callback returns instead of inside it.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Marks this load as an append, so showArtists notifies the existing
                            // adapter instead of replacing it.
                            isRefresh = true;
                            loadArtists();
                        }
                    }, 0);
                }
            }
        });

        artistList.addOnItemTouchListener(new ItemClickTouchListener(getActivity(), new ItemClickTouchListener.OnItemClickCallback() {
            @Override
            public void onItemClick(View childView, int position) {
                // Sends the touched position to ApiService, which calls the ItemClickListener
                // above. The category argument is empty.
                connectionHelper.handleItemClick(position, "");
            }
        }));

        // The first load uses whatever AppState.searchQuery already holds.
        loadArtists();

        setHasOptionsMenu(true);

        return view;
    }

    private void loadArtists() {

        // The offline branch clears loading so that a later scroll or the retry button can request
        // the page again.
        if (connectionHelper.isNetworkAvailable()) {

            ArtistListTask task = new ArtistListTask(new ListCallback() {
                @Override
                public void onResult(String req_result, String success, String result, ArrayList<Artist> data) {

                    // Results that arrive when getActivity() returns null are dropped without
                    // touching any view.
                    if (getActivity() != null) {

                        // Any req_result other than "1" is treated as a server error. A success of
                        // "-1" shows the unauthorized dialog with the server's message.
                        if (req_result.equals("1")) {

                            if (success.equals("-1")) {
                                // This branch leaves page, artists and noResults unchanged.
                                connectionHelper.showErrorDialog(getString(R.string.error_unauth_access), result);
                            } else {
                                if (data.size() != 0) {
                                    // page advances only on a non-empty batch, so a failed or
                                    // retried request asks for the same page again.
                                    page = page + 1;
                                    artists.addAll(data);
                                    showArtists();
                                } else {
                                    // An empty batch stops further scroll loads. If earlier pages
                                    // are already shown, showEmptyState keeps the grid visible and
                                    // shows no error.
                                    noResults = true;
                                    errorMessage = getString(R.string.err_no_artist_found);
                                    showEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }

                        // Every result that reaches an attached fragment, the dialog path
                        // included, hides the progress bar and clears loading.
                        progressBar.setVisibility(View.GONE);
                        loading = false;

                    }
                }

                @Override
                public void onEmpty() {

                    // The spinner replaces the grid only while the list is empty, meaning the
                    // first page or a new search. Scroll appends leave the grid in view.
                    if (artists.size() == 0) {
                        artists.clear();
                        emptyContainer.setVisibility(View.GONE);
                        artistList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, connectionHelper.buildRequest("song_search", page, "", "", AppState.searchQuery, "artist", "", "", "", "", "", "", "", "", "", "", "", null));

            // The request built above already carries the page, so execute takes no arguments.
            task.execute();

        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            loading = false;
            showEmptyState();
        }
    }

    private void showArtists() {

        // The first batch of a search gets a new adapter over artists. Later batches reuse it and
        // only call notifyDataSetChanged() on it.
        if (!isRefresh) {
            adapter = new CategoriesAdapter(getActivity(), artists);
            artistList.setAdapter(adapter);
            // The list is non-empty here, so this call shows the grid and hides the empty
            // container.
            showEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items that the activity or another fragment added, leaving only
        // the search menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        // The search item shows in the bar when there is room and expands into its action view
        // when tapped.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

    }

    /**
     * A non-empty list shows the grid. Otherwise the container's content is replaced by the error
     * layout that matches errorMessage, with its message text and a retry button.
     */
    public void showEmptyState() {

        if (artists.size() > 0) {

            artistList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);

        } else {

            artistList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);

            // Removing earlier children keeps repeated calls from stacking error views in the
            // container.
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = null;

            if (errorMessage.equals(getString(R.string.err_no_artist_found))) {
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
                    // A retry reuses the current page, query and flags.
                    loadArtists();
                }
            });

            emptyContainer.addView(emptyView);

        }
    }
}
