package com.jalvitra.welreno_atk_3.commonui

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.jalvitra.welreno_atk_3.R

/**
 * 列表底部的“加载更多”行
 */
class LoadMoreViewHolder(context: Context?, parent: ViewGroup) :
        RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_load_more, parent, false))
