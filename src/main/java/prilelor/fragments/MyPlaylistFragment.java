/*
 * Lists the user's locally stored playlists from PlaylistStore in a searchable two-column grid,
 * lets the user add one through a dialog, and opens SongByMyPlaylistActivity for a tapped
 * playlist. The playlists list is created once in onCreateView and handed to the adapter. An add
 * clears and refills that same list object and then notifies the adapter. updateEmptyState
 * switches between the grid and a no-playlist message; it runs after creation, after an add, and
 * when the adapter calls onEmpty.
 */
package prilelor.fragments;

import prilelor.adapters.PlaylistAdapter;
import prilelor.callback.ItemClickListener;
import prilelor.callback.PositionCallback;
import prilelor.dadyso.R;
import prilelor.dadyso.SongByMyPlaylistActivity;
import prilelor.items.Playlist;
import prilelor.utils.ApiService;
import prilelor.utils.PlaylistStore;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class MyPlaylistFragment extends Fragment {

    private PlaylistStore playlistManager;

    private ApiService itemHelper;

    private RecyclerView recyclerView;
    private Button addButton;
    private PlaylistAdapter adapter;
    /**
     * The adapter receives this list object, so it is refilled in place with clear and addAll
     * rather than reassigned.
     */
    private ArrayList<Playlist> playlists;
    private FrameLayout emptyView;

    private SearchView searchView;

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

    /**
     * Builds and shows a dialog without a title bar; the keyboard request is deferred so that it
     * runs after the dialog is on screen.
     */
    private void showAddPlaylistDialog() {
        // Captured as final so the posted Runnable can open the keyboard later.
        final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);

        final EditText edtPlaylist = dialog.findViewById(R.id.et_dialog_addplay);
        ImageView imgClose = dialog.findViewById(R.id.iv_addplay_close);
        Button btnAddPlaylist = dialog.findViewById(R.id.button_addplay_add);
        btnAddPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only names are ignored and the dialog stays open; a
                // non-blank name is passed to addPlaylist untrimmed.
                if (!edtPlaylist.getText().toString().trim().isEmpty()) {

                    playlists.clear();
                    // addPlaylist returns a list of playlists, which replaces the contents of
                    // playlists before the adapter is notified.
                    playlists.addAll(playlistManager.addPlaylist(edtPlaylist.getText().toString(), true));

                    Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();

                    adapter.notifyDataSetChanged();
                    updateEmptyState();

                    dialog.dismiss();
                }
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();

        // The size is set after show(), making the dialog as wide as its parent window and as tall
        // as its content.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Posting to the main looper delays focus and showSoftInput until the current work is done
        // and the dialog window is showing.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                edtPlaylist.requestFocus();
                inputMethodManager.showSoftInput(edtPlaylist, 0);
            }
        });
    }

    /**
     * The empty frame is rebuilt on each call: old children are removed before the no-data layout
     * is inflated, and its retry button is hidden.
     */
    private void updateEmptyState() {
        if (playlists.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyView.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rootView = inflater.inflate(R.layout.layout_err_nodata, null);

            TextView txtEmpty = rootView.findViewById(R.id.tv_empty_msg);
            txtEmpty.setText(getString(R.string.err_no_playlist_found));

            View btnEmptyTry = rootView.findViewById(R.id.btn_empty_try);
            btnEmptyTry.setVisibility(View.GONE);

            emptyView.addView(rootView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_playlist, container, false);

        playlistManager = new PlaylistStore(getActivity());

        // The adapter's Playlist at the given position is sent as the "item" extra, so its type
        // must be Serializable or Parcelable for this putExtra call to compile.
        itemHelper = new ApiService(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByMyPlaylistActivity.class);
                intent.putExtra("item", adapter.getItem(position));
                startActivity(intent);
            }
        });

        playlists = new ArrayList<>();
        // Stored playlists are read into the list once each time the view is created.
        playlists.addAll(playlistManager.loadPlaylists(true));

        addButton = rootView.findViewById(R.id.button_add_myplaylist);
        emptyView = rootView.findViewById(R.id.fl_empty);

        recyclerView = rootView.findViewById(R.id.rv_myplaylist);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddPlaylistDialog();
            }
        });

        adapter = new PlaylistAdapter(getActivity(), playlists, new PositionCallback() {
            @Override
            public void onPosition(int pos) {
                itemHelper.handleItemClick(pos, "");
            }

            // onEmpty from the adapter refreshes the empty state from this fragment's playlists
            // list.
            @Override
            public void onEmpty() {
                updateEmptyState();
            }
        }, true);

        recyclerView.setAdapter(adapter);

        updateEmptyState();

        // Without this call onCreateOptionsMenu is not invoked for this fragment and the search
        // action never appears.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only this fragment's search action in the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }
}
