/*
 * Shows the server's artists in a three-column grid and appends a page each time the grid is
 * scrolled near its end. load checks the network and calls requestPage, whose task reports back
 * through showLoading and showPage. showPage appends results to artists and creates or refreshes
 * the adapter, while showEmptyState inflates an error layout when the list is empty. openItem,
 * requestPage, noDataMessage, showLoading and showPage are protected, so a subclass can swap the
 * tap action, the request and the no-data text and keep this paging. The page, noMore, isRefresh
 * and loading fields carry the paging state between scroll events and results.
 */
package prilelor.fragments;

import prilelor.adapters.CategoriesAdapter;
import prilelor.callback.ItemClickListener;
import prilelor.callback.ListCallback;
import prilelor.dadyso.MainActivity;
import prilelor.dadyso.R;
import prilelor.items.Artist;
import prilelor.task.ArtistListTask;
import prilelor.utils.ApiService;
import prilelor.utils.EndlessScrollListener;
import prilelor.utils.ItemClickTouchListener;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * All artists of the server in a grid, a page at a time as it is scrolled. A tap opens the
 * artist's albums over this screen. CategoriesFragment lists categories the same way.
 */
public class ArtistListFragment extends Fragment {

    /** Next page to request; it advances only after a page with entries. */
    private int page = 1;
    /**
     * noMore stops paging after an empty page, isRefresh makes later pages refresh the adapter,
     * loading blocks a second request while one runs.
     */
    private Boolean noMore = false, isRefresh = false, loading = false;
    /**
     * Used for network checks, requests, the unauthorized dialog and taps; it is protected so that
     * a subclass's requestPage can build its request with it.
     */
    protected ApiService connectionHelper;
    /**
     * Holds every page loaded so far, in order; tap positions index into it, and a subclass reads
     * it in openItem.
     */
    protected ArrayList<Artist> artists;
    private RecyclerView artistList;
    private CategoriesAdapter adapter;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    private String errorMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);

        // The listener given to ApiService calls openItem, so a subclass that overrides openItem
        // changes the tap action without touching this setup.
        connectionHelper = new ApiService(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                openItem(position);
            }
        });

        artists = new ArrayList<>();
        emptyContainer = view.findViewById(R.id.fl_empty);
        progressBar = view.findViewById(R.id.pb_cat);
        artistList = view.findViewById(R.id.rv_cat);

        // Three columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        artistList.setLayoutManager(layoutManager);
        artistList.setItemAnimator(new DefaultItemAnimator());
        artistList.setHasFixedSize(true);

        artistList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                // currentPage from the listener is not used; load requests the fragment's own page
                // field.
                if (!noMore && !loading) {
                    // Set before posting, so more scroll callbacks during the load are ignored
                    // until showPage or the offline path clears it.
                    loading = true;
                    // Loads after the scroll callback returns rather than inside it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // isRefresh is never reset in this class, so every result after the
                            // first scroll load refreshes the existing adapter.
                            isRefresh = true;
                            load();
                        }
                    }, 0);
                }
            }
        });

        artistList.addOnItemTouchListener(new ItemClickTouchListener(getActivity(),
                new ItemClickTouchListener.OnItemClickCallback() {
                    @Override
                    public void onItemClick(View childView, int position) {
                        connectionHelper.handleItemClick(position, "");
                    }
                }));

        // The first load runs with isRefresh false, so its first page with entries creates the
        // adapter.
        load();
        return view;
    }

    /**
     * Opens the albums of the artist at position over this screen.
     */
    protected void openItem(int position) {
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        Bundle bundle = new Bundle();
        // The tapped Artist goes under the key item; position must fall within artists.
        bundle.putSerializable("item", artists.get(position));
        fragment.setArguments(bundle);

        // This fragment is hidden rather than removed, so its loaded list and page stay. The
        // back-stack entry under the albums tag lets Back remove the new fragment.
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.hide(this);
        transaction.add(R.id.fragment, fragment, getString(R.string.albums));
        transaction.addToBackStack(getString(R.string.albums));
        transaction.commit();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
    }

    /**
     * Starts the task for the page; it reports to showLoading and showPage.
     */
    protected void requestPage(int page) {
        // The callback maps the task's onEmpty and onResult to showLoading and showPage; the
        // request carries the action artist_list and the page.
        new ArtistListTask(new ListCallback() {
            @Override
            public void onEmpty() {
                showLoading();
            }

            @Override
            public void onResult(String success, String auth, String message, ArrayList<Artist> results) {
                showPage(success, auth, message, results);
            }
        }, connectionHelper.buildRequest("artist_list", page)).execute();
    }

    /**
     * The message of the no-data layout.
     */
    protected String noDataMessage() {
        // showEmptyState compares errorMessage with this same text, so whatever a subclass returns
        // here still selects the no-data layout.
        return getString(R.string.err_no_artist_found);
    }

    private void load() {
        // Offline, no request is made; loading is cleared so a later scroll or the retry button
        // can try again.
        if (connectionHelper.isNetworkAvailable()) {
            requestPage(page);
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            loading = false;
            showEmptyState();
        }
    }

    protected void showLoading() {
        // Only a load into an empty list hides the grid behind the progress bar.
        if (artists.size() == 0) {
            emptyContainer.setVisibility(View.GONE);
            artistList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes a wildcard list so a subclass can pass lists of an Artist subtype; their entries are
     * added to artists.
     */
    protected void showPage(String success, String auth, String message, ArrayList<? extends Artist> results) {
        // getString needs an attached fragment, so a result that arrives after the activity is
        // gone is dropped.
        if (getActivity() == null) {
            return;
        }
        if (success.equals("1")) {
            // Auth -1 shows the unauthorized-access dialog and leaves page and the list as they
            // were.
            if (auth.equals("-1")) {
                connectionHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
            } else if (results.size() != 0) {
                // Example: page 1 brings 12 artists, so page becomes 2 and the next scroll
                // requests page 2.
                page++;
                artists.addAll(results);
                // Only the first page with entries creates the adapter and shows the grid; later
                // pages land in the same artists list, which the adapter was given, and just
                // refresh it.
                if (!isRefresh) {
                    adapter = new CategoriesAdapter(getActivity(), artists);
                    artistList.setAdapter(adapter);
                    showEmptyState();
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // An empty page ends paging; a grid already shown stays.
                noMore = true;
                errorMessage = noDataMessage();
                showEmptyState();
            }
        } else {
            // Any success value other than 1 is a server error; if artists already has entries,
            // the grid stays as it is.
            errorMessage = getString(R.string.err_server);
            showEmptyState();
        }
        // Every result clears the spinner and loading, the unauthorized case included.
        progressBar.setVisibility(View.GONE);
        loading = false;
    }

    private void showEmptyState() {
        // The else branch only follows a path that set errorMessage, since the adapter path calls
        // this only after artists gained entries.
        if (artists.size() > 0) {
            artistList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            artistList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Cleared first so retries never stack empty views.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView;
            // Matched by text: the no-data text picks the no-data layout, the offline text picks
            // the internet layout, and anything else picks the server layout.
            if (errorMessage.equals(noDataMessage())) {
                emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyView = inflater.inflate(R.layout.layout_err_internet, null);
            } else {
                emptyView = inflater.inflate(R.layout.layout_err_server, null);
            }
            ((TextView) emptyView.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            // The retry calls load with the current page, which is still the one that failed.
            emptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retries the same page.
                    load();
                }
            });
            emptyContainer.addView(emptyView);
        }
    }
}
