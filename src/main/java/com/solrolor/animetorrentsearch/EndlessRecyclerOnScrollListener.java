/*
 * Turns scrolling into page requests. On every scroll event it compares the layout manager's item
 * count with the count saved at the last request. Once new items have arrived and the last one is
 * visible, it raises the page number and calls the subclass's onLoadMore.
 */
package com.solrolor.animetorrentsearch;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page once the last item of the list comes into view, and not again until more
 * items have arrived. reset() starts over for a new list.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Item count when the last page was asked for. While loading is true, a larger count means
     * that page has arrived.
     */
    private int previousTotal = 0;
    /**
     * Because this starts true with previousTotal at 0, nothing is asked for until the first page
     * has put at least one item in the list.
     */
    private boolean loading = true;
    private int current_page = 1;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int totalItemCount = mLinearLayoutManager.getItemCount();

        // Example: page 1 brings 10 items, so loading clears; when position 9 shows, page 2 is
        // requested and previousTotal stays 10. If a page adds no items, the count never passes
        // previousTotal and no further page is asked for.
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        if (!loading && mLinearLayoutManager.findLastVisibleItemPosition() == totalItemCount - 1) {
            current_page++;
            loading = true;
            onLoadMore(current_page);
        }
    }

    public void reset() {
        previousTotal = 0;
        loading = true;
        current_page = 1;
    }

    public abstract void onLoadMore(int current_page);
}
