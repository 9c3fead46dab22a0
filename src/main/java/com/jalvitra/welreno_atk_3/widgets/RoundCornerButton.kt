package com.jalvitra.welreno_atk_3.widgets

import android.content.Context
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet

/**
 * 圆角按钮
 */
class RoundCornerButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs)
