/*
 * Hosts the dashboard fragment in R.id.fragment and switches screens from a drawer with four
 * entries. Each drawer screen is added on top of the hidden current ones as a back-stack entry
 * named by its title. The back-stack listener restores the toolbar title when entries are popped.
 * onCreate also starts AppDetailsTask once per creation.
 */
package prilelor.dadyso;

import prilelor.callback.LoadCallback;
import prilelor.fragments.DashboardFragment;
import prilelor.fragments.DownloadedSongsFragment;
import prilelor.fragments.FavoritesFragment;
import prilelor.fragments.MyPlaylistFragment;
import prilelor.fragments.PlaylistSearchFragment;
import prilelor.task.AppDetailsTask;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * The start: the toolbar, the Dashboard in R.id.fragment, the now-playing bar, and a drawer that
 * opens Favourites, Downloads, My playlists and the server's Playlists over the Dashboard.
 */
public class MainActivity extends BaseActivity {

    private DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The drawer is kept in a field so openFromDrawer can close it after a choice.
        drawer = findViewById(R.id.drawer);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.open_menu,
                R.string.close_menu);
        drawer.addDrawerListener(toggle);
        // syncState aligns the toolbar's drawer icon with the drawer's current open or closed
        // state.
        toggle.syncState();

        // All four entries share one handler that routes by view id. In openFromDrawer, any id
        // other than the first three falls to the playlists screen.
        for (int entry : new int[]{R.id.nav_favourites, R.id.nav_downloads, R.id.nav_my_playlists, R.id.nav_playlists}) {
            findViewById(entry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFromDrawer(v.getId());
                }
            });
        }

        // The title goes back with the screens: the top entry's name, or the Dashboard screen's.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager manager = getSupportFragmentManager();
                int count = manager.getBackStackEntryCount();
                Fragment dashboardScreen = manager.findFragmentById(R.id.fragment_dash);
                if (count > 0) {
                    // Back-stack names are the titles given in openFromDrawer, so after popping to
                    // two entries the title becomes the second entry's name.
                    getSupportActionBar().setTitle(manager.getBackStackEntryAt(count - 1).getName());
                } else if (dashboardScreen != null) {
                    // When the stack is empty, the title comes from the tag of the fragment found
                    // in R.id.fragment_dash; if none is found there, the title is left unchanged.
                    getSupportActionBar().setTitle(dashboardScreen.getTag());
                }
            }
        });

        // On recreation the FragmentManager restores the dashboard itself, so adding it again here
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, new DashboardFragment(), "dashboard").commit();
        }

        // The app details switch downloads and ads; they land in AppState.
        new AppDetailsTask(this, new LoadCallback() {
            @Override
            public void onEmpty() {
            }

            @Override
            public void onResult(String success, String auth, String message) {
            }
        }).execute();
    }

    private void openFromDrawer(int entryId) {
        Fragment screen;
        String title;
        if (entryId == R.id.nav_favourites) {
            screen = new FavoritesFragment();
            title = getString(R.string.favourites);
        } else if (entryId == R.id.nav_downloads) {
            screen = new DownloadedSongsFragment();
            title = getString(R.string.downloads);
        } else if (entryId == R.id.nav_my_playlists) {
            screen = new MyPlaylistFragment();
            title = getString(R.string.my_playlists);
        } else {
            screen = new PlaylistSearchFragment();
            title = getString(R.string.playlists);
        }
        drawer.closeDrawers();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Every visible fragment is hidden rather than removed. Popping the entry reverses both
        // the hide and the add, which brings the previous screen back as it was.
        for (Fragment shown : manager.getFragments()) {
            if (!shown.isHidden()) transaction.hide(shown);
        }
        transaction.add(R.id.fragment, screen, title);
        // The title serves as both the fragment tag and the back-stack name, and the listener
        // above reads it back from there.
        transaction.addToBackStack(title);
        transaction.commit();
        // The title is set directly because adding to the back stack does not call the listener on
        // this path.
        getSupportActionBar().setTitle(title);
    }
}
