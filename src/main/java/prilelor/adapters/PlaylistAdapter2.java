package prilelor.adapters;

import prilelor.items.Genre;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class PlaylistAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public PlaylistAdapter2(Context context, ArrayList<Genre> playlists) {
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

    public Genre getItem(int position) {
        return null;
    }

    public boolean isFooter(int position) {
        return false;
    }

    public void hideLoadingFooter() {
    }
}
