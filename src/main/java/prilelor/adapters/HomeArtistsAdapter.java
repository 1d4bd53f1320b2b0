/*
 * Shows a list of artists in a RecyclerView with one row type: inflateViewHolder builds each row
 * from layout_home_artist and bindArtist sets the name and loads the picture with Picasso. Nothing
 * checks for null, so every entry must be a non-null Artist.
 */
package prilelor.adapters;

import prilelor.dadyso.R;
import prilelor.items.Artist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeArtistsAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, so changes to the caller's list appear once the adapter is notified.
     */
    private ArrayList<Artist> artists;

    public HomeArtistsAdapter(ArrayList<Artist> data) {
        this.artists = data;
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used, since there is only one row type.
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindArtist((HomeArtistViewHolder) holder, position);
    }

    public void bindArtist(HomeArtistViewHolder holder, int position) {
        holder.name.setText(artists.get(position).getName());
        // The artist placeholder is shown until the picture finishes loading.
        Picasso.get().load(artists.get(position).getImage()).placeholder(R.drawable.placeholder_artist).into(holder.image);
    }

    public HomeArtistViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_artist, parent, false);
        return new HomeArtistViewHolder(itemView);
    }

    class HomeArtistViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        RoundedImageView image;

        HomeArtistViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_home_artist);
            image = view.findViewById(R.id.iv_home_artist);
        }
    }
}
