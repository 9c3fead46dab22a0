package com.jalvitra.welreno_atk_3.widgets

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet

/**
 * 输入框
 */
class DeleteEditTextView(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs)
