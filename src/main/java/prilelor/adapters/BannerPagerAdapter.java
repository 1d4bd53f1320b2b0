package prilelor.adapters;

import prilelor.items.Banner;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter {
    public BannerPagerAdapter(Context context, ArrayList<Banner> banners) {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
