/*
 * Hosts a bottom navigation bar and swaps one of four screen fragments into the R.id.fragment_dash
 * container, starting with HomeFragment. Item indexes 0 to 3 from the anonymous listener pick
 * Home, RecentSongs, Categories or Latest, and its parameterless a() opens OfflineMusicActivity
 * instead. Every switch goes through switchFragment, which uses the fragment manager captured in
 * onCreateView, so it can only run after that method. It also sets the host's action bar title,
 * which requires the host to be MainActivity.
 */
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.irfaan008.irbottomnavigation.f;
import com.irfaan008.irbottomnavigation.g;

public class DashboardFragment extends Fragment {

    /**
     * Assigned in onCreateView from getParentFragmentManager(), so the transactions run in the
     * parent's manager; switchFragment dereferences it, so a call before onCreateView would throw
     * a NullPointerException.
     */
    private FragmentManager fragmentManager;
    /**
     * Static, so all instances share one field, and each onCreateView overwrites it with the view
     * it just inflated.
     */
    static SpaceNavigationView navigationView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        setHasOptionsMenu(true);

        fragmentManager = getParentFragmentManager();
        navigationView = view.findViewById(R.id.space);
        navigationView.a(savedInstanceState);
        navigationView.a(new f(getString(R.string.home), R.mipmap.ic_home_bottom));
        navigationView.a(new f(getString(R.string.recent), R.mipmap.ic_recent));
        navigationView.a(new f(getString(R.string.categories), R.mipmap.ic_categories));
        navigationView.a(new f(getString(R.string.latest), R.mipmap.ic_latest));

        // Fills the container before any tap; the home title takes the replace path, so this first
        // screen leaves no back-stack entry.
        switchFragment(new HomeFragment(), getString(R.string.home));

        navigationView.setSpaceOnClickListener(new g() {
            @Override
            public void a() {
                Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
                startActivity(intent);
            }

            @Override
            public void a(int itemIndex, String itemName) {
                Fragment fragment = null;

                // Cases 0 to 3 build the same four screens, in the same order, as the four items
                // created above; any other index leaves fragment null and changes nothing.
                switch (itemIndex) {
                    case 0:
                        fragment = new HomeFragment();
                        switchFragment(fragment, getString(R.string.home));
                        break;
                    case 1:
                        fragment = new RecentSongsFragment();
                        // The title here comes from recently_played, not the recent string used
                        // for the item's label, so the action bar can differ from the item name.
                        switchFragment(fragment, getString(R.string.recently_played));
                        break;
                    case 2:
                        fragment = new CategoriesFragment();
                        switchFragment(fragment, getString(R.string.categories));
                        break;
                    case 3:
                        fragment = new LatestFragment();
                        switchFragment(fragment, getString(R.string.latest));
                        break;
                }
            }

            @Override
            public void b(int itemIndex, String itemName) {

            }
        });

        return view;
    }


    public void switchFragment(Fragment fragment, String title) {
        // commit() only schedules the transaction, while the title set at the end changes at once,
        // so the title can update a frame before the new fragment appears.
        FragmentTransaction fragmentTransition = fragmentManager.beginTransaction();
        fragmentTransition.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // This compares against the localized string, so only a title equal to
        // getString(R.string.search) takes the back-stack path. Every other title replaces the
        // current screen without a back-stack entry.
        if (title.equals(getString(R.string.search))) {
            // search is added over the hidden current fragment and put on the back stack
            fragmentTransition.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            // The title serves as both the fragment tag and the back-stack name.
            fragmentTransition.add(R.id.fragment_dash, fragment, title);
            fragmentTransition.addToBackStack(title);
        } else {
            // Replace removes every fragment in fragment_dash, including one added by the search
            // path, and adds no back-stack entry.
            fragmentTransition.replace(R.id.fragment_dash, fragment, title);
        }
        fragmentTransition.commit();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

}
