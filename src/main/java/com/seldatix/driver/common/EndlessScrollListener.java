/*
 * Asks a subclass to load the next page once the end of a linear list is on screen. The subclass's
 * loading, last-page and threshold answers gate each request.
 */
package com.seldatix.driver.common;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    LinearLayoutManager layoutManager;
    public EndlessScrollListener(LinearLayoutManager layoutManager){
        this.layoutManager = layoutManager;
    }
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition =  layoutManager.findFirstVisibleItemPosition();

        if (!isLoading() && !isLastPage())
        {
            // Fires when the last visible position reaches the end. For example, 4 visible from
            // position 6 of 10 gives 10 >= 10. A first position of -1 (empty list) and lists
            // shorter than the threshold are skipped.
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                    && firstVisibleItemPosition >= 0
                    && totalItemCount >= getVisibleThreshold())
            {
                // This runs on every qualifying scroll event, so isLoading must turn true before
                // further scrolls arrive, or the load repeats.
                onLoadMore();
            }
        }
    }

    protected abstract void onLoadMore();

    public abstract boolean isLoading();

    public abstract boolean isLastPage();

    public abstract int getVisibleThreshold();
}
