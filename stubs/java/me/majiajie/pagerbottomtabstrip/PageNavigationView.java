// Small replacement of PagerBottomTabStrip (me.majiajie.pagerbottomtabstrip): the bottom tab bar,
// filled by material().addItem(...).build().
package me.majiajie.pagerbottomtabstrip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class PageNavigationView extends LinearLayout {

    public PageNavigationView(Context context) {
        this(context, null);
    }

    public PageNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public MaterialBuilder material() {
        return new MaterialBuilder();
    }

    /**
     * This builder offers only addItem and build, unlike the library's, which also has
     * setDefaultColor and setMode.
     */
    public class MaterialBuilder {
        private final List<NavigationController.Item> items = new ArrayList<>();

        public MaterialBuilder addItem(int drawable, int checkedDrawable, String title, int checkedColor) {
            items.add(new NavigationController.Item(drawable, checkedDrawable, title, checkedColor));
            return this;
        }

        public NavigationController build() {
            return new NavigationController(PageNavigationView.this, items);
        }
    }
}
