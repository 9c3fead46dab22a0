// Small replacement of PagerBottomTabStrip (me.majiajie.pagerbottomtabstrip): told of tab taps.
package me.majiajie.pagerbottomtabstrip.listener;

public interface OnTabItemSelectedListener {
    void onSelected(int index, int old);

    void onRepeat(int index);
}
