package prilelor.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore when the list is laid out or scrolled down to within a few rows of its end, once
 * for each time the list has grown, or the user has scrolled back up, since the last call. A list
 * that fits on the screen reports a zero scroll after each layout, which is enough to ask for its
 * next page.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private static final int visibleThreshold = 5;
    private final LinearLayoutManager layoutManager;
    private int currentPage = 1;
    private int previousTotalItemCount = 0;
    private boolean waiting = false;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        if (waiting && (totalItemCount > previousTotalItemCount || dy < 0)) {
            waiting = false;
        }
        if (!waiting && dy >= 0 && layoutManager.findLastVisibleItemPosition() + visibleThreshold >= totalItemCount) {
            waiting = true;
            previousTotalItemCount = totalItemCount;
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
