/*
 * Binds a grid of Genre playlists and, while showFooter is true, one extra loading row after them.
 * The footer sits at index playlists.size(), so positions 0 to size - 1 are playlists. Filtering
 * replaces the shown list with a new list or with allPlaylists itself. hideLoadingFooter removes
 * the footer, and no code shown here turns it back on.
 */
package prilelor.adapters;

import prilelor.dadyso.R;
import prilelor.items.Genre;
import prilelor.utils.ApiService;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid of server playlists. While more pages may come, one loading row follows the playlists:
 * it is not an entry of the list, and hideLoadingFooter drops it for good. playlists is what is
 * shown; allPlaylists is the full list that filtering searches.
 */
public class PlaylistAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The view type values that getItemViewType returns and onCreateViewHolder switches on; any
     * type other than viewTypeItem gets the progress layout.
     */
    private final int viewTypeItem = 1;
    private final int viewTypeFooter = 0;
    private ArrayList<Genre> playlists;
    private ArrayList<Genre> allPlaylists;
    /**
     * Starts true, so a new adapter shows the loading row at once, even when the list is empty.
     */
    private boolean showFooter = true;
    /**
     * Computed once from ApiService.getColumnWidth(2, 5) and used as both width and height, so
     * every artwork is the same square.
     */
    private int imageSize;
    private PlaylistFilter filter;

    public PlaylistAdapter2(Context context, ArrayList<Genre> playlists) {
        this.playlists = playlists;
        allPlaylists = playlists;
        imageSize = new ApiService(context).getColumnWidth(2, 5);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypeItem) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_albums, parent, false);
            return new PlaylistViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
            return new FooterViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer holder binds nothing, so only playlist rows are filled in.
        if (holder instanceof PlaylistViewHolder) {
            PlaylistViewHolder hold = (PlaylistViewHolder) holder;
            // The layout params are set again on every bind because holders are recycled.
            hold.artwork.setLayoutParams(new RelativeLayout.LayoutParams(imageSize, imageSize));
            hold.artwork.setScaleType(ImageView.ScaleType.CENTER_CROP);
            hold.name.setTypeface(hold.name.getTypeface(), Typeface.BOLD);
            hold.name.setText(playlists.get(position).getName());
            Picasso.get().load(playlists.get(position).getImage()).placeholder(R.drawable.placeholder_song)
                    .into(hold.artwork);
        }
    }

    @Override
    public int getItemCount() {
        // For example, 10 playlists with the footer shown give 11 rows, and 10 without it.
        return playlists.size() + (showFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 playlists and the footer shown, position 10 is the footer (type 0), and
        // positions 0 to 9 are items.
        return isFooter(position) ? viewTypeFooter : viewTypeItem;
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new PlaylistFilter();
        }
        return filter;
    }

    /**
     * Indexes the shown list, so position must be below playlists.size(); the footer position has
     * no entry.
     */
    public Genre getItem(int position) {
        return playlists.get(position);
    }

    public boolean isFooter(int position) {
        // Because it reads playlists.size(), after a filter the footer follows the filtered list.
        return showFooter && position == playlists.size();
    }

    /**
     * The guard makes repeated calls harmless. Removal is reported at playlists.size(), the index
     * the footer held.
     */
    public void hideLoadingFooter() {
        if (showFooter) {
            showFooter = false;
            notifyItemRemoved(playlists.size());
        }
    }

    class PlaylistViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView artwork;
        TextView name;

        PlaylistViewHolder(View view) {
            super(view);
            artwork = view.findViewById(R.id.iv_albums);
            name = view.findViewById(R.id.tv_album_name);
        }
    }

    private static class FooterViewHolder extends RecyclerView.ViewHolder {

        private FooterViewHolder(View view) {
            super(view);
        }
    }

    private class PlaylistFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Case-insensitive substring match on the playlist name.
            String text = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            // An empty text keeps allPlaylists itself, so the shown list becomes the full list
            // again, not a copy.
            ArrayList<Genre> filtered = allPlaylists;
            if (text.length() > 0) {
                filtered = new ArrayList<>();
                for (Genre playlist : allPlaylists) {
                    if (playlist.getName().toLowerCase().contains(text)) {
                        filtered.add(playlist);
                    }
                }
            }
            result.values = filtered;
            result.count = filtered.size();
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // This swaps the shown list wholesale, and a full notifyDataSetChanged rebinds every
            // row, the footer included.
            playlists = (ArrayList<Genre>) results.values;
            notifyDataSetChanged();
        }
    }
}
