// Small replacement of PagerBottomTabStrip (me.majiajie.pagerbottomtabstrip): one tab per item,
// the first checked; a tap checks another tab (onSelected) or repeats the checked one (onRepeat).
package me.majiajie.pagerbottomtabstrip;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener;

public class NavigationController {
    static final class Item {
        final int icon, checkedIcon, checkedColor;
        final String title;
        TextView view;

        Item(int icon, int checkedIcon, String title, int checkedColor) {
            this.icon = icon;
            this.checkedIcon = checkedIcon;
            this.title = title;
            this.checkedColor = checkedColor;
        }
    }

    private final List<Item> items;
    private final List<OnTabItemSelectedListener> listeners = new ArrayList<>();
    private int selected;

    NavigationController(ViewGroup bar, List<Item> items) {
        this.items = items;
        bar.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            TextView view = new TextView(bar.getContext());
            view.setText(items.get(i).title);
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(v -> setSelect(index));
            bar.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            items.get(i).view = view;
        }
        check(0);
    }

    public void addTabItemSelectedListener(OnTabItemSelectedListener listener) {
        listeners.add(listener);
    }

    /** Checks the tab at index as a tap on it would. */
    public void setSelect(int index) {
        int old = selected;
        if (index == old) {
            for (OnTabItemSelectedListener l : listeners) l.onRepeat(index);
            return;
        }
        check(index);
        for (OnTabItemSelectedListener l : listeners) l.onSelected(index, old);
    }

    private void check(int index) {
        selected = index;
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            boolean on = i == index;
            item.view.setCompoundDrawablesWithIntrinsicBounds(0, on ? item.checkedIcon : item.icon, 0, 0);
            // Unchecked tabs always get Color.GRAY text in this stub, whereas the library's
            // material builder lets setDefaultColor choose that colour.
            item.view.setTextColor(on ? item.checkedColor : Color.GRAY);
        }
    }
}
