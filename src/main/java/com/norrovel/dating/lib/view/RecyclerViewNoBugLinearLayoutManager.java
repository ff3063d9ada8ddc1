package com.norrovel.dating.lib.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.norrovel.dating.lib.utils.Flog;

/**
 * A LinearLayoutManager that survives RecyclerView's "Inconsistency detected" crash, which comes
 * when the data changes between a notify and the next layout.
 */
public class RecyclerViewNoBugLinearLayoutManager extends LinearLayoutManager {
    public RecyclerViewNoBugLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Flog.d("RecyclerViewNoBug", "layout skipped: " + e);
        }
    }
}
