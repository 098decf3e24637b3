/*
 * Shows a grid of categories fetched through the CommonRequest client and opens the album list for
 * a tapped category. init attaches the adapter to categoryList, starts the request, and makes the
 * search field act as a button that opens the track search screen. getCategories returns early
 * while categoryList already holds items, so tapping the empty view retries only when nothing has
 * loaded. On failure the empty view's text is replaced with an error message.
 */
package com.evlezo.view;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlezo.activity.R;
import com.squareup.picasso.Picasso;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import evdenix.me.base.component.AppApplication;
import evdenix.me.base.component.BaseActivity;
import evdenix.me.base.delegate.ArrayAdapter;
import evdenix.me.base.utils.ContentUtil;

@EActivity(R.layout.activity_xmly_categories)
public class XMLYCategoriesActivity extends BaseActivity {
    @ViewById
    Toolbar barTitle;
    @ViewById
    ImageButton imbActionLeft;
    @ViewById
    ImageButton imbActionRight;
    @ViewById
    SearchView edtSearch;
    @ViewById
    TextView txvTitle;
    @ViewById
    GridView grvItems;
    @ViewById
    TextView txvEmpty;
    @ViewById
    TextView txtMarkContent;

    private ItemsAdapter adapter;
    private List<Category> categoryList = new ArrayList<>();

    @AfterViews
    void init() {
        // txvEmpty shows while the grid has no items, and it also acts as the retry button.
        grvItems.setEmptyView(txvEmpty);
        // The adapter wraps categoryList, so adding to the list and notifying the adapter updates
        // the grid.
        adapter = new ItemsAdapter(getContext(), categoryList);
        grvItems.setAdapter(adapter);
        // Must come after the adapter is created, since the success callback notifies it.
        getCategories();

        // the search field is not editable here; tapping it opens the search screen
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) edtSearch.findViewById(R.id.search_src_text);
        // Without focus, a tap cannot start text entry in the field.
        searchAutoComplete.setFocusable(false);
        searchAutoComplete.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a touch that detectClickEvent judges a click opens search; returning true
                // consumes every event, so the field itself gets none.
                if (detectClickEvent(v, event)) {
                    XMLYSearchTracksActivity_.intent(getContext()).start();
                }
                return true;
            }
        });
    }

    @Click
    void imbActionLeftClicked() {
        this.finish();
    }

    @Click
    void imbActionRightClicked() {
        startActivity(PlayerActivity_.intent(this.getContext()).get());
    }

    @Click
    void txvEmptyClicked() {
        getCategories();
    }

    /**
     * Receives the Category under the tapped cell; its id and name become the album screen's
     * extras.
     */
    @ItemClick
    void grvItems(Category category) {
        XMLYAlbumsActivity_.intent(this.getContext()).categoryId(category.getId())
                .tagName(category.getCategoryName()).start();
    }

    private void getCategories() {
        // Skips the request once categories are loaded, so extra taps on the empty view add no
        // duplicates.
        if (null != categoryList && categoryList.size() > 0) return;
        // The request is sent with no parameters.
        HashMap<String, String> map = new HashMap<>();
        CommonRequest xmRequest = AppApplication.getXmRequest(getContext());

        xmRequest.getCategories(map, new IDataCallBack<CategoryList>() {
            @Override
            public void onSuccess(CategoryList categoryList) {
                // The parameter hides the field, so the field is reached through the outer class
                // name.
                XMLYCategoriesActivity.this.categoryList.addAll(categoryList.getCategories());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int i, String s) {
                // The list stays empty, so the empty view stays visible with this text and can be
                // tapped to retry.
                txvEmpty.setText("获取数据失败，请检查网络是否正常");
            }
        });
    }

    /**
     * Reuses recycled cells through a ViewHolder kept in each view's tag.
     */
    private class ItemsAdapter extends ArrayAdapter<Category> {

        public ItemsAdapter(Context context, List<Category> objects) {
            super(context, objects);
        }

        @Override
        public View createView(Category item, View v, ViewGroup parent) {
            ViewHolder holder;

            // A null v means there is no cell to reuse: one is inflated and its holder is stored;
            // otherwise the stored holder is taken back.
            if (null == v) {
                v = getLayoutInflater().inflate(R.layout.listitem_category_item, parent, false);
                holder = new ViewHolder(v);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            holder.txvTitle.setText(item.getCategoryName());
            String picUrl = item.getCoverUrlLarge();
            if (!ContentUtil.isEmpty(picUrl))
                Picasso.with(getContext()).load(picUrl).into(holder.imvIcon);
            return v;
        }
    }

    /**
     * Holds the two child views, looked up once for each inflated cell.
     */
    private class ViewHolder {
        ImageView imvIcon;
        TextView txvTitle;

        public ViewHolder(View v) {
            this.imvIcon = (ImageView) v.findViewById(R.id.imvIcon);
            this.txvTitle = (TextView) v.findViewById(R.id.txvTitle);
        }
    }
}
