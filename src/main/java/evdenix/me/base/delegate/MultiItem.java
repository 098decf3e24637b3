package evdenix.me.base.delegate;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A row of a MultiItemAdapter: its view type and the object it shows.
 */
public class MultiItem implements MultiItemEntity {
    private final int itemType;
    private final Object data;

    public MultiItem(int itemType, Object data) {
        this.itemType = itemType;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public Object getData() {
        return data;
    }
}
