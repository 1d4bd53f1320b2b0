/*
 * Shows the favourite songs held in PlaylistStore, read once and without blocking the view in
 * onCreateView, so the progress bar is hidden right away. A row tap goes through the adapter's
 * PositionCallback to playbackController.handleItemClick, whose listener loads the favourites into
 * the shared AppState queue, marks playback online and starts PlayerService with
 * action.ACTION_PLAY. The search menu filters the adapter, and sticky Album events from
 * AppEventBus redraw the rows while the fragment is started.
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

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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

public class FavoritesFragment extends Fragment {

    private RecyclerView recyclerView;
    private FrameLayout emptyView;
    private SongsAdapter adapter;
    private SearchView searchView;
    /**
     * Filled once per onCreateView; this one list serves as the adapter's data and as the source
     * the tap listener copies into the queue.
     */
    private ArrayList<Song> favorites;
    private CircularProgressBar progressBar;
    private ApiService playbackController;
    /**
     * Written to AppState.currentQueue so a later tap can tell whether the queue already holds
     * this screen's list.
     */
    private String queueName = "fav";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View mainLayout = inflater.inflate(R.layout.activity_song_by_cat, container,
                false);

        PlaylistStore repository = new PlaylistStore(getActivity());

        playbackController = new ApiService(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String str) {
                // Favourites play online, set on every tap. The queue is rebuilt when it holds other
                // songs than this list. Otherwise only the position moves.
                AppState.isOnline = true;
                // List.equals checks size and element order. A queue left by the downloads screen
                // fails the check and is replaced with favorites; a second tap here only moves
                // playPosition.
                if (!AppState.currentQueue.equals(queueName) || !AppState.playQueue.equals(favorites)) {
                    AppState.playQueue.clear();
                    AppState.playQueue.addAll(favorites);
                    AppState.currentQueue = queueName;
                    AppState.queueChanged = true;
                }
                AppState.playPosition = position;

                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });

        favorites = new ArrayList<>();
        // addAll puts the stored favourites into this fragment's own list, which is not reloaded
        // while the view exists.
        favorites.addAll(repository.getFavorites());

        emptyView = mainLayout.findViewById(R.id.fl_empty);

        progressBar = mainLayout.findViewById(R.id.pb_song_by_cat);
        // Nothing loads in the background here, so the bar is hidden immediately.
        progressBar.setVisibility(View.GONE);

        recyclerView = mainLayout.findViewById(R.id.rv_song_by_cat);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // With nested scrolling off, the list does not pass its scroll to a scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);

        adapter = new SongsAdapter(getActivity(), favorites, new PositionCallback() {
            @Override
            public void onEmpty() {

            }

            @Override
            public void onPosition(int pos) {
                playbackController.handleItemClick(pos, "");
            }
        }, "fav");
        recyclerView.setAdapter(adapter);
        // The adapter is set before this check, so it exists even when the list is empty and
        // search can still call it.
        if (favorites.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            // Removing the old child first keeps the empty layout from appearing twice.
            emptyView.removeAllViews();

            View empty = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.layout_err_nodata, null);

            empty.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(empty);
        }
        setHasOptionsMenu(true);
        return mainLayout;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only menu_search's items in the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();

        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String newText) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Only onQueryTextChange filters, and only once adapter is set. onQueryTextSubmit returns
            // false.
            if (adapter != null && !searchView.isIconified()) {
                // Filter.filter works asynchronously, so the notifyDataSetChanged call can run
                // before the filtered results arrive.
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEqualizerChange(Album album) {
        // No null check is needed: adapter is assigned in onCreateView, which runs before onStart
        // registers this subscriber.
        adapter.notifyDataSetChanged();
        // Removing the sticky event keeps it from being delivered again on the next onStart.
        AppEventBus.getBus().removeStickyEvent(album);
    }


    @Override
    public void onStart() {
        // The bus call comes after super here and before super in onStop(). The two mirror each
        // other.
        super.onStart();
        AppEventBus.getBus().register(this);
    }


    @Override
    public void onStop() {
        AppEventBus.getBus().unregister(this);
        super.onStop();
    }

}
