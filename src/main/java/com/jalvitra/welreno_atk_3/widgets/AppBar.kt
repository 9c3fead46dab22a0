/*
 * Builds a title bar from a fixed layout that holds a back icon, a title and a right slot. The
 * right slot shows either text or an image. The init block inflates the layout first, then applies
 * the XML attributes through the same public setters callers use, so every setter runs only after
 * its child views exist. Each setter looks its view up by id on every call rather than caching it.
 */
package com.jalvitra.welreno_atk_3.widgets

import android.content.Context
import android.support.annotation.DrawableRes
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.jalvitra.welreno_atk_3.R

/**
 * 各个界面的头布局
 */

class AppBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.app_bar_layout, this)
        val t = context.obtainStyledAttributes(attrs, R.styleable.AppBar)
        setTitle(t.getString(R.styleable.AppBar_title))
        setRight(t.getString(R.styleable.AppBar_right_text))
        // Mode defaults to 1, the text form, and the back icon defaults to shown.
        setMode(t.getInt(R.styleable.AppBar_mode, 1))
        setShowBack(t.getBoolean(R.styleable.AppBar_show_back, true))
        t?.recycle()
    }

    fun setTitle(title: String?) {
        val tv_title: TextView = findViewById(R.id.tv_title)
        tv_title.text = title
    }

    fun setRight(right: String?) {
        val tv_right: TextView = findViewById(R.id.tv_right)
        tv_right.text = right
    }

    fun setMode(mode: Int) {
        // Mode 1 shows the right text; any other value, such as 2, shows the right image instead.
        // INVISIBLE keeps the hidden view's space, so the layout does not shift when the mode
        // changes.
        if (mode == 1) {
            val iv_right: ImageView = findViewById(R.id.iv_right)
            iv_right.visibility = View.INVISIBLE
            val tv_right: TextView = findViewById(R.id.tv_right)
            tv_right.visibility = View.VISIBLE
        } else {
            val tv_right: TextView = findViewById(R.id.tv_right)
            tv_right.visibility = View.INVISIBLE
            val iv_right: ImageView = findViewById(R.id.iv_right)
            iv_right.visibility = View.VISIBLE

        }
    }

    fun setRightImage(@DrawableRes resId: Int) {
        val iv_right = findViewById<ImageView>(R.id.iv_right)
        iv_right.setImageResource(resId)
    }

    fun setOnBackClickListener(listener: View.OnClickListener) {
        val iv_back: ImageView = findViewById(R.id.iv_back)
        iv_back.setOnClickListener(listener)
    }

    /**
     * Only the text view gets this listener; the image shown in other modes needs
     * setOnRightImgClickListener.
     */
    fun setOnRightClickListener(listener: View.OnClickListener) {
        val tv_right: TextView = findViewById(R.id.tv_right)
        tv_right.setOnClickListener(listener)
    }

    fun setOnRightImgClickListener(listener: View.OnClickListener) {
        val iv_right: ImageView = findViewById(R.id.iv_right)
        iv_right.setOnClickListener(listener)
    }

    fun setShowBack(showBack: Boolean) {
        val iv_back: ImageView = findViewById(R.id.iv_back)
        iv_back.visibility = if (showBack) View.VISIBLE else View.INVISIBLE
    }

}
