/*
 * A CheckBox whose onTouchEvent always returns false, so taps never toggle it and the touch goes
 * to its parent.
 */
package com.jalvitra.welreno_atk_3.user

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.CheckBox

class PayCheckBox : CheckBox {
    constructor(context: Context, attr: AttributeSet?) : super(context, attr)
    constructor(context: Context) : this(context, null)
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return false
    }

}
