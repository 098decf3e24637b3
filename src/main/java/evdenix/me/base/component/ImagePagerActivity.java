/*
 * Shows photoList one photo per page in a ViewPager with a CirclePageIndicator under it. init
 * wraps the shared photoList in a PhotoAdapter, hands the pager to the indicator, and then moves
 * to defaultPosition only when that index lies inside the list. Each page is built fresh in
 * instantiateItem: a full-size image that Picasso loads from the photo's path, plus a white
 * caption pinned to the bottom when showDescription is set. destroyItem removes that same page
 * view again.
 */
package evdenix.me.base.component;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import evdenix.me.base.db.Photo;

/**
 * Shows a list of photos one per page, starting at defaultPosition, with an optional description
 * under each. The views and extras are bound by ImagePagerActivity_.
 */
public class ImagePagerActivity extends BaseActivity {

    ViewPager vpgGallery;
    CirclePageIndicator indicator;

    boolean inEdit;
    int defaultPosition;
    boolean showDescription;
    ArrayList<Photo> photoList;

    /**
     * Needs vpgGallery and indicator bound before it runs. A null photoList becomes an empty one,
     * so getCount returns 0 and the pager shows no pages instead of failing.
     */
    void init() {
        if (photoList == null) {
            photoList = new ArrayList<>();
        }
        vpgGallery.setAdapter(new PhotoAdapter());
        // The adapter is set first so the indicator can read the page count through the pager.
        indicator.setViewPager(vpgGallery);
        // An index outside the list leaves the pager on its first page. For example, -1, or 5 with
        // 3 photos, both skip the jump.
        if (defaultPosition >= 0 && defaultPosition < photoList.size()) {
            vpgGallery.setCurrentItem(defaultPosition);
        }
    }

    private class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photoList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view is itself the key object, because instantiateItem returns the same
            // FrameLayout it adds.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Photo photo = photoList.get(position);
            FrameLayout page = new FrameLayout(container.getContext());
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            Picasso.with(container.getContext()).load(photo.getPath()).into(image);
            if (showDescription) {
                TextView description = new TextView(container.getContext());
                description.setText(photo.getDescription());
                description.setTextColor(Color.WHITE);
                page.addView(description, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            }
            // The page is added to the container here, and destroyItem removes exactly this view
            // when the pager drops the position.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
