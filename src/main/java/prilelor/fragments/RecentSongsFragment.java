/*
 * Lists recently played songs from PlaylistStore, up to AppState.recentLimit, and plays the tapped
 * one through PlayerService. onCreateView starts a background load into recentSongs, and the
 * adapter is bound on the main thread when the load finishes. A tap goes from the adapter's
 * PositionCallback through ApiService to a listener that syncs the shared AppState.playQueue and
 * sends the play action. Between onStart and onStop the fragment is registered on AppEventBus and
 * redraws the list on sticky Album events.
 */
package prilelor.fragments;

import prilelor.adapters.SongsAdapter;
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

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecentSongsFragment extends Fragment {

    private RecyclerView recentList;
    private FrameLayout emptyView;

    /**
     * Filled once by the background load. Both the adapter and the play queue copy come from this
     * list.
     */
    private ArrayList<Song> recentSongs;
    private SongsAdapter recentAdapter;
    private PlaylistStore recentRepository;
    private ApiService itemClicker;
    private SearchView searchView;

    /**
     * Tag stored in AppState.currentQueue. It tells whether the shared play queue already holds
     * this list.
     */
    private String sourceName = "recent";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(
                R.layout.fragment_recent_songs,
                container,
                false);

        setHasOptionsMenu(true);

        recentRepository = new PlaylistStore(getActivity());

        itemClicker = new ApiService(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String url) {
                // isOnline is set to true on every tap, before the queue is checked.
                AppState.isOnline = true;
                // The queue is replaced when it holds other songs than this list, and
                // queueChanged marks that replacement. Otherwise only the position changes, and
                // the existing queue is kept.
                if (!AppState.currentQueue.equals(sourceName) || !AppState.playQueue.equals(recentSongs)) {
                    AppState.playQueue.clear();
                    AppState.playQueue.addAll(recentSongs);
                    AppState.currentQueue = sourceName;
                    AppState.queueChanged = true;
                }
                // The position is the adapter position passed by the PositionCallback, used as an
                // index into playQueue.
                AppState.playPosition = position;
                Intent intent = new Intent(getActivity(), PlayerService.class);
                // PlayerService receives the play request as this action string and reads the
                // queue and position from AppState.
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });

        recentSongs = new ArrayList<>();

        emptyView = view.findViewById(R.id.fl_empty);

        recentList = view.findViewById(R.id.rv_recent);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recentList.setLayoutManager(layoutManager);
        recentList.setItemAnimator(new DefaultItemAnimator());
        recentList.setHasFixedSize(true);
        recentList.setNestedScrollingEnabled(false);

        // A new load runs on every onCreateView, always into the freshly created empty list above.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                // The true flag and the limit are passed to loadRecentSongs on the worker thread;
                // the list is only shown after onPostExecute binds it.
                recentSongs.addAll(recentRepository.loadRecentSongs(true, AppState.recentLimit));

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // When getActivity() returns null at completion, no adapter is created and
                // recentAdapter stays null. The search listener checks for that.
                if (getActivity()!=null) {
                    // The adapter is built over recentSongs itself with the "online" mode string;
                    // its onPosition forwards taps to itemClicker.
                    recentAdapter = new SongsAdapter(getActivity(), recentSongs, new PositionCallback() {
                        @Override
                        public void onEmpty() {

                        }

                        @Override
                        public void onPosition(int position) {
                            itemClicker.handleItemClick(position, "");
                        }
                    }, "online");
                    recentList.setAdapter(recentAdapter);

                    updateEmptyState();
                }

                super.onPostExecute(result);
            }

        }.execute();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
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
        // Registered here and unregistered in onStop(), so the bus holds the fragment only between
        // those calls.
        AppEventBus.getBus().register(this);
    }

    @Override
    public void onStop() {
        AppEventBus.getBus().unregister(this);
        super.onStop();
    }

    /**
     * Decides by recentSongs size. The empty layout keeps its own message text because no text is
     * set here, its retry button is hidden, and removeAllViews first keeps repeated calls from
     * stacking layouts.
     */
    public void updateEmptyState() {
        if (recentSongs.size() > 0) {
            recentList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recentList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams")
            View emptyLayout = inflater.inflate(R.layout.layout_err_nodata, null);
            emptyLayout.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(emptyLayout);
        }
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // The adapter is null until the load completes, so typing before then is ignored.
            // Filtering happens only while the search view is expanded.
            if (recentAdapter != null) {
                if (!searchView.isIconified()) {
                    recentAdapter.getFilter().filter(s);
                    recentAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }
    };

    /**
     * Delivered on the main thread (ThreadMode.MAIN). It redraws the list once the adapter exists,
     * then passes the album to the bus's removeStickyEvent().
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEqualizerChange(Album album) {
        // The event can arrive before the load has bound an adapter. In that case the list is not
        // redrawn, but the event is still removed.
        if (recentAdapter != null) {
            recentAdapter.notifyDataSetChanged();
        }
        // Removing the sticky Album keeps the next register() call in onStart from delivering the
        // same event again.
        AppEventBus.getBus().removeStickyEvent(album);
    }

}
