package prilelor.adapters;

import prilelor.callback.PositionCallback;
import prilelor.dadyso.R;
import prilelor.items.Playlist;
import prilelor.utils.PlaylistStore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Grid of playlists, each with a delete control. playlists is what is shown; allPlaylists is the
 * caller's full list, which the name filter searches and a delete shortens.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder> {
    private ArrayList<Playlist> playlists;
    private ArrayList<Playlist> allPlaylists;
    private PositionCallback listener;
    private PlaylistStore playlistStore;
    private PlaylistFilter filter;

    /**
     * online names the kind of the playlists (my playlists or offline ones); both kinds show and
     * delete alike.
     */
    public PlaylistAdapter(Context context, ArrayList<Playlist> playlists, PositionCallback listener, boolean online) {
        this.playlists = playlists;
        this.allPlaylists = playlists;
        this.listener = listener;
        playlistStore = new PlaylistStore(context);
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_playlist, parent, false);
        return new PlaylistViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final PlaylistViewHolder holder, int position) {
        holder.nameText.setText(playlists.get(position).getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onPosition(holder.getAdapterPosition());
                }
            }
        });
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                // A second tap while the row animates away has no position any more.
                if (index == RecyclerView.NO_POSITION) return;
                Playlist playlist = playlists.get(index);
                playlistStore.deletePlaylist(playlist.getId());
                // Out of the full list and, when a filter shows another list, out of that too.
                allPlaylists.remove(playlist);
                playlists.remove(playlist);
                notifyItemRemoved(index);
                if (allPlaylists.isEmpty()) {
                    listener.onEmpty();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new PlaylistFilter();
        }
        return filter;
    }

    /** The playlist at the position of the shown (maybe filtered) list. */
    public Playlist getItem(int position) {
        return playlists.get(position);
    }

    static class PlaylistViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, deleteText;

        PlaylistViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tv_playlist_name);
            deleteText = view.findViewById(R.id.tv_playlist_delete);
        }
    }

    private class PlaylistFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A case-insensitive substring match on the name; an empty text shows the full list.
            String text = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (text.length() > 0) {
                ArrayList<Playlist> filtered = new ArrayList<>();
                for (Playlist playlist : allPlaylists) {
                    if (playlist.getName().toLowerCase().contains(text)) {
                        filtered.add(playlist);
                    }
                }
                result.values = filtered;
                result.count = filtered.size();
            } else {
                result.values = allPlaylists;
                result.count = allPlaylists.size();
            }
            return result;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            playlists = (ArrayList<Playlist>) results.values;
            notifyDataSetChanged();
        }
    }
}
