/*
 * Runs one combined search for the query in AppState.searchQuery and shows matching songs, artists
 * and albums in three horizontal lists, each with a count and a link to a full per-type search
 * screen. loadSearchResults sends a single page-1 request through ApiService. Its callback appends
 * the three lists, updates the counts and hands off to showResultLists, which builds new adapters
 * and calls updateViewState. updateViewState shows the sections that have items, or an error
 * layout with a retry button when all three lists are empty. Tapping a song replaces the shared
 * play queue and starts PlayerService.
 */
package prilelor.fragments;

import prilelor.adapters.HomeAlbumsAdapter;
import prilelor.adapters.HomeArtistsAdapter;
import prilelor.adapters.RecentAdapter;
import prilelor.dadyso.MainActivity;
import prilelor.dadyso.PlayerService;
import prilelor.dadyso.R;
import prilelor.dadyso.SongByCatActivity;
import prilelor.callback.ItemClickListener;
import prilelor.callback.LibraryCallback;
import prilelor.callback.PositionCallback;
import prilelor.items.Album;
import prilelor.items.Artist;
import prilelor.items.Song;
import prilelor.task.SearchTask;
import prilelor.utils.ApiService;
import prilelor.utils.AppState;
import prilelor.utils.ItemClickTouchListener;
import prilelor.utils.ItemClickTouchListener.OnItemClickCallback;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class SearchResultFragment extends Fragment {

    private RecyclerView songsRecycler;
    private RecyclerView albumsRecycler;
    private RecyclerView artistsRecycler;
    private LinearLayout songsSection;
    private LinearLayout albumsSection;
    private LinearLayout artistsSection;
    private LinearLayout resultsLayout;
    private TextView artistsButton;
    private TextView songsAllButton;
    private TextView albumsButton;
    private TextView artistsCount;
    private TextView songsCount;
    private TextView albumsCount;
    private SearchView searchView;
    private CircularProgressBar progressBar;
    /**
     * Result lists filled by the search callback. They are cleared on each new query and indexed
     * by position in the click handlers.
     */
    private ArrayList<Artist> artists;
    private ArrayList<Song> songs;
    private ArrayList<Album> albums;
    private RecentAdapter songsAdapter;
    private HomeAlbumsAdapter albumsAdapter;
    private HomeArtistsAdapter artistsAdapter;
    /**
     * Set by loadSearchResults and compared in updateViewState to pick which error layout to show.
     */
    private String errorMessage;
    private FrameLayout emptyLayout;
    private ApiService adsHelper;


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_search, container, false);
        // The type string decides which list the position indexes: the artist string reads artists
        // and the albums string reads albums. Any other type starts SongByCatActivity with no
        // extras.
        adsHelper = new ApiService(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                Intent songIntent = new Intent(getActivity(), SongByCatActivity.class);
                if (type.equals(getString(R.string.artist))) {
                    songIntent.putExtra("type", getString(R.string.artist));
                    songIntent.putExtra("id", artists.get(position).getId());
                    songIntent.putExtra("name", artists.get(position).getName());
                } else if (type.equals(getString(R.string.albums))) {
                    songIntent.putExtra("type", getString(R.string.albums));
                    songIntent.putExtra("id", albums.get(position).getId());
                    songIntent.putExtra("name", albums.get(position).getName());
                }
                startActivity(songIntent);
            }
        });
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search));
        songs = new ArrayList<>();
        artists = new ArrayList<>();
        albums = new ArrayList<>();
        // Two banner containers, each handed to the ApiService to show a banner ad.
        LinearLayout adContainer = rootView.findViewById(R.id.ll_adView);
        LinearLayout adContainer2 = rootView.findViewById(R.id.ll_adView2);
        adsHelper.showBannerAd(adContainer);
        adsHelper.showBannerAd(adContainer2);

        emptyLayout = rootView.findViewById(R.id.fl_empty);
        progressBar = rootView.findViewById(R.id.pb_search);
        artistsRecycler = rootView.findViewById(R.id.rv_search_artist);
        // All three result lists scroll horizontally.
        LinearLayoutManager mLayoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        artistsRecycler.setLayoutManager(mLayoutManager1);
        artistsRecycler.setItemAnimator(new DefaultItemAnimator());
        artistsRecycler.setHasFixedSize(true);

        albumsRecycler = rootView.findViewById(R.id.rv_search_albums);
        LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        albumsRecycler.setLayoutManager(mLayoutManager2);
        albumsRecycler.setItemAnimator(new DefaultItemAnimator());
        albumsRecycler.setHasFixedSize(true);

        songsRecycler = rootView.findViewById(R.id.rv_search_songs);
        LinearLayoutManager mLayoutManager3 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        songsRecycler.setLayoutManager(mLayoutManager3);
        songsRecycler.setItemAnimator(new DefaultItemAnimator());
        songsRecycler.setHasFixedSize(true);

        resultsLayout = rootView.findViewById(R.id.ll_search);
        songsSection = rootView.findViewById(R.id.ll_search_song);
        artistsSection = rootView.findViewById(R.id.ll_search_artist);
        albumsSection = rootView.findViewById(R.id.ll_search_albums);
        artistsCount = rootView.findViewById(R.id.tv_search_artist_tot);
        albumsCount = rootView.findViewById(R.id.tv_search_albums_tot);
        songsCount = rootView.findViewById(R.id.tv_search_songs_tot);
        artistsButton = rootView.findViewById(R.id.tv_search_artist);
        songsAllButton = rootView.findViewById(R.id.tv_search_songs_all);
        albumsButton = rootView.findViewById(R.id.tv_search_albums);

        // Artist and album taps go to handleItemClick with a type string that matches the branches
        // in the listener above.
        artistsRecycler.addOnItemTouchListener(new ItemClickTouchListener(
                getActivity(), new OnItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                adsHelper.handleItemClick(position, getString(R.string.artist));
            }
        }));
        albumsRecycler.addOnItemTouchListener(new ItemClickTouchListener(
                getActivity(), new OnItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                adsHelper.handleItemClick(position, getString(R.string.albums));
            }
        }));
        // Opens the full song search on top of this screen. This fragment is hidden rather than
        // removed, and the transaction goes on the back stack, so Back reveals these results
        // unchanged.
        songsAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SongSearchFragment fragment = new SongSearchFragment();
                FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(SearchResultFragment.this);
                ft.add(R.id.fragment, fragment, getString(R.string.search_songs));
                ft.addToBackStack(getString(R.string.search_songs));
                ft.commit();

            }
        });
        // Same pattern for the full artist search, tagged and stacked under the search_artist
        // string.
        artistsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArtistSearchFragment fragment = new ArtistSearchFragment();
                FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(SearchResultFragment.this);
                ft.add(R.id.fragment, fragment, getString(R.string.search_artist));
                ft.addToBackStack(getString(R.string.search_artist));
                ft.commit();

            }
        });
        // Same pattern for albums. AlbumsFragment loads with AppState.searchQuery, so it continues
        // the search shown here, one page at a time.
        albumsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumsFragment fragment = new AlbumsFragment();
                FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(SearchResultFragment.this);
                ft.add(R.id.fragment, fragment, getString(R.string.search_albums));
                ft.addToBackStack(getString(R.string.search_albums));
                ft.commit();

            }
        });
        // The initial load uses whatever query AppState already holds.
        loadSearchResults();
        setHasOptionsMenu(true);
        return rootView;
    }


    /**
     * Replaces existing menu items with the search menu. The search item sits in the action bar
     * when there is room and expands into the SearchView kept in searchView.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clear menu first.
        menu.clear();

        // Inflate fragment menu.
        inflater.inflate(R.menu.menu_search, menu);

        // Show search icon in the actionbar.
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(searchItem,
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

    }

    /**
     * Submitting encodes spaces ("rock band" becomes "rock%20band") and stores the query in
     * AppState. It then empties all three lists and refreshes any existing adapters so stale
     * results vanish before the new request. Without a network, only a toast is shown and the old
     * results stay.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            if (adsHelper.isNetworkAvailable()) {
                AppState.searchQuery = query.replace(" ", "%20");
                songs.clear();
                artists.clear();
                albums.clear();
                if (songsAdapter != null)
                    songsAdapter.notifyDataSetChanged();
                if (albumsAdapter != null)
                    albumsAdapter.notifyDataSetChanged();
                if (artistsAdapter != null)
                    artistsAdapter.notifyDataSetChanged();
                loadSearchResults();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            // True marks the submit as handled here; onQueryTextChange returns false, so typing
            // alone does not search.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    /**
     * Without a network, the internet error layout is shown directly. Otherwise a SearchTask runs
     * a "song_search" request for page 1 with the shared query. The argument that AlbumsFragment
     * sets to "album" is left empty here, and the callback receives song, artist and album lists.
     */
    private void loadSearchResults() {
        if (adsHelper.isNetworkAvailable()) {
            SearchTask task = new SearchTask(new LibraryCallback() {
                // Shows the spinner in place of both the results and the error views while the
                // request runs.
                @Override
                public void onEmpty() {
                    songs.clear();
                    emptyLayout.setVisibility(View.GONE);
                    resultsLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResult(String status, ArrayList<Song> songlist, ArrayList<Artist> artistlist, ArrayList<Album> albumlist) {
                    // Responses that arrive after the fragment has left its activity are ignored,
                    // since getString needs an attached activity.
                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            // On success, the error is preset to no-data, so if all three lists
                            // come back empty, updateViewState shows the no-data layout.
                            errorMessage = getString(R.string.err_no_data_found);
                            songs.addAll(songlist);
                            artists.addAll(artistlist);
                            albums.addAll(albumlist);
                            // Counts are the list sizes after appending. For example, 3 songs, 0
                            // artists and 2 albums give "(3)", "(0)" and "(2)", and the artist
                            // section is then hidden.
                            albumsCount.setText("(" + albums.size() + ")");
                            artistsCount.setText("(" + artists.size() + ")");
                            songsCount.setText("(" + songs.size() + ")");
                            showResultLists();
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateViewState();
                        }
                    }
                    // The spinner is hidden whether or not the activity is still attached.
                    progressBar.setVisibility(View.GONE);
                }


            }, adsHelper.buildRequest("song_search", 1, "", "", AppState.searchQuery, "", "", "", "", "", "", "", "", "", "", "", "", null));
            task.execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateViewState();
        }
    }

    /**
     * New adapters are built on every search and attached to their lists, then visibility is
     * refreshed.
     */
    private void showResultLists() {
        songsAdapter = new RecentAdapter(getActivity(), songs, new PositionCallback() {
            @Override
            public void onPosition(int position) {
                // A song tap plays from the search results. The shared play queue is replaced with
                // every listed song, flagged as changed and named "search", and the tapped
                // position becomes the start. PlayerService then receives the play action.
                AppState.isOnline = true;
                AppState.playQueue.clear();
                AppState.playQueue.addAll(songs);
                AppState.queueChanged = true;
                AppState.currentQueue = "search";
                AppState.playPosition = position;
                Intent startIntent = new Intent(getActivity(), PlayerService.class);
                startIntent.setAction("action.ACTION_PLAY");
                getActivity().startService(startIntent);
            }

            @Override
            public void onEmpty() {

            }

        });
        songsRecycler.setAdapter(songsAdapter);

        artistsAdapter = new HomeArtistsAdapter(artists);
        artistsRecycler.setAdapter(artistsAdapter);

        albumsAdapter = new HomeAlbumsAdapter(albums);
        albumsRecycler.setAdapter(albumsAdapter);
        updateViewState();
    }

    /**
     * If any list has items, the results layout is shown, with each section visible only when its
     * own list is non-empty. Otherwise the empty frame is cleared and refilled with the error
     * layout that matches errorMessage.
     */
    public void updateViewState() {
        if (songs.size() > 0 || albums.size() > 0 || artists.size() > 0) {
            resultsLayout.setVisibility(View.VISIBLE);
            if (songs.size() > 0)
                songsSection.setVisibility(View.VISIBLE);
            else
                songsSection.setVisibility(View.GONE);

            if (artists.size() > 0)
                artistsSection.setVisibility(View.VISIBLE);
            else
                artistsSection.setVisibility(View.GONE);

            if (albums.size() > 0)
                albumsSection.setVisibility(View.VISIBLE);
            else
                albumsSection.setVisibility(View.GONE);

        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated calls from stacking error views.
            emptyLayout.removeAllViews();

            LayoutInflater viewInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View empty_layout = null;

            if (errorMessage.equals(getString(R.string.err_no_data_found))) {
                empty_layout = viewInflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                empty_layout = viewInflater.inflate(R.layout.layout_err_internet, null);

            } else if (errorMessage.equals(getString(R.string.err_server))) {
                empty_layout = viewInflater.inflate(R.layout.layout_err_server, null);
            }
            // Each error layout has a message text and a retry button. Retry repeats the whole
            // combined search with the current query.
            TextView msg = empty_layout.findViewById(R.id.tv_empty_msg);
            msg.setText(errorMessage);
            empty_layout.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadSearchResults();
                }
            });
            emptyLayout.addView(empty_layout);
        }

    }
}
