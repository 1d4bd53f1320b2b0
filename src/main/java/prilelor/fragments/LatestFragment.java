/*
 * Shows the server's latest songs as a paged, searchable list and starts playback in PlayerService
 * when one is tapped. loadLatest sends a "latest" request for the current page through
 * SongsLoadTask. Each non-empty page is appended to songs and advances page, an empty page sets
 * endReached, and failures choose one of three empty-state layouts, each with a retry button.
 * EndlessScrollListener asks for further pages, and the loading flag stops scrolling from starting
 * a second request while one it started is pending. If the global play queue came from this list,
 * each new page rebuilds AppState.playQueue and posts a Playlist event on AppEventBus.
 */
package prilelor.fragments;

import prilelor.callback.ItemClickListener;
import prilelor.callback.PositionCallback;
import prilelor.callback.SongsLoadedCallback;
import prilelor.adapters.SongsAdapter;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LatestFragment extends Fragment {

    private SearchView searchView;
    private ApiService itemHelper;
    private RecyclerView recyclerView;
    private SongsAdapter adapter;
    /**
     * Every loaded page accumulates here; both the adapter and, on a tap, the play queue are built
     * from this list.
     */
    private ArrayList<Song> songs;
    private CircularProgressBar progressBar;
    private FrameLayout emptyView;
    /**
     * Holds one of three string resources (no songs, no internet, server error); updateEmptyState
     * compares it against them to choose a layout.
     */
    private String errorMessage;

    /**
     * This key identifies this list in AppState.currentQueue. A tap rebuilds the play queue only
     * when the current queue came from a different list.
     */
    private String sortKey = "lat";

    /**
     * Next page to request, starting at 1; it rises only after a page returns songs, so a failed
     * or empty request asks for the same page again on retry.
     */
    private int page = 1;
    /**
     * Set when a page comes back empty; after that, scrolling requests no more pages.
     */
    private Boolean endReached = false;
    /**
     * Set by the first scroll-triggered load and never reset in this class, so from then on
     * setupAdapter only notifies the existing adapter instead of building a new one.
     */
    private Boolean refreshing = false;
    /**
     * True from a scroll trigger until onResult finishes or the network check fails, which blocks
     * repeated onLoadMore calls in between.
     */
    private Boolean loading = false;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_latest, container, false);

        setHasOptionsMenu(true);

        itemHelper = new ApiService(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                // Marks playback as online before the queue and start position are prepared for
                // PlayerService.
                AppState.isOnline = true;
                if (!AppState.currentQueue.equals(sortKey)) {
                    AppState.playQueue.clear();
                    AppState.playQueue.addAll(songs);
                    AppState.currentQueue = sortKey;
                    // queueChanged is raised only when the queue contents were replaced; a repeat
                    // tap in this list changes only playPosition.
                    AppState.queueChanged = true;
                }
                AppState.playPosition = position;
                // PlayerService receives this action and reads the start position from
                // AppState.playPosition.
                Intent svc = new Intent(getActivity(), PlayerService.class);
                svc.setAction("action.ACTION_PLAY");
                getActivity().startService(svc);
            }
        });

        songs = new ArrayList<>();
        // A new view starts again from the first page.
        page = 1;
        refreshing = false;
        endReached = false;

        progressBar = rootView.findViewById(R.id.pb_latest);
        recyclerView = rootView.findViewById(R.id.rv_latest);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        emptyView = rootView.findViewById(R.id.fl_empty);

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Requests use the field page, not the listener's page argument.
                if (!endReached && !loading) {
                    loading = true;

                    // The load is posted to a Handler on the main thread instead of running inside
                    // the scroll callback; loading is already true, so scroll events during that
                    // gap are ignored.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshing = true;
                            loadLatest();
                        }
                    }, 0);
                }
            }
        });

        // The first page loads as soon as the view exists, with refreshing false, so setupAdapter
        // builds a new adapter for it.
        loadLatest();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registering in onStart and unregistering in onStop limits event delivery, including the
        // sticky Album event, to the time the fragment is started.
        AppEventBus.getBus().register(this);
    }

    @Override
    public void onStop() {
        AppEventBus.getBus().unregister(this);
        super.onStop();
    }

    private void loadLatest() {
        // Without a network no request is sent, and loading is reset so a later scroll can try
        // again.
        if (this.itemHelper.isNetworkAvailable()) {
            new SongsLoadTask(new SongsLoadedCallback() {
                @Override
                public void onResult(String result, String error_code, String message, ArrayList<Song> songs_list) {
                    // All view updates in this callback are skipped when getActivity() returns
                    // null.
                    if (getActivity() != null) {
                        // result "1" is the success case; error_code "-1" shows the
                        // unauthorized-access dialog and leaves songs and page unchanged.
                        if (result.equals("1")) {
                            if (error_code.equals("-1")) {
                                itemHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                            } else {
                                if (songs_list.size() != 0) {
                                    songs.addAll(songs_list);

                                    // While refreshing, a play queue built from this list is
                                    // rebuilt from songs. Example: with 20 songs queued and a
                                    // 10-song page arriving, playQueue becomes all 30 and a
                                    // Playlist event with empty fields is posted.
                                    if (refreshing) {
                                        if (AppState.currentQueue.equals(sortKey)) {
                                            AppState.playQueue.clear();
                                            AppState.playQueue.addAll(songs);

                                            try {
                                                AppEventBus.getBus().post(new Playlist("", "", null));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    page++;

                                    setupAdapter();
                                } else {
                                    // An empty page ends paging; if songs are already shown,
                                    // updateEmptyState keeps the list visible, so the no-songs
                                    // layout appears only when the first page is empty.
                                    endReached = true;
                                    errorMessage = getString(R.string.err_no_songs_found);

                                    updateEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);

                            updateEmptyState();
                        }

                        // Reached on every branch once the activity exists, so the spinner is
                        // hidden and the next scroll load is allowed.
                        progressBar.setVisibility(View.GONE);

                        loading = false;
                    }
                }

                @Override
                public void onEmpty() {
                    // The spinner is shown only when nothing has been loaded yet; later pages load
                    // without hiding the list.
                    if (songs.size() == 0) {
                        songs.clear();

                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, this.itemHelper.buildRequest("latest", this.page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            loading = false;

            updateEmptyState();
        }
    }

    /**
     * Sticky subscriber on the main thread: any Album event redraws the list and is then removed,
     * so the next registration does not deliver it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEqualizerChange(Album event) {
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppEventBus.getBus().removeStickyEvent(event);
    }

    /**
     * Callers set errorMessage to one of the three strings before calling with an empty list; that
     * string picks the no-data, internet or server layout and becomes its text.
     */
    public void updateEmptyState() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rootView = null;
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                rootView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                rootView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                rootView = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView txtEmpty = rootView.findViewById(R.id.tv_empty_msg);
            txtEmpty.setText(errorMessage);

            View btnEmptyTry = rootView.findViewById(R.id.btn_empty_try);
            // Retry reruns loadLatest with the same page number, since page was not advanced by
            // the failed request.
            btnEmptyTry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadLatest();
                }
            });

            emptyView.addView(rootView);
        }
    }

    private void setupAdapter() {
        // Before any scroll-triggered load, a new SongsAdapter is created over songs and attached;
        // afterwards only notifyDataSetChanged runs on the existing one.
        if (!refreshing) {
            adapter = new SongsAdapter(getActivity(), songs, new PositionCallback() {
                @Override
                public void onPosition(int pos) {
                    itemHelper.handleItemClick(pos, "");
                }

                @Override
                public void onEmpty() {

                }
            }, "online");

            recyclerView.setAdapter(adapter);

            updateEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
