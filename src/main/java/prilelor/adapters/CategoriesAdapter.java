/*
 * Feeds a RecyclerView with artists drawn as round cards, where a null entry stands for a loading
 * row shown as a progress bar. getItemViewType chooses the row type from whether the entry is
 * null, onCreateViewHolder inflates the matching layout, and onBindViewHolder sizes the card,
 * image and divider to one square and fills in name and picture. CategoryFilter narrows the shown
 * list by name on a background thread and publishResults swaps it in, while allCategories keeps
 * the full list to search.
 */
package prilelor.adapters;

import prilelor.dadyso.R;
import prilelor.items.Artist;
import prilelor.utils.ApiService;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategoriesAdapter extends RecyclerView.Adapter {
    private final int viewTypeItem = 1;
    private final int viewTypeProgress = 0;
    /**
     * The list currently shown, which positions index; it is replaced by each published filter
     * result.
     */
    private ArrayList<Artist> categories;
    /**
     * Same object as the constructor's data, so changes the caller makes to that list later show
     * up here, and in categories while no filter is applied.
     */
    private ArrayList<Artist> allCategories;
    private CategoryFilter filter;
    /**
     * Square side in pixels from ApiService.getColumnWidth(3, 20), fixed at construction.
     */
    private int imageSize = 0;

    public CategoriesAdapter(Context context, ArrayList<Artist> data) {
        this.categories = data;
        allCategories = data;
        ApiService utils = new ApiService(context);
        imageSize = utils.getColumnWidth(3, 20);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when filtering reorders or drops rows.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypeItem) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_cat, parent, false);
            return new CategoryViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
            return new CategoriesProgressViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof CategoryViewHolder) {
            CategoryViewHolder hold = ((CategoryViewHolder) holder);
            // The overlay is hidden on every bind, so a recycled view never shows it.
            hold.overlay.setVisibility(View.GONE);
            hold.divider.setLayoutParams(new FrameLayout.LayoutParams(imageSize, imageSize));
            hold.image.setLayoutParams(new FrameLayout.LayoutParams(imageSize, imageSize));
            hold.card.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
            // Using half the side as the corner radius turns the square card and image into
            // circles; for imageSize 201 the integer division gives 100.
            hold.card.setRadius(imageSize / 2);
            hold.image.setCornerRadius(imageSize / 2);
            hold.title.setText(categories.get(position).getName());
            hold.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Loads asynchronously, with the artist placeholder shown until the picture arrives.
            Picasso.get().load(categories.get(position).getImage())
                    .placeholder(R.drawable.placeholder_artist)
                    .into(hold.image);
        }

    }

    public Filter getFilter() {
        if (filter == null) {
            // Built on first request and reused afterwards.
            filter = new CategoryFilter();
        }
        return filter;
    }

    public boolean isLoading(int position) {
        // True for the null entry that marks a loading row.
        return (categories.get(position) == null);
    }

    public Artist getCategory(int position) {
        return categories.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        if (categories.get(position) != null) {
            return viewTypeItem;
        } else {
            return viewTypeProgress;
        }
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView overlay;
        RoundedImageView image;
        CardView card;
        LinearLayout container;
        View divider;

        CategoryViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_cat);
            image = view.findViewById(R.id.iv_cat);
            overlay = view.findViewById(R.id.iv);
            card = view.findViewById(R.id.cv_cat);
            container = view.findViewById(R.id.ll);
            divider = view.findViewById(R.id.view_cat);
        }
    }

    private static class CategoriesProgressViewHolder extends RecyclerView.ViewHolder {
        private static ProgressBar progressBar;

        private CategoriesProgressViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    private class CategoryFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // The constraint must not be null. The filter does a case-insensitive substring match
            // on the artist name; a null name throws, and a null loading entry is left out.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();

            // Example: "BEA" is lowered to "bea" and keeps an artist named "The Beatles"; an empty
            // query skips the loop and returns the full list.
            if (constraint.toString().length() > 0) {
                ArrayList<Artist> filtered = new ArrayList<>();
                for (int i = 0, length = allCategories.size(); i < length; i++) {
                    if (allCategories.get(i) == null) continue;
                    String data = allCategories.get(i).getName().toLowerCase();
                    if (data.contains(constraint)) {
                        filtered.add(allCategories.get(i));
                    }
                }

                result.count = filtered.size();
                result.values = filtered;
            } else {
                synchronized (this) {
                    // The full list itself is returned, not a copy, so clearing the query makes
                    // categories and allCategories the same object again.
                    result.values = allCategories;
                    result.count = allCategories.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; the whole list is swapped, so notifyDataSetChanged rebinds
            // every row.
            categories = (ArrayList<Artist>) results.values;
            notifyDataSetChanged();
        }
    }
}
