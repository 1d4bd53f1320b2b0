/*
 * Feeds a RecyclerView with albums, where a null entry in the list stands for a loading row drawn
 * as a progress bar. getItemViewType picks the row type from whether the entry is null,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills album rows with
 * name, artwork and, unless hideArtist is set, the artist. AlbumFilter narrows the shown list by
 * album name on a background thread and swaps it in on the UI thread. allAlbums keeps the full
 * list to filter from.
 */
package prilelor.adapters;

import prilelor.dadyso.R;
import prilelor.items.Album;
import prilelor.utils.ApiService;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AlbumsAdapter extends RecyclerView.Adapter {
    /**
     * Row types returned by getItemViewType; any value other than viewTypeItem that reaches
     * onCreateViewHolder gets the progress layout.
     */
    private final int viewTypeItem = 1;
    private final int viewTypeProgress = 0;
    /**
     * The list currently shown, which every position lookup indexes. It starts as the very list
     * passed in and is replaced by publishResults after each filter run.
     */
    private ArrayList<Album> albums;
    /**
     * Source list for filtering, the same object as the constructor's data, so entries the caller
     * adds later, including null loading rows, are seen here and, while no filter is applied, in
     * albums too.
     */
    private ArrayList<Album> allAlbums;
    /**
     * Side in pixels of the square artwork, taken once from ApiService.getColumnWidth(2, 5) in the
     * constructor.
     */
    private int imageSize = 0;
    private AlbumFilter filter;
    /**
     * Read by onBindViewHolder through auto-unboxing, so it must not be null.
     */
    private Boolean hideArtist;

    public AlbumsAdapter(Context context, ArrayList<Album> data, Boolean hideArtist) {
        this.albums = data;
        this.hideArtist = hideArtist;
        allAlbums = data;
        ApiService utils = new ApiService(context);
        imageSize = utils.getColumnWidth(2, 5);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when the list is filtered or changed and do not
        // follow an album.
        return position;
    }

    /**
     * True for the null placeholder that marks a loading row; the position must lie within the
     * shown list.
     */
    public boolean isLoading(int position) {
        return (albums.get(position) == null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypeItem) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_albums, parent, false);
            return new AlbumViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
            return new AlbumsProgressViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof AlbumViewHolder) {
            ((AlbumViewHolder) holder).artwork.setLayoutParams(new RelativeLayout.LayoutParams(imageSize, imageSize));
            ((AlbumViewHolder) holder).nameText.setText(albums.get(position).getName());
            ((AlbumViewHolder) holder).artwork.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Picasso loads the artwork asynchronously and shows the song placeholder until it
            // arrives.
            Picasso.get().load(albums.get(position).getImage())
                    .placeholder(R.drawable.placeholder_song)
                    .into(((AlbumViewHolder) holder).artwork);
            ((AlbumViewHolder) holder).nameText.setTypeface(((AlbumViewHolder) holder).nameText.getTypeface(), Typeface.BOLD);
            // When hideArtist is true this branch is skipped and the artist view keeps the
            // visibility set by its layout.
            if (!hideArtist) {
                ((AlbumViewHolder) holder).artistText.setVisibility(View.VISIBLE);
                ((AlbumViewHolder) holder).artistText.setText(albums.get(holder.getAdapterPosition()).getArtist());
            }
        }

    }

    public Album getAlbum(int position) {
        return albums.get(position);
    }

    public void hideProgress() {
        // progressBar is static, so this hides the bar of the most recently created progress row
        // of any AlbumsAdapter; the field is set only in that holder's constructor, so a progress
        // row must exist first.
        AlbumsProgressViewHolder.progressBar.setVisibility(View.GONE);
    }

    public Filter getFilter() {
        // Created on first request and reused, so repeated calls share one AlbumFilter.
        if (filter == null) {
            filter = new AlbumFilter();
        }
        return filter;
    }

    @Override
    public int getItemViewType(int position) {
        if (albums.get(position) != null) {
            return viewTypeItem;
        } else {
            return viewTypeProgress;
        }
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView artwork;
        TextView nameText, artistText;

        AlbumViewHolder(View view) {
            super(view);
            artistText = view.findViewById(R.id.tv_album_artist);
            nameText = view.findViewById(R.id.tv_album_name);
            artwork = view.findViewById(R.id.iv_albums);
        }
    }

    private static class AlbumsProgressViewHolder extends RecyclerView.ViewHolder {

        /**
         * Static: each new progress holder overwrites it, and hideProgress reads it.
         */
        private static ProgressBar progressBar;

        private AlbumsProgressViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    private class AlbumFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // The constraint must not be null. Matching is a case-insensitive substring test on
            // the album name, so a null name throws here; a null loading entry is left out.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();

            // Example: the query "Rock" becomes "rock" and keeps an album named "Soft Rock Hits",
            // since its lowercased name contains it. Matches go into a new list in allAlbums
            // order.
            if (constraint.toString().length() > 0) {
                ArrayList<Album> filtered = new ArrayList<>();
                for (int i = 0, length = allAlbums.size(); i < length; i++) {
                    if (allAlbums.get(i) == null) continue;
                    String data = allAlbums.get(i).getName().toLowerCase();
                    if (data.contains(constraint)) {
                        filtered.add(allAlbums.get(i));
                    }
                }

                result.count = filtered.size();
                result.values = filtered;
            } else {
                synchronized (this) {
                    // An empty query hands back allAlbums itself rather than a copy, so after
                    // publishing, albums and allAlbums are the same list again.
                    result.values = allAlbums;
                    result.count = allAlbums.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after performFiltering; the whole list is swapped, so
            // notifyDataSetChanged rebinds every row.
            albums = (ArrayList<Album>) results.values;
            notifyDataSetChanged();
        }
    }

}
