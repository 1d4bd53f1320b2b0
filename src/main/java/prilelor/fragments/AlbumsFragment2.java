/*
 * Shows the device's audio albums from MediaStore as a two-column grid, with a search box that
 * filters the grid and a tap that opens the album's songs in SongByOfflineActivity. Albums are
 * cached in the shared static list AppState.offlineAlbums, so the MediaStore query runs only while
 * that list is empty, and later loads reuse whatever it already holds. Loading starts from
 * setUserVisibleHint, not from onCreateView. AlbumLoadTask hides the grid and shows the spinner,
 * fills the cache off the main thread, then binds the adapter once and switches between the grid
 * and the empty message.
 */
package prilelor.fragments;

import prilelor.adapters.AlbumsAdapter;
import prilelor.callback.ItemClickListener;
import prilelor.dadyso.R;
import prilelor.dadyso.SongByOfflineActivity;
import prilelor.items.Album;
import prilelor.utils.ApiService;
import prilelor.utils.AppState;
import prilelor.utils.ItemClickTouchListener;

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

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class AlbumsFragment2 extends Fragment {

    private ApiService itemHelper;

    private RecyclerView recyclerView;
    private AlbumsAdapter adapter;
    private CircularProgressBar progressBar;
    private FrameLayout emptyView;
    private SearchView searchView;

    /**
     * Filled in onCreateView from a string resource, and shown by updateEmptyState when the cache
     * holds no albums.
     */
    private String emptyMessage = "";
    /**
     * Set only when the adapter is first bound; once true, later visibility changes start no
     * further AlbumLoadTask.
     */
    private Boolean loaded = false;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Filtering runs only once the adapter exists and the search view is expanded; before
            // the first load there is nothing to filter.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }

            // Returning true marks the text change as handled by this listener.
            return true;
        }
    };

    /**
     * The section argument is not stored; each call returns a fresh fragment with no arguments.
     */
    public static AlbumsFragment2 newInstance(int section) {
        return new AlbumsFragment2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_albums, container, false);

        // The listener builds the intent from the adapter's album at the given position, passing
        // its id and name, with the albums string as the type.
        itemHelper = new ApiService(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByOfflineActivity.class);
                intent.putExtra("id", adapter.getAlbum(position).getId());
                intent.putExtra("name", adapter.getAlbum(position).getName());
                intent.putExtra("type", getString(R.string.albums));
                AlbumsFragment2.this.startActivity(intent);
            }
        });

        emptyMessage = getString(R.string.err_no_albums_found);

        progressBar = rootView.findViewById(R.id.pb_albums);
        emptyView = rootView.findViewById(R.id.fl_empty);

        recyclerView = rootView.findViewById(R.id.rv_albums);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // Grid taps are forwarded to ApiService.handleItemClick with an empty type string.
        recyclerView.addOnItemTouchListener(new ItemClickTouchListener(getActivity(), new ItemClickTouchListener.OnItemClickCallback() {
            @Override
            public void onItemClick(View view, int pos) {
                itemHelper.handleItemClick(pos, "");
            }
        }));

        // Without this call the fragment's onCreateOptionsMenu is not invoked and the search
        // action never appears.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so only the search action remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Loads only when the page becomes visible after its view exists (recyclerView non-null)
        // and before the first bind; a visibility hint that arrives before onCreateView starts
        // nothing.
        if (isVisibleToUser && recyclerView != null && !loaded)
            new AlbumLoadTask().execute();

        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Runs on the AsyncTask's background thread and appends one Album per MediaStore row to
     * AppState.offlineAlbums; it never clears the list, so doInBackground calls it only when the
     * list is empty.
     */
    private void loadAlbums() {
        Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.ALBUM_ART,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS
        };
        // A null cursor adds nothing, and the empty message is shown once the task finishes.
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String album_id = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Albums._ID)));
                    String album_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                    String thumbnail = "file://" + cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                    String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST));

                    AppState.offlineAlbums.add(new Album(album_id, album_name, thumbnail, thumbnail, artist));

                } while (cursor.moveToNext());
            }
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread before and after doInBackground, so
     * only the background step touches no views.
     */
    class AlbumLoadTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // Only the spinner stays visible while the query runs.
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String paramString) {
            // setupAdapter and the spinner update are skipped when getActivity() returns null.
            if (getActivity() != null) {
                setupAdapter();

                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // A cache that is already filled, for example by an earlier instance of this fragment,
            // skips the MediaStore query entirely.
            if (AppState.offlineAlbums.size() == 0)
                loadAlbums();

            return null;
        }
    }

    /**
     * With albums cached the grid is shown; otherwise the empty frame is rebuilt on every call by
     * removing its children and inflating the no-data layout, with its retry button hidden.
     */
    public void updateEmptyState() {
        if (AppState.offlineAlbums.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rootView = inflater.inflate(R.layout.layout_err_nodata, null);

            TextView txtEmpty = rootView.findViewById(R.id.tv_empty_msg);
            txtEmpty.setText(emptyMessage);

            View btnEmptyTry = rootView.findViewById(R.id.btn_empty_try);
            btnEmptyTry.setVisibility(View.GONE);

            emptyView.addView(rootView);
        }
    }

    private void setupAdapter() {
        // The adapter is created and attached only on the first call and wraps
        // AppState.offlineAlbums; later calls just refresh the empty state.
        if (adapter == null) {
            adapter = new AlbumsAdapter(getActivity(), AppState.offlineAlbums, false);
            recyclerView.setAdapter(adapter);

            loaded = true;
        }

        updateEmptyState();
    }
}
