/*
 * Wraps another RecyclerView adapter and can add one footer view as an extra last row. It does
 * this only when the wrapped adapter has at least one item. View types, holder creation and
 * binding go to the wrapped adapter at the same positions. The footer gets its own view type, and
 * its holder is never bound.
 */
package com.cyvevio.d5.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class ReadFootPrintAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The footer's view type, which must not clash with any type the wrapped adapter returns.
     */
    private final static int LOADMORE = 1001;
    private final static int NORMAL = 1002;
    private RecyclerView.Adapter internalAdapter;
    private View mFooterView;

    public ReadFootPrintAdapterWrapper(RecyclerView.Adapter adapter) {
        this.internalAdapter = adapter;
        mFooterView = null;
    }

    /**
     * Only one footer is kept, and a later call replaces it.
     */
    public void addFooterView(View footView) {
        mFooterView = footView;
    }

    /**
     * Notifies the wrapped adapter and then this one, so anything observing either of them
     * refreshes.
     */
    public void notifyDataChanged() {
        internalAdapter.notifyDataSetChanged();
        notifyDataSetChanged();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == LOADMORE) {
            // Each footer holder wraps the same view instance.
            return new LoadMoreViewHolder(mFooterView);
        } else {
            return internalAdapter.createViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof LoadMoreViewHolder)) {
            // The footer always comes after the wrapped rows, so their positions pass through
            // unchanged.
            internalAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        int itemCount = internalAdapter.getItemCount();
        // For example, 5 wrapped items plus a footer give 6, while 0 items give 0, so an empty
        // list shows no footer.
        if (mFooterView != null && itemCount != 0) {
            itemCount++;
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // With 6 rows, position 5 is the footer.
        if (mFooterView != null
                && getItemCount() - 1 == position) {
            return LOADMORE;
        }
        return internalAdapter.getItemViewType(position);

    }

    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        public LoadMoreViewHolder(View itemView) {
            super(itemView);

        }
    }

}
