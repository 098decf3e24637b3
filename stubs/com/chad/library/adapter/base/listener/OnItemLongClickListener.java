// Stand-in for BaseRecyclerViewAdapterHelper's OnItemLongClickListener (not served): added to a
// RecyclerView with addOnItemTouchListener, it reports a long press on a data row.
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class OnItemLongClickListener extends ItemGestureListener {

    @Override
    void onItemLongPress(BaseQuickAdapter adapter, View view, int position) {
        onSimpleItemLongClick(adapter, view, position);
    }

    public abstract void onSimpleItemLongClick(BaseQuickAdapter adapter, View view, int position);
}
