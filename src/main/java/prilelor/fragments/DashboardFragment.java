package prilelor.fragments;

import prilelor.dadyso.MainActivity;
import prilelor.dadyso.OfflineMusicActivity;
import prilelor.dadyso.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.d;
import androidx.fragment.app.j;
import androidx.fragment.app.p;

import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.irfaan008.irbottomnavigation.f;
import com.irfaan008.irbottomnavigation.g;

/**
 * Hosts the bottom navigation and shows one child screen at a time in R.id.fragment_dash.
 */
public class DashboardFragment extends d {

    private j fragmentManager;
    static SpaceNavigationView navigationView;

    @Override
    public View a(LayoutInflater inflater,
                  ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        d(true);

        fragmentManager = u();
        navigationView = view.findViewById(R.id.space);
        navigationView.a(savedInstanceState);
        // The order of these four items sets the indexes 0 to 3 that the switch below handles, so
        // reordering or adding items means updating the switch.
        navigationView.a(new f(b(R.string.home), R.mipmap.ic_home_bottom));
        navigationView.a(new f(b(R.string.recent), R.mipmap.ic_recent));
        navigationView.a(new f(b(R.string.categories), R.mipmap.ic_categories));
        navigationView.a(new f(b(R.string.latest), R.mipmap.ic_latest));

        // Home is shown first, under the same title that index 0 uses.
        switchFragment(new HomeFragment(), b(R.string.home));

        navigationView.setSpaceOnClickListener(new g() {
            @Override
            public void a() {
                Intent intent = new Intent(n(), OfflineMusicActivity.class);
                DashboardFragment.this.a(intent);
            }

            @Override
            public void a(int itemIndex, String itemName) {
                Fragment fragment = null;

                // An index outside 0 to 3 leaves fragment null and changes nothing. Index 1 uses
                // the recently_played title, not the recent label shown on the item.
                switch (itemIndex) {
                    case 0:
                        fragment = new HomeFragment();
                        switchFragment(fragment, DashboardFragment.this.b(R.string.home));
                        break;
                    case 1:
                        fragment = new RecentSongsFragment();
                        switchFragment(fragment, DashboardFragment.this.b(R.string.recently_played));
                        break;
                    case 2:
                        fragment = new CategoriesFragment();
                        switchFragment(fragment, DashboardFragment.this.b(R.string.categories));
                        break;
                    case 3:
                        fragment = new LatestFragment();
                        switchFragment(fragment, DashboardFragment.this.b(R.string.latest));
                        break;
                }
            }

            @Override
            public void b(int itemIndex, String itemName) {

            }
        });

        return view;
    }


    /**
     * The title doubles as the fragment tag and is also handed on through MainActivity.
     */
    public void switchFragment(Fragment fragment, String title) {
        p fragmentTransition = fragmentManager.a();
        fragmentTransition.c(4097);
        // This compares against the localized string, so only a title equal to b(R.string.search)
        // takes the back-stack path. Every other title replaces the current screen without a
        // back-stack entry.
        if (title.equals(b(R.string.search))) {
            // search is added over the hidden current fragment and put on the back stack
            fragmentTransition.b(fragmentManager.d().get(fragmentManager.c()));
            fragmentTransition.a(R.id.fragment_dash, fragment, title);
            fragmentTransition.a(title);
        } else {
            fragmentTransition.b(R.id.fragment_dash, fragment, title);
        }
        fragmentTransition.b();
        ((MainActivity) n()).getSupportActionBar().setTitle(title);
    }

}
