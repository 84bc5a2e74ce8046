package adhoc.mlm_app;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page once the user scrolls down to the last row, and not again until more rows
 * have arrived. Scrolling that the code starts itself (smoothScrollToPosition) asks for nothing.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager layoutManager;
    private int previousTotal = ApplicationConstants.previoustotal;
    private boolean loading = true;
    private int current_page = 0;
    private boolean dragged = false;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            dragged = true;
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            dragged = false;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int totalItemCount = layoutManager.getItemCount();
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        if (!loading && dragged && dy > 0 && layoutManager.findLastVisibleItemPosition() == totalItemCount - 1) {
            loading = true;
            current_page++;
            onLoadMore(current_page);
        }
    }

    public abstract void onLoadMore(int current_page);
}
