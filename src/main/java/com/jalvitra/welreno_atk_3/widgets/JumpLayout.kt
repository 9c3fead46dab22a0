/*
 * Shows a title and a content text from an inflated layout. Both are set from XML attributes at
 * construction and can be changed afterward.
 */
package com.jalvitra.welreno_atk_3.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.jalvitra.welreno_atk_3.R

/**
 * 包含title和content的布局，类似原生设置界面的
 */

class JumpLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * Reading gives null if the content view is absent, but writing assumes it exists. This is why
     * init inflates the layout before the first write.
     */
    var content: CharSequence?
        get() {
            val view: TextView? = findViewById(R.id.tv_content)
            return view?.text
        }
        set(text) {
            val tv_content: TextView = findViewById(R.id.tv_content)
            tv_content.text = text
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_jump, this)
        val t = context.obtainStyledAttributes(attrs, R.styleable.JumpLayout)
        setTitle(t?.getString(R.styleable.JumpLayout_jmp_title))
        content = t?.getString(R.styleable.JumpLayout_jmp_content)
        t?.recycle()
    }

    fun setTitle(text: CharSequence?) {
        val tv_title: TextView = findViewById(R.id.tv_title)
        tv_title.text = text
    }



}
