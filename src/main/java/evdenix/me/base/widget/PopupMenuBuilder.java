package evdenix.me.base.widget;

import android.content.Context;
import android.support.annotation.MenuRes;
import android.support.v7.widget.PopupMenu;
import android.view.View;

/**
 * Builds a popup menu at an anchor view in one chain: inflate, set the listener, show. build()
 * gives the menu itself, to change items before showing it.
 */
public class PopupMenuBuilder {
    private final PopupMenu popupMenu;

    public PopupMenuBuilder(Context context, View anchor) {
        popupMenu = new PopupMenu(context, anchor);
    }

    public PopupMenuBuilder inflate(@MenuRes int menuRes) {
        popupMenu.inflate(menuRes);
        return this;
    }

    public PopupMenuBuilder setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener listener) {
        popupMenu.setOnMenuItemClickListener(listener);
        return this;
    }

    public PopupMenu build() {
        return popupMenu;
    }

    public PopupMenu show() {
        popupMenu.show();
        return popupMenu;
    }
}
