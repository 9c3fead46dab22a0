package com.jalvitra.welreno_atk_3.commonui

import android.content.Context
import android.support.v7.widget.LinearLayoutManager

/**
 * 在 wrap_content 的 RecyclerView 里摆出全部行的 LinearLayoutManager
 * （support 库的 LinearLayoutManager 默认开启 auto measure，按全部子项测量高度）。
 */
class FullyLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
        LinearLayoutManager(context, orientation, reverseLayout)
