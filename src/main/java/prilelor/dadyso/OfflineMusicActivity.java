package prilelor.dadyso;

import prilelor.fragments.AlbumsFragment2;
import prilelor.fragments.ArtistFragment;
import prilelor.fragments.PlaylistFragment;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The music on the device, in three tabs: albums, artists and offline playlists.
 */
public class OfflineMusicActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_music);

        Toolbar toolbar = findViewById(R.id.toolbar_offline);
        toolbar.setTitle(getString(R.string.device_music));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = findViewById(R.id.vp_offline);
        // All three tabs keep their views: a tab whose view was dropped would come back without
        // its list, since the tabs load only once.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The tabs load when setUserVisibleHint(true) reaches them, which this adapter's
     * one-argument constructor makes FragmentPagerAdapter do.
     */
    private class TabsAdapter extends FragmentPagerAdapter {
        private final int[] titles = {R.string.albums, R.string.artist, R.string.playlist};
        /** The tab made current before its view existed; it is told again once the view is built. */
        private Fragment waiting;

        @SuppressWarnings("deprecation")
        TabsAdapter(FragmentManager manager) {
            super(manager);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return AlbumsFragment2.newInstance(position);
                case 1:
                    return ArtistFragment.newInstance(position);
                default:
                    return PlaylistFragment.newInstance(position);
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titles[position]);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (((Fragment) object).getView() == null) {
                waiting = (Fragment) object;
            }
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            super.finishUpdate(container);
            if (waiting != null && waiting.getView() != null) {
                Fragment shown = waiting;
                waiting = null;
                shown.setUserVisibleHint(true);
            }
        }
    }
}
