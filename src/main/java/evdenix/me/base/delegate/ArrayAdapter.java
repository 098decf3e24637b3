/*
 * A BaseAdapter over a list the caller keeps. The field holds the caller's list reference, so
 * changes to that list show after notifyDataSetChanged. getView passes each position's item and
 * any recycled view to the subclass's createView, and an item's id is simply its position.
 */
package evdenix.me.base.delegate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * AdapterView adapter over a list the caller keeps; a subclass builds each row in createView.
 */
public abstract class ArrayAdapter<T> extends BaseAdapter {
    private final Context context;
    private final List<T> data;
    private final LayoutInflater inflater;

    public ArrayAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
    }

    public abstract View createView(T item, View convertView, ViewGroup parent);

    public Context getContext() {
        return context;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown and getItem is never asked for one.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(getItem(position), convertView, parent);
    }
}
