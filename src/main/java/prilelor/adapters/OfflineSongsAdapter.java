package prilelor.adapters;

import prilelor.callback.PositionCallback;
import prilelor.dadyso.R;
import prilelor.items.Song;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Rows of songs kept on the device (title and artist). songs is what is shown; allSongs is the
 * full list that the title filter searches and tap positions refer to, as in SongsAdapter.
 */
public class OfflineSongsAdapter extends RecyclerView.Adapter<OfflineSongsAdapter.OfflineSongViewHolder> {
    private ArrayList<Song> songs;
    private ArrayList<Song> allSongs;
    private PositionCallback listener;
    private SongFilter filter;

    /**
     * type names the list the songs come from (e.g. "downloads"); every list shows its rows alike.
     */
    public OfflineSongsAdapter(Context context, ArrayList<Song> songs, PositionCallback listener, String type) {
        this.songs = songs;
        this.allSongs = songs;
        this.listener = listener;
    }

    @Override
    public OfflineSongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_offline_song, parent, false);
        return new OfflineSongViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final OfflineSongViewHolder holder, int position) {
        holder.titleText.setText(songs.get(position).getTitle());
        holder.artistText.setText(songs.get(position).getArtist());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // The index in allSongs, so a filtered list still plays the tapped song.
                    listener.onPosition(allSongs.indexOf(songs.get(holder.getAdapterPosition())));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new SongFilter();
        }
        return filter;
    }

    static class OfflineSongViewHolder extends RecyclerView.ViewHolder {
        TextView titleText, artistText;

        OfflineSongViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.tv_offline_song_title);
            artistText = view.findViewById(R.id.tv_offline_song_artist);
        }
    }

    private class SongFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A case-insensitive substring match on the title; an empty text shows the full list.
            String text = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (text.length() > 0) {
                ArrayList<Song> filtered = new ArrayList<>();
                for (Song song : allSongs) {
                    if (song.getTitle().toLowerCase().contains(text)) {
                        filtered.add(song);
                    }
                }
                result.values = filtered;
                result.count = filtered.size();
            } else {
                result.values = allSongs;
                result.count = allSongs.size();
            }
            return result;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            songs = (ArrayList<Song>) results.values;
            notifyDataSetChanged();
        }
    }
}
