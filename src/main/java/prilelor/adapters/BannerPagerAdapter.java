/*
 * One pager page per banner, showing the banner's title and its image loaded by Picasso. Pages are
 * built on demand in instantiateItem, and the page view is itself the key object that ViewPager
 * hands back to destroyItem and isViewFromObject. A tap opens SongByCatActivity, passing the
 * banner's id, name and songs as extras.
 */
package prilelor.adapters;

import prilelor.dadyso.R;
import prilelor.dadyso.SongByCatActivity;
import prilelor.items.Banner;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One page per home banner: its image and title. A tap opens the banner's songs, which travel
 * with it, in SongByCatActivity.
 */
public class BannerPagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<Banner> banners;

    /**
     * The list is kept as given, not copied, so getCount and the pages follow the caller's list.
     */
    public BannerPagerAdapter(Context context, ArrayList<Banner> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The layout is inflated with attachToRoot false and added to the container below, so the
        // page is attached exactly once.
        View page = LayoutInflater.from(context).inflate(R.layout.layout_banner, container, false);
        ((TextView) page.findViewById(R.id.tv_banner)).setText(banners.get(position).getName());
        Picasso.get().load(banners.get(position).getImage()).placeholder(R.drawable.placeholder_song)
                .into((RoundedImageView) page.findViewById(R.id.iv_banner));
        // position is final and captured here, so each page's tap reads the banner at the index
        // the page was built for.
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same extras HomeFragment puts for a banner.
                Intent intent = new Intent(context, SongByCatActivity.class);
                intent.putExtra("type", context.getString(R.string.banner));
                intent.putExtra("id", banners.get(position).getId());
                intent.putExtra("name", banners.get(position).getName());
                intent.putExtra("songs", banners.get(position).getSongs());
                context.startActivity(intent);
            }
        });
        // ViewPager expects instantiateItem to add the view itself; returning the view without
        // adding it would leave the page blank.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the page view returned by instantiateItem, so it can be cast and
        // removed directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This is an identity check, which works because the key object and the page view are the
        // same instance.
        return view == object;
    }
}
