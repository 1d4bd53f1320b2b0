/*
 * Lists the saved playlists from PlaylistStore in a two-column grid, adds new ones through a
 * dialog, and opens a playlist's songs when one is tapped. One ArrayList is created in
 * onCreateView and shared with PlaylistAdapter. Every reload clears and refills that same list and
 * then notifies the adapter, so the adapter keeps seeing the current data. Both onResume and
 * setUserVisibleHint(true) reload from the store. The adapter's PositionCallback reports emptiness
 * back to updateEmptyState and routes taps through ApiService to SongByOFFPlaylistActivity.
 */
package prilelor.fragments;

import prilelor.adapters.PlaylistAdapter;
import prilelor.callback.ItemClickListener;
import prilelor.callback.PositionCallback;
import prilelor.dadyso.R;
import prilelor.dadyso.SongByOFFPlaylistActivity;
import prilelor.items.Playlist;
import prilelor.utils.ApiService;
import prilelor.utils.PlaylistStore;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class PlaylistFragment extends Fragment {

    private RecyclerView playlistList;
    private FrameLayout emptyView;
    private Button addButton;

    private PlaylistAdapter playlistAdapter;
    /**
     * Created once in onCreateView and only changed in place; replacing it would detach the
     * adapter, which holds this instance.
     */
    private ArrayList<Playlist> playlists;
    private PlaylistStore playlistRepository;
    private ApiService itemClicker;
    private SearchView searchView;
    /**
     * Stays false until the first onResume, so that first resume, which follows the load done in
     * onCreateView, does not load again.
     */
    private Boolean loaded = false;

    @SuppressWarnings("unused")
    public static PlaylistFragment newInstance(int columnCount) {
        return new PlaylistFragment();
    }

    /**
     * Builds a borderless dialog with a name field, an add button and a close icon. It saves the
     * playlist, refreshes the grid and the empty state, then closes.
     */
    private void showAddPlaylistDialog() {

        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        final Dialog playlistDialog = new Dialog(getActivity());
        playlistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        playlistDialog.setContentView(R.layout.layout_dialog_add_playlist);

        final EditText editTextPlaylistName = playlistDialog.findViewById(R.id.et_dialog_addplay);
        Button dialogButton = playlistDialog.findViewById(R.id.button_addplay_add);
        ImageView closeButton = playlistDialog.findViewById(R.id.iv_addplay_close);

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only name does nothing and the dialog stays open. The name
                // saved on the next line is not trimmed, so "  Rock " is stored with its spaces.
                if (!(editTextPlaylistName.getText().toString().trim().isEmpty())) {
                    playlists.clear();
                    // The collection returned by addPlaylist becomes the full contents of the
                    // shared list. The false flag matches the one used by every loadPlaylists call
                    // here.
                    playlists.addAll(playlistRepository.addPlaylist(editTextPlaylistName.getText().toString(), false));
                    Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    playlistAdapter.notifyDataSetChanged();
                    updateEmptyState();
                    playlistDialog.dismiss();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playlistDialog.dismiss();
            }
        });

        // A transparent window background lets the dialog layout's own shape show without the
        // default frame.
        playlistDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent
        );
        playlistDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        playlistDialog.show();

        // Stretches the dialog to full width after show(), with its height wrapping the content.
        playlistDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Display the keyboard
        (new Handler()).post(new Runnable() {
            @Override public void run() {
                editTextPlaylistName.requestFocus();
                imm.showSoftInput(editTextPlaylistName, 0);}});

    }

    /**
     * Decides by the size of the unfiltered shared list. The adapter's onEmpty callback also calls
     * it, so the list and empty views follow removals made inside the adapter.
     */
    private void updateEmptyState() {
        if (playlists.size() > 0) {
            emptyView.setVisibility(View.GONE);
            playlistList.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            playlistList.setVisibility(View.GONE);
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams")
            View emptyLayout = inflater.inflate(R.layout.layout_err_nodata, null);
            ((TextView) emptyLayout.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_playlist_found));
            emptyLayout.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(emptyLayout);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(
                R.layout.fragment_my_playlist,
                container,
                false);

        playlistRepository = new PlaylistStore(getActivity());
        itemClicker = new ApiService(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String url) {
                Intent intent = new Intent(getActivity(), SongByOFFPlaylistActivity.class);
                // Passes the tapped Playlist object itself as the "item" extra, looked up by its
                // adapter position.
                intent.putExtra("item", playlistAdapter.getItem(position));
                startActivity(intent);
            }
        });

        playlists = new ArrayList<>();
        // Filled before the adapter exists, so the first bind already shows the stored playlists.
        playlists.addAll(playlistRepository.loadPlaylists(false));

        addButton = view.findViewById(R.id.button_add_myplaylist);
        emptyView = view.findViewById(R.id.fl_empty);
        playlistList = view.findViewById(R.id.rv_myplaylist);
        // Two columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        playlistList.setLayoutManager(layoutManager);
        playlistList.setItemAnimator(new DefaultItemAnimator());
        playlistList.setHasFixedSize(true);
        // With nested scrolling off, the grid does not take part in nested scrolling with its
        // parent.
        playlistList.setNestedScrollingEnabled(false);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddPlaylistDialog();
            }
        });

        // onEmpty keeps the empty layout in sync, and onPosition forwards taps to itemClicker with
        // an unused url.
        playlistAdapter = new PlaylistAdapter(getActivity(), playlists, new PositionCallback() {
            @Override
            public void onEmpty() {
                updateEmptyState();
            }

            @Override
            public void onPosition(int position) {
                itemClicker.handleItemClick(position, "");
            }
        }, false);
        playlistList.setAdapter(playlistAdapter);

        updateEmptyState();

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onResume() {
        // Each resume after the first reloads from the store, so playlists changed in the opened
        // activity appear on return.
        if ((loaded)&&(playlistAdapter != null)) {
            playlists.clear();
            playlists.addAll(playlistRepository.loadPlaylists(false));
            playlistAdapter.notifyDataSetChanged();
            updateEmptyState();
        } else {
            loaded = true;
        }
        super.onResume();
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // playlistAdapter is null until onCreateView has run, so a visibility call before the
            // view exists does not touch the list or the views.
            if (playlistAdapter != null) {
                playlists.clear();
                playlists.addAll(playlistRepository.loadPlaylists(false));
                playlistAdapter.notifyDataSetChanged();
                updateEmptyState();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            if (playlistAdapter != null) {
                // Filters only while the search view is expanded. Returning true marks the text
                // change handled.
                if (!searchView.isIconified()) {
                    playlistAdapter.getFilter().filter(s);
                    playlistAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }
    };

}
