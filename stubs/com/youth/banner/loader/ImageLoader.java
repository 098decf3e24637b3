// Stand-in for the Banner library's com.youth.banner.loader.ImageLoader (not served): fills one
// page's ImageView of a Banner from the page's image object.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
