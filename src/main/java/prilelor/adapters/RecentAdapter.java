/*
 * Binds song cards (artwork, title, artist) into a single view type and reports a tapped card's
 * position to a PositionCallback. The adapter holds the caller's song list by reference, so the
 * cards and getItemCount follow that list.
 */
package prilelor.adapters;

import prilelor.callback.PositionCallback;
import prilelor.dadyso.R;
import prilelor.items.Song;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Song cards for a horizontal row: artwork, title and artist. A tap reports the card's position
 * to the listener.
 */
public class RecentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Song> songs;
    private PositionCallback listener;

    public RecentAdapter(Context context, ArrayList<Song> songs, PositionCallback listener) {
        this.songs = songs;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_song, parent, false);
        // This is the only holder type created, which makes the cast in onBindViewHolder hold for
        // every row.
        return new SongCardViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        SongCardViewHolder card = (SongCardViewHolder) holder;
        card.title.setText(songs.get(position).getTitle());
        card.artist.setText(songs.get(position).getArtist());
        // The placeholder shows until Picasso finishes loading, and it also stays in place if the
        // image fails to load.
        Picasso.get().load(songs.get(position).getImage()).placeholder(R.drawable.placeholder_song).into(card.image);
        card.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not when the row was bound, so it
                // stays correct after items move.
                listener.onPosition(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    class SongCardViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView image;
        TextView title, artist;

        SongCardViewHolder(View view) {
            super(view);
            // The views are looked up once per holder and then reused on each bind.
            image = view.findViewById(R.id.iv_home_song);
            title = view.findViewById(R.id.tv_home_song);
            artist = view.findViewById(R.id.tv_home_song_artist);
        }
    }
}
