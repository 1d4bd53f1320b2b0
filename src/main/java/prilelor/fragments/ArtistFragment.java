/*
 * Shows the device's artists in a three-column grid and opens an artist's song list when a cell is
 * tapped. A visible-hint call starts ArtistLoadTask. It hides both views and shows the spinner,
 * queries MediaStore on a background thread, then builds the adapter on the main thread through
 * initAdapter, which swaps in either the grid or the empty layout. A tap goes from
 * ItemClickTouchListener through ApiService.handleItemClick to the listener made in onCreateView,
 * which starts SongByOfflineActivity. Search text is passed to the adapter's filter while the
 * search view is expanded.
 */
package prilelor.fragments;

import prilelor.adapters.CategoriesAdapter;
import prilelor.callback.ItemClickListener;
import prilelor.dadyso.R;
import prilelor.dadyso.SongByOfflineActivity;
import prilelor.items.Artist;
import prilelor.utils.ApiService;
import prilelor.utils.AppState;
import prilelor.utils.ItemClickTouchListener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/**
 * Grid of the device's artists, read from MediaStore into the shared AppState.artists list. Loading
 * starts only when setUserVisibleHint(true) is called after the view exists and no adapter has been
 * built yet.
 */
public class ArtistFragment extends Fragment {

    private RecyclerView artistList;
    private FrameLayout emptyView;
    private CircularProgressBar progressBar;
    /**
     * Starts empty and is set to the err_no_artist_found string in onCreateView; updateEmptyState
     * writes it into the inflated empty layout.
     */
    private String emptyMessage = "";
    private SearchView searchView;
    private ApiService itemClicker;
    /**
     * Read by setUserVisibleHint as the gate for starting a load; only initAdapter sets it.
     */
    private Boolean loaded = false;
    private CategoriesAdapter artistAdapter;

    @SuppressWarnings("unused")
    public static ArtistFragment newInstance(int columnCount) {
        return new ArtistFragment();
    }

    /**
     * Builds the adapter once over AppState.artists and sets loaded, so later
     * setUserVisibleHint(true) calls start no new load. The empty state is refreshed on every call.
     */
    private void initAdapter() {
        if (artistAdapter == null) {
            artistAdapter = new CategoriesAdapter(getActivity(), AppState.artists);
            artistList.setAdapter(artistAdapter);
            loaded = true;
        }

        updateEmptyState();
    }

    /**
     * Reads only the _ID and ARTIST columns of the external artist table, with no selection and no
     * sort order, and appends one Artist per row to the shared list. The numeric id becomes a
     * string, so row id 42 gives "42". Any exception is printed and swallowed, so the list keeps
     * whatever rows were added before the failure. It is called only from doInBackground.
     */
    private void loadArtists() {
        try {
            Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
            String[] columns = new String[]{
                    MediaStore.Audio.Artists._ID,
                    MediaStore.Audio.ArtistColumns.ARTIST};

            Cursor cursor = getActivity().getContentResolver().query(uri, columns, null, null, null);
            if (cursor != null) {
                // An empty cursor fails moveToFirst, so no row is read, the list stays empty, and
                // updateEmptyState later shows the empty view.
                if (cursor.moveToFirst()) {
                    do {
                        String id = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Artists._ID)));
                        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.ArtistColumns.ARTIST));
                        // Appends and never clears. doInBackground calls this only when the shared
                        // list is empty, so a second load cannot add duplicate rows.
                        AppState.artists.add(new Artist(id, name, "null", "null"));
                    } while (cursor.moveToNext());
                }
            }

            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);

        // The position passed in comes from the grid touch listener below and is looked up in
        // artistAdapter, so a tap is served from the adapter's current rows.
        itemClicker = new ApiService(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String url) {
                Intent intent = new Intent(getActivity(), SongByOfflineActivity.class);
                // The extras carry the localized artist label as "type", plus the MediaStore id
                // and name of the tapped row, for SongByOfflineActivity to read.
                intent.putExtra("type", getString(R.string.artist));
                        intent.putExtra("id", artistAdapter.getCategory(position).getId());
                intent.putExtra("name", artistAdapter.getCategory(position).getName());
                startActivity(intent);
            }
        });

        emptyMessage = getString(R.string.err_no_artist_found);
        progressBar = view.findViewById(R.id.pb_cat);
        emptyView = view.findViewById(R.id.fl_empty);
        artistList = view.findViewById(R.id.rv_cat);
        // Three columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        artistList.setLayoutManager(layoutManager);
        artistList.setItemAnimator(new DefaultItemAnimator());
        artistList.setHasFixedSize(true);

        // attach listeners to UI (RecyclerView) elements
        artistList.addOnItemTouchListener(new ItemClickTouchListener(
                getActivity(),
                new ItemClickTouchListener.OnItemClickCallback() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The url argument is an empty string because this listener opens the
                        // activity by position and ignores url.
                        itemClicker.handleItemClick(position, "");
                    }
                }));

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        // Clears the whole menu before inflating the search menu, so it ends up holding only
        // menu_search.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // queryListener is a field initializer, so it already exists when the menu is built.
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // artistList is set only once the view is built. A call before that does nothing, and
            // the load waits for a later setUserVisibleHint(true).
            if ((artistList!=null)&&(!loaded)) {
                // A new task starts on every qualifying call until initAdapter sets loaded.
                new ArtistLoadTask().execute();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returning false leaves the submit to the SearchView's default handling; filtering
            // happens on every text change instead.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            if (artistAdapter != null) {
                // Text changes reported while the search view is iconified (collapsed) do not
                // filter the list.
                if (!searchView.isIconified()) {
                    artistAdapter.getFilter().filter(s);
                    artistAdapter.notifyDataSetChanged();
                }
            }
            // Returns true even when nothing was filtered, marking every change as handled.
            return true;
        }
    };

    class ArtistLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            // Because AppState.artists is shared, a list filled by an earlier load is reused and
            // the MediaStore query is skipped. For example, a second fragment instance finds the
            // rows already there.
            if (AppState.artists.size()==0) loadArtists();

            return null;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so only the spinner is visible while
            // the query runs.
            emptyView.setVisibility(View.GONE);
            artistList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // When getActivity() returns null at completion, the views are left as they are.
            if (getActivity()!=null) {
                initAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Chooses by the size of AppState.artists, not by the adapter's filtered rows. The empty
     * layout is rebuilt on each call, and removeAllViews runs first so repeated calls do not stack
     * copies. Its retry button is hidden.
     */
    public void updateEmptyState() {
        if (AppState.artists.size() > 0) {
            artistList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            artistList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams")
            View emptyLayout = inflater.inflate(R.layout.layout_err_nodata, null);
            ((TextView) emptyLayout.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
            emptyLayout.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(emptyLayout);
        }
    }

}
