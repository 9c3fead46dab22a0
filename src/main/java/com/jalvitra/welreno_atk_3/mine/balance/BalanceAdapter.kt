/*
 * Renders a fund screen as one list: a header row with the current balance and a recharge button,
 * one row per fund record, and a trailing load-more footer. Adapter positions map as 0 to the
 * header, 1..n to record position-1 and n+1 to the footer. The owning fragment supplies the RFund
 * and must call notifyDataSetChanged after setData, because setData only swaps the reference.
 */
package com.jalvitra.welreno_atk_3.mine.balance

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jalvitra.welreno_atk_3.R
import com.jalvitra.welreno_atk_3.commonui.LoadMoreViewHolder
import com.jalvitra.welreno_atk_3.user.response.RFund

import me.yokeyword.fragmentation.SupportFragment

class BalanceAdapter(val fragment: SupportFragment, var rFund: RFund) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read only at bind time, so changing it shows no effect until the footer is rebound.
     */
    var hasMore = false

    companion object {
        private val HEAD = 0
        private val NORMAL = 1
        private val MORE = 2
    }

    override fun getItemViewType(position: Int): Int {
        when {
            position == 0 -> return HEAD
            // With 3 records the count is 5, positions 1 to 3 are NORMAL and 4 is MORE; with an
            // empty list position 1 is already the footer.
            position == rFund.fund.size + 1 -> return MORE
            else -> return NORMAL

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            HEAD -> {
                return  HeadViewHolder(LayoutInflater.from(fragment.activity).inflate(R.layout.item_balance_head, parent, false))
            }
            NORMAL -> {
                return ViewHolder(LayoutInflater.from(fragment.activity).inflate(R.layout.item_balance, parent, false))
            }
            MORE -> {
                return LoadMoreViewHolder(fragment.activity, parent)
            }
        }
        // Fallback for any view type outside the three constants.
        return  ViewHolder(LayoutInflater.from(fragment.activity).inflate(R.layout.item_balance, parent, false))
    }

    override fun getItemCount(): Int {
        return  rFund.fund.size + 2 // 列表的第一个item位置被当成header
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeadViewHolder) {
            // The balance comes from the first record's available field, with "0.00" shown when
            // there are no records.
            holder.balance?.text = if (rFund.fund.isEmpty()) "0.00" else rFund.fund[0].available
        } else if (holder is LoadMoreViewHolder) {
            holder.itemView.visibility = if (!hasMore) View.GONE else View.VISIBLE
        } else if (holder is ViewHolder) {
            // Offset by one for the header; getItemViewType routes only positions 1..n here, so
            // the index stays in range.
            val fund = rFund.fund[position - 1]
            holder.type?.text = fund.type
            holder.change?.text = fund.deal_money
            holder.date?.text = fund.create_time
        }

    }

    fun setData(rFund: RFund) {
        this.rFund = rFund
    }

    /**
     * Inner so the click handler can use the adapter's fragment to push the recharge screen.
     */
    inner class HeadViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        val balance = itemView?.findViewById<TextView>(R.id.tv_balance)
        val recharge = itemView?.findViewById<TextView>(R.id.tv_recharge)

        init {
            recharge?.setOnClickListener {
                fragment.start(RechargeFragment.newInstance())
            }
        }
    }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        val type = itemView?.findViewById<TextView>(R.id.tv_balance_type)
        val change = itemView?.findViewById<TextView>(R.id.tv_change)
        val date = itemView?.findViewById<TextView>(R.id.tv_date)
    }
}
