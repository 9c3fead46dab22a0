/*
 * Binds a list of strings to item_dialog_list rows and forwards each tap or long press to one
 * listener, together with the row's position.
 */
package com.jalvitra.welreno_atk_3.commonui

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalvitra.welreno_atk_3.R

/**
 * 列表对话框的每一行文字；itemTextColor 为 0 时用布局里的文字颜色。
 */
class DialogListAdapter(private val items: List<String>, private val itemTextColor: Int, private val context: Context) :
        RecyclerView.Adapter<DialogListAdapter.ViewHolder>() {

    interface OnItemClickLister {
        fun onItemClick(v: View, position: Int)

        fun onItemLongClick(v: View, position: Int)
    }

    /**
     * Null until it is set; taps before then are dropped by the safe calls.
     */
    private var onItemClickLister: OnItemClickLister? = null

    fun setOnItemClickLister(onItemClickLister: OnItemClickLister) {
        this.onItemClickLister = onItemClickLister
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dialog_list, parent, false))
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tv_item.text = items[position]
        // The color is applied on every bind because rows are recycled, so a reused row always
        // gets it.
        if (itemTextColor != 0) holder.tv_item.setTextColor(itemTextColor)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_item: TextView = itemView.findViewById(R.id.tv_item)

        init {
            // adapterPosition is read at tap time, so it matches the row's current place; it is
            // NO_POSITION (-1) if the row was removed while still on screen.
            itemView.setOnClickListener { onItemClickLister?.onItemClick(it, adapterPosition) }
            itemView.setOnLongClickListener {
                onItemClickLister?.onItemLongClick(it, adapterPosition)
                // Returning true consumes the long press, so a plain click is not also delivered
                // after it.
                true
            }
        }
    }
}
