/*
 * Lists songs in a RecyclerView with views, downloads, duration, rating and artwork, where a null
 * entry marks a loading row shown as a progress bar. Rows read shared playback state from AppState
 * and PlayerService to swap the thumbnail for an animated equalizer on the song now playing. A row
 * tap reports the song's index in the full, unfiltered list to the PositionCallback, and the
 * option button opens a popup menu to queue, add to or remove from a playlist, share, search
 * YouTube or download. SongFilter narrows the shown list by title while allSongs keeps the full
 * list.
 */
package prilelor.adapters;

import prilelor.dadyso.PlayerService;
import prilelor.dadyso.R;
import prilelor.callback.PositionCallback;
import prilelor.items.Playlist;
import prilelor.items.Song;
import prilelor.utils.ApiService;
import prilelor.utils.AppEventBus;
import prilelor.utils.AppState;
import prilelor.utils.PlaylistStore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;

public class SongsAdapter extends RecyclerView.Adapter {
    private final int viewTypeItem = 1;
    private final int viewTypeProgress = 0;
    /**
     * Full list for filtering and for indexOfSong; it is the same object as the constructor's
     * data, and while no filter is applied songs is too, so a removal from one shows in the other.
     */
    private ArrayList<Song> allSongs;
    /**
     * The shown list, which RecyclerView positions index.
     */
    private ArrayList<Song> songs;
    private SongFilter filter;
    private PositionCallback listener;
    private Context context;
    /**
     * When equal to "playlist", the add-to-playlist menu item becomes a remove item; it must not
     * be null, since showSongMenu calls equals on it.
     */
    private String playlistType;
    private ApiService utils;
    private PlaylistStore playlistStore;

    public SongsAdapter(Context context, ArrayList<Song> data, PositionCallback listener, String playlistType) {
        this.songs = data;
        this.allSongs = data;
        this.context = context;
        this.playlistType = playlistType;
        this.listener = listener;
        utils = new ApiService(context);
        playlistStore = new PlaylistStore(context);
    }


    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list is filtered or a row is removed.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypeItem) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recent_songs, parent, false);
            return new SongViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
            return new SongsProgressViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SongViewHolder) {
            ((SongViewHolder) holder).viewsText.setText(utils.formatNumber(Double.valueOf(songs.get(position).getViews())));
            ((SongViewHolder) holder).downloadsText.setText(utils.formatNumber(Double.valueOf(songs.get(position).getDownloads())));
            ((SongViewHolder) holder).nameText.setText(songs.get(position).getTitle());
            ((SongViewHolder) holder).durationText.setText(songs.get(position).getDuration());
            Picasso.get().load(songs.get(position).getImage()).placeholder(R.drawable.placeholder_song).into(((SongViewHolder) holder).thumbnail);
            ((SongViewHolder) holder).avgRateText.setTypeface(((SongViewHolder) holder).avgRateText.getTypeface(), Typeface.BOLD);
            ((SongViewHolder) holder).avgRateText.setText(songs.get(position).getAverageRating());
            ((SongViewHolder) holder).ratingBar.setRating(Float.parseFloat(songs.get(position).getAverageRating()));


            // The song that is playing now shows the equalizer instead of its thumbnail
            if (PlayerService.isPlaying() && AppState.playQueue.get(AppState.playPosition).getId().equals(songs.get(position).getId())) {
                ((SongViewHolder) holder).thumbnail.setVisibility(View.GONE);
                ((SongViewHolder) holder).equalizer.setVisibility(View.VISIBLE);
                ((SongViewHolder) holder).equalizer.animateBars();

            } else {
                ((SongViewHolder) holder).thumbnail.setVisibility(View.VISIBLE);
                ((SongViewHolder) holder).equalizer.setVisibility(View.GONE);
                ((SongViewHolder) holder).equalizer.stopBars();
            }

            // The artist name is preferred; the category name fills the slot only when the song
            // has no artist.
            if (songs.get(position).getArtist() != null) {
                ((SongViewHolder) holder).categoryText.setText(songs.get(position).getArtist());
            } else {
                ((SongViewHolder) holder).categoryText.setText(songs.get(position).getCategoryName());
            }

            ((SongViewHolder) holder).songListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards against a click that arrives after the list has shrunk, for example
                    // after a filter or a removal, or while the row itself is being removed.
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION && songs.size() > holder.getAdapterPosition()) {
                        // Example: with allSongs [A, B, C] and a filter showing only C, a tap on
                        // C's row reports 2, its index in the full list, not 0.
                        listener.onPosition(indexOfSong(songs.get(holder.getAdapterPosition()).getId()));
                    }
                }
            });

            ((SongViewHolder) holder).optionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position is taken when the menu opens. Every menu action then
                    // uses that same index into songs. A row being removed has no position and no
                    // menu.
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        showSongMenu(((SongViewHolder) holder).optionButton, holder.getAdapterPosition());
                    }
                }
            });

        }


    }

    // Index of the song in the unfiltered list, or 0 if it is not there
    private int indexOfSong(String songId) {
        // Compares ids from the start and stops at the first match, so a missing id cannot be told
        // apart from the first song.
        int index = 0;
        for (int i = 0; i < allSongs.size(); i++) {
            if (songId.equals(allSongs.get(i).getId())) {
                index = i;
                break;
            }
        }
        return index;
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new SongFilter();
        }
        return filter;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks a loading row.
        if (songs.get(position) != null) {
            return viewTypeItem;
        } else {
            return viewTypeProgress;
        }
    }


    class SongViewHolder extends RecyclerView.ViewHolder {

        TextView viewsText, downloadsText, nameText, durationText, avgRateText, categoryText;
        ImageView thumbnail, optionButton, downloadIcon;
        RatingBar ratingBar;
        RelativeLayout songListLayout;
        EqualizerView equalizer;

        SongViewHolder(View view) {
            super(view);
            songListLayout = view.findViewById(R.id.ll_songlist);
            viewsText = view.findViewById(R.id.tv_songlist_views);
            downloadsText = view.findViewById(R.id.tv_songlist_downloads);
            nameText = view.findViewById(R.id.tv_songlist_name);
            durationText = view.findViewById(R.id.tv_songlist_duration);
            avgRateText = view.findViewById(R.id.tv_songlist_avg_rate);
            equalizer = view.findViewById(R.id.equalizer_view);
            categoryText = view.findViewById(R.id.tv_songlist_cat);
            thumbnail = view.findViewById(R.id.iv_songlist);
            optionButton = view.findViewById(R.id.iv_songlist_option);
            ratingBar = view.findViewById(R.id.rb_songlist);
            downloadIcon = view.findViewById(R.id.iv_downlaod_icon);
            // Read once when the holder is created, so a later change to AppState.downloadEnabled
            // reaches only rows created after it.
            if (!AppState.downloadEnabled) {
                downloadsText.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
            }

        }
    }

    private static class SongsProgressViewHolder extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;

        private SongsProgressViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    /**
     * Builds the option menu for one row and hides items whose feature is off; position is the
     * index into songs captured when the button was tapped, and each action looks the song up
     * there when chosen.
     */
    private void showSongMenu(ImageView imageView, final int position) {
        final PopupMenu popupMenu = new PopupMenu(context, imageView);
        popupMenu.getMenuInflater().inflate(R.menu.popup_song, popupMenu.getMenu());
        if (playlistType.equals("playlist")) {
            popupMenu.getMenu().findItem(R.id.popup_add_song).setTitle(context.getString(R.string.remove));
        }
        if (!AppState.queueEnabled) {
            popupMenu.getMenu().findItem(R.id.popup_add_queue).setVisible(false);
        }
        // The YouTube item is hidden when ApiService.isYoutubeAvailable() is false, so the search
        // intent below cannot be chosen then.
        if (!utils.isYoutubeAvailable()) {
            popupMenu.getMenu().findItem(R.id.popup_youtube).setVisible(false);
        }
        if (!AppState.downloadEnabled) {
            popupMenu.getMenu().findItem(R.id.popup_download).setVisible(false);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();

                switch (id) {
                    case R.id.popup_add_queue:
                        // Appends to the shared play queue, then posts a Playlist built from two
                        // empty strings and null on the app event bus.
                        AppState.playQueue.add(songs.get(position));
                        AppEventBus.getBus().post(new Playlist("", "", null));
                        Toast.makeText(context, context.getString(R.string.add_to_queue), Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.popup_add_song:
                        switch (playlistType) {
                            case "playlist":
                                // The store entry goes first, then the row; while no filter is
                                // applied songs is allSongs, so the song leaves the full list too,
                                // whereas under a filter allSongs keeps it.
                                playlistStore.removeFromPlaylist(songs.get(position).getId(), true);
                                songs.remove(position);
                                // notifyItemRemoved animates just this row, and later rows move
                                // down one position; when the last row goes, listener.onEmpty lets
                                // the caller handle an empty list.
                                notifyItemRemoved(position);
                                Toast.makeText(context, context.getString(R.string.remove_from_playlist), Toast.LENGTH_SHORT).show();
                                if (songs.size() == 0) {
                                    listener.onEmpty();
                                }
                                break;
                            default:
                                // Outside a playlist screen the item adds the song to a playlist
                                // through ApiService.
                                utils.addToPlaylist(songs.get(position), true);
                                break;
                        }
                        break;
                    case R.id.popup_share:
                        utils.shareSong(songs.get(position), true);
                        break;

                    case R.id.popup_youtube:
                        // An ACTION_SEARCH intent aimed at the YouTube package with the title as
                        // the query; FLAG_ACTIVITY_NEW_TASK lets it start from a context that is
                        // not an activity.
                        Intent intent = new Intent(Intent.ACTION_SEARCH);
                        intent.setPackage("com.google.android.youtube");
                        intent.putExtra("query", songs.get(position).getTitle());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;
                    case R.id.popup_download:
                        utils.downloadSong(songs.get(position));
                        break;
                }
                // Returns true for every item, marking the click as handled.
                return true;
            }
        });
        popupMenu.show();
    }

    private class SongFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // The constraint must not be null. Search is a case-insensitive substring match on the
            // title, so a null title throws; a null loading entry in allSongs is left out.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();

            // Example: "love" keeps a title such as "Lovely Day", because the lowercased title
            // contains it; an empty query returns allSongs itself.
            if (constraint.toString().length() > 0) {
                ArrayList<Song> filtered = new ArrayList<>();
                for (int i = 0, length = allSongs.size(); i < length; i++) {
                    if (allSongs.get(i) == null) continue;
                    String data = allSongs.get(i).getTitle().toLowerCase();
                    if (data.contains(constraint)) {
                        filtered.add(allSongs.get(i));
                    }
                }

                result.count = filtered.size();
                result.values = filtered;
            } else {
                synchronized (this) {
                    // allSongs itself, not a copy, becomes songs again, so later removals from the
                    // menu change the full list too.
                    result.values = allSongs;
                    result.count = allSongs.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; the whole list is swapped, so notifyDataSetChanged rebinds
            // every row.
            songs = (ArrayList<Song>) results.values;
            notifyDataSetChanged();
        }
    }
}
