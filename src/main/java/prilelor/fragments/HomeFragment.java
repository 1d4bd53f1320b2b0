/*
 * Builds the music home screen and wires its taps to playback and navigation. onCreateView
 * inflates the layout, sets up the banner pager, four horizontal lists and an inline error view,
 * then calls loadHomeData. loadHomeData runs HomeDataTask when a network is present and fills the
 * lists and adapters from its result. Row taps reach playbackHelper.handleItemClick with a
 * category string. The ItemClickListener given to playbackHelper branches on those same strings to
 * rewrite the shared AppState play queue and start PlayerService, push a fragment on the parent
 * manager, or open SongByCatActivity.
 */
package prilelor.fragments;

import prilelor.adapters.BannerPagerAdapter;
import prilelor.adapters.HomeAlbumsAdapter;
import prilelor.adapters.HomeArtistsAdapter;
import prilelor.adapters.RecentAdapter;
import prilelor.callback.ItemClickListener;
import prilelor.callback.PlaylistsCallback;
import prilelor.callback.PositionCallback;
import prilelor.dadyso.BaseActivity;
import prilelor.dadyso.MainActivity;
import prilelor.dadyso.PlayerService;
import prilelor.dadyso.R;
import prilelor.dadyso.SongByCatActivity;
import prilelor.items.Album;
import prilelor.items.Artist;
import prilelor.items.Banner;
import prilelor.items.Song;
import prilelor.task.HomeDataTask;
import prilelor.utils.ApiService;
import prilelor.utils.AppState;
import prilelor.utils.ItemClickTouchListener;
import prilelor.utils.PlaylistStore;

import ads.AdManager;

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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tiagosantos.enchantedviewpager.EnchantedViewPager;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import okhttp3.RequestBody;

public class HomeFragment extends Fragment {

    /**
     * songList and recentList report taps through the PositionCallback of their RecentAdapter.
     * artistList and albumList use an ItemClickTouchListener added in onCreateView.
     */
    private RecyclerView recentList, songList, artistList, albumList;

    private LinearLayout trendingLayout, artistLayout, recentLayout, adContainer2, albumsLayout, adContainer;
    private TextView songsAllText, albumsAllText, artistAllText, recentAllText;

    private FrameLayout emptyLayout;
    private EnchantedViewPager bannerPager;

    /**
     * These lists are created once in onCreateView and only appended to in onResult. The adapters
     * get these same instances, and the item listener indexes into them by the tapped position.
     */
    private ArrayList<Banner> banners;
    private ArrayList<Song> trendingSongs, recentSongs;
    private ArrayList<Artist> artists;
    private ArrayList<Album> albums;

    /**
     * After a song or recent tap this holds "trend" or "recent". It is compared with and copied
     * into AppState.currentQueue to tell which list last filled the shared queue.
     */
    private String category = "";

    private PlaylistStore songRepository;

    private RecentAdapter trendingAdapter, recentAdapter;
    private HomeArtistsAdapter artistAdapter;
    private BannerPagerAdapter bannerAdapter;
    private HomeAlbumsAdapter albumAdapter;

    private CircularProgressBar progressBar;
    private LinearLayout homeLayout;
    /**
     * Set on every outcome of loadHomeData, but only written into tv_empty_msg on the server-error
     * and offline paths.
     */
    private String errorMessage;
    /**
     * The fragment's only ApiService. It checks the network, builds the request body, shows banner
     * ads and receives the row taps that come back through the listener below.
     */
    private ApiService playbackHelper;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        setHasOptionsMenu(true);

        // The branch is chosen by comparing category with string resources. Songs and recent queue
        // audio and fall through to start the service. Artist, albums and banner navigate and
        // return early. Any other string does nothing.
        playbackHelper = new ApiService(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(final int position, final String category) {
                final Intent playerIntent;
                // Example: a tap on the third trending row arrives as position 2 with the songs
                // string. If the queue already holds trendingSongs under "trend", it is left alone
                // and only playPosition becomes 2.
                if (category.equals(getString(R.string.songs))) {
                    AppState.isOnline = true;
                    HomeFragment.this.category = "trend";
                    // The queue is rebuilt when another list, or this row before it was loaded
                    // again, filled it. A second tap in the same row keeps the existing queue and
                    // only moves playPosition.
                    if (!AppState.currentQueue.equals(HomeFragment.this.category) || !AppState.playQueue.equals(trendingSongs)) {
                        AppState.playQueue.clear();
                        AppState.playQueue.addAll(trendingSongs);
                        AppState.currentQueue = HomeFragment.this.category;
                        AppState.queueChanged = true;
                    }
                    // playPosition is set whether or not the queue was rebuilt, so it always
                    // indexes the list that the tap came from.
                    AppState.playPosition = position;
                    playerIntent = new Intent(getActivity(), PlayerService.class);
                } else {
                    if (category.equals(getString(R.string.recent))) {
                        HomeFragment.this.category = "recent";
                        AppState.isOnline = true;
                        // This mirrors the trending branch, with recentSongs and the key "recent".
                        // A queue built from trending songs is therefore replaced here and
                        // queueChanged is raised.
                        if (!AppState.currentQueue.equals(HomeFragment.this.category) || !AppState.playQueue.equals(recentSongs)) {
                            AppState.playQueue.clear();
                            AppState.playQueue.addAll(recentSongs);
                            AppState.currentQueue = HomeFragment.this.category;
                            AppState.queueChanged = true;
                        }
                        AppState.playPosition = position;
                        playerIntent = new Intent(getActivity(), PlayerService.class);

                    } else if (category.equals(getString(R.string.artist))) {
                        // An artist tap opens AlbumDetailFragment with the artist under "item".
                        final AlbumDetailFragment artistFragment = new AlbumDetailFragment();
                        final Bundle args = new Bundle();
                        // The Artist object from artists at the tapped position is passed whole
                        // through the Bundle as a Serializable.
                        args.putSerializable("item",
                                artists.get(position));
                        artistFragment.setArguments(args);
                        final FragmentTransaction transaction =
                                getParentFragmentManager().beginTransaction();
                        transaction.setTransition(
                                FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        // This hides the fragment whose index in getFragments() equals the current
                        // back stack entry count, then adds the new one into R.id.fragment.
                        transaction
                                .hide(getParentFragmentManager().getFragments().get(getParentFragmentManager().getBackStackEntryCount()));
                        transaction.add(R.id.fragment, artistFragment,
                                getString(R.string.albums));
                        transaction.addToBackStack(getString(R.string.albums));
                        transaction.commit();
                        ((MainActivity) getActivity()).getSupportActionBar()
                                .setTitle(
                                        getString(R.string.albums));
                        // Returning here skips the player intent at the end of the method, so an
                        // artist tap starts no service.
                        return;
                    } else {
                        final Intent intent;
                        // Albums and banners both open SongByCatActivity with type, id and name
                        // extras taken from the list entry at position. The banner path also sends
                        // the banner's songs.
                        if (category.equals(getString(R.string.albums))) {
                            intent =
                                    new Intent(getActivity(), SongByCatActivity.class);
                            intent.putExtra("type",
                                    getString(R.string.albums));
                            intent.putExtra("id",
                                    albums.get(position).getId());
                            intent.putExtra("name",
                                    albums.get(position).getName());
                        } else if (category.equals(getString(R.string.banner))) {
                            intent =
                                    new Intent(getActivity(), SongByCatActivity.class);
                            intent.putExtra("type",
                                    getString(R.string.banner));
                            intent.putExtra("id",
                                    banners.get(position).getId());
                            intent.putExtra("name",
                                    banners.get(position).getName());
                            intent.putExtra("songs",
                                    banners.get(position).getSongs());
                        } else
                            return;

                        // Only the albums and banner branches reach this point. An unknown
                        // category has already returned.
                        startActivity(intent);
                        return;
                    }
                }
                // Only the songs and recent branches get here. Both send this action to
                // PlayerService after AppState has been set.
                playerIntent.setAction("action.ACTION_PLAY");
                getActivity().startService(playerIntent);
            }
        });

        // The helper objects and lists must exist before loadHomeData is called further down,
        // because the task callback appends to these lists.
        songRepository = new PlaylistStore(getActivity());
        adContainer = rootView.findViewById(R.id.ll_adView);
        adContainer2 = rootView.findViewById(R.id.ll_adView2);

        recentSongs = new ArrayList<>();
        artists = new ArrayList<>();
        banners = new ArrayList<>();
        albums = new ArrayList<>();
        trendingSongs = new ArrayList<>();

        progressBar = rootView.findViewById(R.id.pb_home);

        emptyLayout = rootView.findViewById(R.id.fl_empty);
        // The error layout is inflated without a parent and then attached to emptyLayout.
        // tv_empty_msg and btn_empty_try are therefore looked up through emptyLayout.
        final LayoutInflater inflater1 =
                (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        final View addLayout =
                inflater1.inflate(R.layout.layout_err_internet, null);
        emptyLayout.addView(addLayout);
        addLayout.findViewById(R.id.btn_empty_try)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // A retry runs the whole load again. It uses the same lists, which
                        // onResult appends to.
                        loadHomeData();
                    }
                });

        bannerPager = rootView.findViewById(R.id.viewPager_home);
        bannerPager.g();
        bannerPager.f();

        // All four lists get their own horizontal, non-reversed LinearLayoutManager with a default
        // item animator and fixed size. Their adapters are set only when data arrives.
        artistList = rootView.findViewById(R.id.rv_home_artist);
        final LinearLayoutManager artistLayoutManager =
                new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        artistList.setLayoutManager(artistLayoutManager);
        artistList.setItemAnimator(new DefaultItemAnimator());
        artistList.setHasFixedSize(true);

        albumList = rootView.findViewById(R.id.rv_home_albums);
        final LinearLayoutManager albumLayoutManager =
                new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        albumList.setLayoutManager(albumLayoutManager);
        albumList.setItemAnimator(new DefaultItemAnimator());
        albumList.setHasFixedSize(true);

        songList = rootView.findViewById(R.id.rv_home_songs);
        final LinearLayoutManager songLayoutManager =
                new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        songList.setLayoutManager(songLayoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);

        recentList = rootView.findViewById(R.id.rv_home_recent);
        final LinearLayoutManager recentLayoutManager =
                new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        recentList.setLayoutManager(recentLayoutManager);
        recentList.setItemAnimator(new DefaultItemAnimator());
        recentList.setHasFixedSize(true);

        homeLayout = rootView.findViewById(R.id.ll_home);
        trendingLayout = rootView.findViewById(R.id.ll_trending);
        artistLayout = rootView.findViewById(R.id.ll_artist);
        albumsLayout = rootView.findViewById(R.id.ll_albums);
        recentLayout = rootView.findViewById(R.id.ll_recent);
        artistAllText = rootView.findViewById(R.id.tv_home_artist_all);
        songsAllText = rootView.findViewById(R.id.tv_home_songs_all);
        albumsAllText = rootView.findViewById(R.id.tv_home_albums_all);
        recentAllText = rootView.findViewById(R.id.tv_home_recent_all);
        // This runs after every view field is assigned, since both the offline branch and the task
        // callback touch emptyLayout, progressBar and homeLayout.
        loadHomeData();

        artistList.addOnItemTouchListener(new ItemClickTouchListener(getActivity(),
                new ItemClickTouchListener.OnItemClickCallback() {
                    @Override
                    public void onItemClick(final View v, final int position) {
                        // The string resource sent here picks the artist branch of the listener,
                        // which opens AlbumDetailFragment.
                        playbackHelper.handleItemClick(position,
                                getString(R.string.artist));
                    }
                }));

        albumList.addOnItemTouchListener(new ItemClickTouchListener(getActivity(),
                new ItemClickTouchListener.OnItemClickCallback() {
                    @Override
                    public void onItemClick(final View v, final int position) {
                        // The albums string picks the branch that starts SongByCatActivity with
                        // the album id and name.
                        playbackHelper.handleItemClick(position,
                                getString(R.string.albums));
                    }
                }));

        // Each "all" link pushes a list fragment with the same hide, add and back stack pattern
        // used for artist taps. It also sets the action bar title to the same string used as tag
        // and back stack name.
        artistAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final ArtistListFragment artistFragment = new ArtistListFragment();
                final FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction
                        .hide(getParentFragmentManager().getFragments().get(getParentFragmentManager().getBackStackEntryCount()));
                transaction.add(R.id.fragment, artistFragment,
                        getString(R.string.artist));
                transaction.addToBackStack(getString(R.string.artist));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar()
                        .setTitle(
                                getString(R.string.artist));
            }
        });

        albumsAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final AlbumListFragment albumFragment = new AlbumListFragment();
                final FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction
                        .hide(getParentFragmentManager().getFragments().get(getParentFragmentManager().getBackStackEntryCount()));
                transaction.add(R.id.fragment, albumFragment,
                        getString(R.string.albums));
                transaction.addToBackStack(getString(R.string.albums));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar()
                        .setTitle(
                                getString(R.string.albums));
            }
        });

        // The song list is tagged and titled with the all_songs string, not the songs string used
        // for the trending tap category.
        songsAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final SongListFragment songFragment = new SongListFragment();
                final FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction
                        .hide(getParentFragmentManager().getFragments().get(getParentFragmentManager().getBackStackEntryCount()));
                transaction.add(R.id.fragment, songFragment,
                        getString(R.string.all_songs));
                transaction.addToBackStack(getString(R.string.all_songs));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar()
                        .setTitle(
                                getString(R.string.all_songs));
            }
        });

        recentAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Any exception from AdManager.show is printed and swallowed, so a failure there
                // does not escape the click handler.
                try {
                    AdManager.show(1);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return rootView;
    }

    /**
     * Without a network the request is never built and the error view is shown at once. With one,
     * HomeDataTask runs and its PlaylistsCallback updates the views.
     */
    private void loadHomeData() {
        if (playbackHelper.isNetworkAvailable()) {
            // Only the first argument ("home") and 0 carry values in this request. The rest are
            // empty strings and a null.
            final RequestBody request =
                    playbackHelper.buildRequest("home", 0, "", "", "", "", "", "",
                            "",
                            "", "", "", "", "", "", "", "",
                            null);
            new HomeDataTask(new PlaylistsCallback() {
                @Override
                public void onEmpty() {
                    emptyLayout.setVisibility(View.GONE);
                    homeLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResult(final String response,
                                final ArrayList<Banner> bannerArray,
                                final ArrayList<Album> albumArray,
                                final ArrayList<Artist> artistArray,
                                final ArrayList<Song> songArray) {
                    // When getActivity() returns null, the lists, adapters and progress bar are all left as
                    // they are.
                    if (getActivity() != null) {
                        // Only a response of exactly "1" is treated as success. Anything else
                        // shows the error view with the server error message.
                        if (response.equals("1")) {
                            // The new data is appended, not replacing what is there, so every list
                            // keeps whatever it held before this result.
                            banners.addAll(bannerArray);
                            albums.addAll(albumArray);
                            artists.addAll(artistArray);

                            trendingSongs.addAll(songArray);

                            // Recent songs come from the local PlaylistStore, capped by
                            // AppState.recentLimit, not from the server response.
                            recentSongs.addAll(songRepository
                                    .loadRecentSongs(true, AppState.recentLimit));
                            // The shared queue is seeded only when it is empty, with the trending
                            // songs, and the first song is shown as now playing under "home".
                            // currentQueue is not set here, so unless it already reads "trend",
                            // the first trending tap still rebuilds the queue and raises
                            // queueChanged.
                            if ((AppState.playQueue.size() == 0)
                                    && (songArray.size() > 0)) {
                                AppState.playQueue.addAll(songArray);
                                ((BaseActivity) getActivity())
                                        .updateNowPlaying(AppState.playQueue.get(
                                                0),
                                                "home");
                            }
                            // Visibility is decided from the filled lists before the adapters are
                            // attached. An empty section is hidden instead of showing an empty
                            // strip.
                            updateSectionVisibility();

                            bannerAdapter =
                                    new BannerPagerAdapter(getActivity(),
                                            banners);
                            bannerPager.setAdapter(bannerAdapter);
                            // When bannerAdapter.getCount() exceeds 2, the pager opens on index 1 instead
                            // of 0.
                            if (bannerAdapter.getCount() > 2)
                                bannerPager.setCurrentItem(1);

                            artistAdapter =
                                    new HomeArtistsAdapter(artists);
                            artistList.setAdapter(artistAdapter);

                            trendingAdapter =
                                    new RecentAdapter(getActivity(),
                                            trendingSongs,
                                            new PositionCallback() {
                                                @Override
                                                public void onPosition(final int position) {
                                                    // The network is checked again at tap time. When
                                                    // offline, only a toast is shown and AppState is not
                                                    // touched.
                                                    if (playbackHelper
                                                            .isNetworkAvailable()) {
                                                        playbackHelper
                                                                .handleItemClick(position,
                                                                        getString(
                                                                                R.string.songs));
                                                    } else
                                                        Toast.makeText(getActivity(),
                                                                getResources().getString(
                                                                        R.string.err_internet_not_conn),
                                                                Toast.LENGTH_SHORT)
                                                                .show();
                                                }

                                                // An empty callback, so an empty trending list
                                                // triggers nothing here.
                                                @Override
                                                public void onEmpty() {

                                                }
                                            });
                            songList.setAdapter(trendingAdapter);

                            recentAdapter =
                                    new RecentAdapter(getActivity(), recentSongs,
                                            new PositionCallback() {
                                                @Override
                                                public void onPosition(final int position) {
                                                    if (playbackHelper
                                                            .isNetworkAvailable()) {
                                                        playbackHelper
                                                                .handleItemClick(position,
                                                                        getString(
                                                                                R.string.recent));
                                                    } else
                                                        Toast.makeText(getActivity(),
                                                                getResources().getString(
                                                                        R.string.err_internet_not_conn),
                                                                Toast.LENGTH_SHORT)
                                                                .show();
                                                }

                                                @Override
                                                public void onEmpty() {

                                                }
                                            });
                            recentList.setAdapter(recentAdapter);

                            albumAdapter =
                                    new HomeAlbumsAdapter(albums);
                            albumList.setAdapter(albumAdapter);
                            homeLayout.setVisibility(View.VISIBLE);

                            // On success this message is stored but not displayed. emptyLayout
                            // keeps whatever visibility it had.
                            errorMessage =
                                    getString(R.string.err_no_artist_found);
                        } else {
                            errorMessage =
                                    getString(R.string.err_server);
                            ((TextView) emptyLayout.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                        // The spinner is hidden on both success and server error, but only inside
                        // the attached check.
                        progressBar.setVisibility(View.GONE);
                    }

                    // Both ad containers are filled after every result, including when the
                    // fragment is detached or the response is not "1".
                    playbackHelper.showBannerAd(adContainer);
                    playbackHelper.showBannerAd(adContainer2);
                }

            }, request).execute();
        } else {
            // In the offline branch homeLayout keeps its current visibility, and only the message,
            // the error view and the spinner change.
            errorMessage =
                    getString(R.string.err_internet_not_conn);
            ((TextView) emptyLayout.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            emptyLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Example: 2 recent songs hide the recent section, because it needs at least 3. With 3 recent
     * songs it shows. The trending, artist and album sections hide only when their list is empty.
     */
    private void updateSectionVisibility() {
        if (recentSongs.size() < 3)
            recentLayout.setVisibility(View.GONE);
        else
            recentLayout.setVisibility(View.VISIBLE);
        if (trendingSongs.size() == 0)
            trendingLayout.setVisibility(View.GONE);
        else
            trendingLayout.setVisibility(View.VISIBLE);
        if (artists.size() == 0)
            artistLayout.setVisibility(View.GONE);
        else
            artistLayout.setVisibility(View.VISIBLE);
        if (albums.size() == 0)
            albumsLayout.setVisibility(View.GONE);
        else
            albumsLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // The menu is cleared before inflating, so items already in it are not duplicated next to
        // the search item.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // The search item sits in the bar if there is room, and its SearchView collapses back into
        // the icon.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        final SearchView searchView =
                (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // queryListener is a field, so every menu rebuild attaches the same listener instance.
        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener queryListener =
            new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(final String query) {
                    // Only spaces are encoded. For example, "blue sky" becomes "blue%20sky", and
                    // other characters are left as typed.
                    AppState.searchQuery = query.replace(" ", "%20");
                    final SearchResultFragment searchList =
                            new SearchResultFragment();
                    // Search uses lookups by tag ("home" string and "dashboard"), unlike the
                    // index-based hide used by the other navigation in this class.
                    final FragmentManager fragmentManager = getParentFragmentManager();
                    final FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Home and the Dashboard that holds it, bottom bar included, are hidden
                    // while the results show.
                    transaction.hide(
                            fragmentManager.findFragmentByTag(getString(R.string.home)));
                    transaction.hide(fragmentManager.findFragmentByTag("dashboard"));
                    // The results fragment goes into R.id.fragment under the search tag and is
                    // added to the back stack, so Back pops it and shows the hidden fragments
                    // again.
                    transaction.add(R.id.fragment, searchList,
                            getString(R.string.search));
                    transaction.addToBackStack(getString(R.string.search));

                    transaction.commit();
                    // Returning true marks the submission as handled by this listener.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(final String query) {
                    // Returning false leaves text changes to the SearchView itself, so no search
                    // runs while typing.
                    return false;
                }

            };

}
