/*
 * Shows a list of albums in a RecyclerView with one row type: inflateViewHolder builds each row
 * from layout_albums_home and bindAlbum puts in the bold name and the artwork loaded by Picasso.
 * There is no loading row or null check, so every entry must be a non-null Album.
 */
package prilelor.adapters;

import prilelor.dadyso.R;
import prilelor.items.Album;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeAlbumsAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, so changes to the caller's list appear once the adapter is notified.
     */
    private ArrayList<Album> albums;

    public HomeAlbumsAdapter(ArrayList<Album> data) {
        this.albums = data;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used, since this adapter has a single row type.
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindAlbum((HomeAlbumViewHolder) holder, position);
    }

    public void bindAlbum(HomeAlbumViewHolder holder, int position) {
        // The bold style is applied on every bind, keeping the view's current typeface family.
        holder.title.setTypeface(holder.title.getTypeface(), Typeface.BOLD);
        holder.title.setText(albums.get(position).getName());
        // The song placeholder stays until Picasso finishes loading the artwork.
        Picasso.get().load(albums.get(position).getImage()).placeholder(R.drawable.placeholder_song).into(holder.artwork);
    }

    public HomeAlbumViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_albums_home, parent, false);
        return new HomeAlbumViewHolder(itemView);
    }

    class HomeAlbumViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView artwork;
        TextView title;

        HomeAlbumViewHolder(View view) {
            super(view);
            artwork = view.findViewById(R.id.iv_albums);
            title = view.findViewById(R.id.tv_album_name);
        }
    }
}
