/*
 * A FrameLayout subclass with no layout behaviour of its own; the one-argument constructor passes
 * null attributes to the two-argument one, which hands both to the superclass.
 */
package com.jalvitra.welreno_atk_3;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class Test extends FrameLayout {

    public Test(@NonNull Context context) {
        this(context, null);
    }

    public Test(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void test() {
        for (int i = 0; i < 10; i++) {

        }
    }
}
