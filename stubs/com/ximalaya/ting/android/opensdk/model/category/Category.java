// Stand-in for the Ximalaya open SDK's category model, filled from CommonRequest's catalogue.
package com.ximalaya.ting.android.opensdk.model.category;

public class Category {
    private long id;
    private String categoryName;
    private String coverUrlLarge;

    public Category(long id, String categoryName, String coverUrlLarge) {
        this.id = id;
        this.categoryName = categoryName;
        this.coverUrlLarge = coverUrlLarge;
    }

    public long getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }
}
