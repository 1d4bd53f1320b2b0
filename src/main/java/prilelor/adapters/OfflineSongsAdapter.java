package prilelor.adapters;

import prilelor.callback.PositionCallback;
import prilelor.items.Song;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class OfflineSongsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public OfflineSongsAdapter(Context context, ArrayList<Song> songs, PositionCallback listener, String type) {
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
}
