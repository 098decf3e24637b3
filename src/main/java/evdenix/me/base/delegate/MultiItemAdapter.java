package evdenix.me.base.delegate;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * RecyclerView adapter over MultiItems: a subclass maps each item type to a layout with
 * addItemType and binds the rows in convert.
 */
public abstract class MultiItemAdapter<T extends MultiItem, K extends BaseViewHolder> extends BaseMultiItemQuickAdapter<T, K> {

    public MultiItemAdapter(List<T> data) {
        super(data);
    }
}
