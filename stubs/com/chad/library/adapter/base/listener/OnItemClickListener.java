// Stand-in for BaseRecyclerViewAdapterHelper's OnItemClickListener (not served): added to a
// RecyclerView with addOnItemTouchListener, it reports a tap on a data row.
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class OnItemClickListener extends ItemGestureListener {

    @Override
    void onItemTap(BaseQuickAdapter adapter, View view, int position) {
        onSimpleItemClick(adapter, view, position);
    }

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);
}
