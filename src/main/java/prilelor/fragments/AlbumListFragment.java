/*
 * Shows the server's albums in a two-column grid and adds a page each time the grid is scrolled
 * near its end. onCreateView builds the views and then calls loadAlbums, which runs AlbumListTask
 * for the current page. The task's callback either appends to the shared albums list and refreshes
 * the grid through showAlbums, or records an error and lets updateViewState pick an empty-state
 * layout. The fields page, noMore, reloading and loading are shared between the scroll listener
 * and the task callback, and they decide whether and how the next page is fetched. The views and
 * the albums list must be set before the first loadAlbums, since its callbacks use them.
 */
package prilelor.fragments;

import prilelor.adapters.AlbumsAdapter;
import prilelor.callback.ItemClickListener;
import prilelor.callback.SongsCallback;
import prilelor.dadyso.R;
import prilelor.dadyso.SongByCatActivity;
import prilelor.items.Album;
import prilelor.task.AlbumListTask;
import prilelor.utils.ApiService;
import prilelor.utils.EndlessScrollListener;
import prilelor.utils.ItemClickTouchListener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import okhttp3.RequestBody;

import java.util.ArrayList;

/**
 * All albums of the server in a grid, a page at a time as it is scrolled. A tap opens the
 * album's songs. AlbumDetailFragment lists an artist's albums the same way.
 */
public class AlbumListFragment extends Fragment {

    /** Next page to request; it advances only after a page with entries. */
    private int page = 1;
    /**
     * noMore stops paging after an empty page, reloading makes later pages refresh the adapter,
     * loading blocks a second request while one runs.
     */
    private Boolean noMore = false, reloading = false, loading = false;
    /**
     * Built in onCreateView and used to check the network, build requests, show the unauthorized
     * dialog and take item taps.
     */
    protected ApiService adsHelper;
    private ArrayList<Album> albums;
    private RecyclerView albumsRecycler;
    private AlbumsAdapter albumsAdapter;
    private CircularProgressBar progressBar;
    private FrameLayout emptyLayout;
    /**
     * Set on every failure path before updateViewState runs; its text picks which empty layout is
     * inflated.
     */
    private String errorMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_albums, container, false);
        // The listener given to ApiService opens SongByCatActivity with the albums type and the
        // tapped album's id and name. It reads albumsAdapter, which is set only after the first
        // page with entries.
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
        albums = new ArrayList<>();
        emptyLayout = rootView.findViewById(R.id.fl_empty);
        progressBar = rootView.findViewById(R.id.pb_albums);
        albumsRecycler = rootView.findViewById(R.id.rv_albums);
        // Two columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        albumsRecycler.setLayoutManager(layoutManager);
        albumsRecycler.setItemAnimator(new DefaultItemAnimator());
        albumsRecycler.setHasFixedSize(true);

        albumsRecycler.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The page argument from the listener is not used; the request always takes the
                // fragment's own page field, which moves only on a non-empty result.
                if (!noMore && !loading) {
                    // Set before the post, so further scroll callbacks that arrive before the load
                    // finishes are ignored; each result path and the offline path clear it.
                    loading = true;
                    // Loads after the scroll callback returns rather than inside it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Once the first scroll load has run, reloading stays true for the
                            // life of the view, so showAlbums only refreshes the existing adapter.
                            reloading = true;
                            loadAlbums();
                        }
                    }, 0);
                }
            }
        });

        // Taps on grid items go to adsHelper with an empty type string.
        albumsRecycler.addOnItemTouchListener(new ItemClickTouchListener(getActivity(),
                new ItemClickTouchListener.OnItemClickCallback() {
                    @Override
                    public void onItemClick(View view, int position) {
                        adsHelper.handleItemClick(position, "");
                    }
                }));
        // The first load runs with reloading false, so a page with entries creates the adapter.
        loadAlbums();
        return rootView;
    }

    /**
     * The request for one page of albums.
     */
    protected RequestBody buildRequest(int page) {
        // Sends the action name album_list with the page number; because it is protected, a
        // subclass can change the request and keep this paging.
        return adsHelper.buildRequest("album_list", page);
    }

    private void loadAlbums() {
        // Offline, no task runs: the message is set and loading is cleared so a later scroll or
        // the retry button can try again, and the offline layout appears only if the list is
        // empty.
        if (adsHelper.isNetworkAvailable()) {
            // onEmpty shows the progress bar and onResult applies the page; buildRequest reads
            // page when the task is created, so the request is for the page current at that
            // moment.
            new AlbumListTask(new SongsCallback() {
                @Override
                public void onEmpty() {
                    // Only a load into an empty list hides the grid behind the progress bar.
                    if (albums.size() == 0) {
                        emptyLayout.setVisibility(View.GONE);
                        albumsRecycler.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String status, String code, String message, ArrayList<Album> albumList) {
                    // getString needs an attached fragment, so a result that arrives after the
                    // activity is gone is dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    if (status.equals("1")) {
                        // Code -1 shows the unauthorized-access dialog and leaves page and the
                        // list unchanged.
                        if (code.equals("-1")) {
                            adsHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                        } else if (albumList.size() != 0) {
                            // Example: page 1 returns 10 albums, so page becomes 2 and the grid
                            // shows 10 entries; the next scroll then asks for page 2.
                            page++;
                            albums.addAll(albumList);
                            showAlbums();
                        } else {
                            // An empty page ends paging; a grid already shown stays.
                            noMore = true;
                            errorMessage = getString(R.string.err_no_albums_found);
                            updateViewState();
                        }
                    } else {
                        // Any status other than 1 counts as a server error; if albums already
                        // holds entries, the grid stays and only the message is recorded.
                        errorMessage = getString(R.string.err_server);
                        updateViewState();
                    }
                    // Reached on every outcome of a task that ran, the unauthorized case included,
                    // so the spinner is hidden and the next load is allowed.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, buildRequest(page)).execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            loading = false;
            updateViewState();
        }
    }

    private void showAlbums() {
        // The first page gets the adapter; later pages are in the same list and only refresh it.
        if (!reloading) {
            // Later pages go through notifyDataSetChanged on this adapter, which was given the
            // same albums list.
            albumsAdapter = new AlbumsAdapter(getActivity(), albums, true);
            albumsRecycler.setAdapter(albumsAdapter);
            // albums is non-empty here, so this call shows the grid and hides the empty layout.
            updateViewState();
        } else {
            albumsAdapter.notifyDataSetChanged();
        }
    }

    private void updateViewState() {
        // The else branch runs only after errorMessage has been set, because showAlbums calls this
        // only once albums holds entries.
        if (albums.size() > 0) {
            albumsRecycler.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            albumsRecycler.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // Cleared first so that repeated failures or retries never stack more than one empty
            // view.
            emptyLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView;
            // Messages are matched by their text. The no-albums text picks the no-data layout, the
            // no-connection text picks the offline layout, and any other message, such as the
            // server error, picks the server layout.
            if (errorMessage.equals(getString(R.string.err_no_albums_found))) {
                emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyView = inflater.inflate(R.layout.layout_err_internet, null);
            } else {
                emptyView = inflater.inflate(R.layout.layout_err_server, null);
            }
            ((TextView) emptyView.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            // The button calls loadAlbums with the current flags, so if no page has loaded yet, a
            // successful retry still creates the adapter.
            emptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retries the same page.
                    loadAlbums();
                }
            });
            emptyLayout.addView(emptyView);
        }
    }
}
