package prilelor.adapters;

import prilelor.callback.PositionCallback;
import prilelor.items.Playlist;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public PlaylistAdapter(Context context, ArrayList<Playlist> playlists, PositionCallback listener, boolean online) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public android.widget.Filter getFilter() {
        return null;
    }

    public Playlist getItem(int position) {
        return null;
    }
}
