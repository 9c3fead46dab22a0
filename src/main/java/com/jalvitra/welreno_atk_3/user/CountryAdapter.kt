/*
 * Shows countries as rows of name and dialing code in a RecyclerView. Tapping a row posts that
 * row's country as an OnCountry event on RxBus and then pops the hosting fragment. Each ViewHolder
 * looks up its two text views once and sets its click listener in init.
 */
package com.jalvitra.welreno_atk_3.user

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jalvitra.welreno_atk_3.R
import com.jalvitra.welreno_atk_3.RxBus
import com.jalvitra.welreno_atk_3.event.OnCountry
import com.jalvitra.welreno_atk_3.user.response.RCountry

import me.yokeyword.fragmentation.SupportFragment

class CountryAdapter(//将Country通过OnCountry事件回调出去
        val fragment: SupportFragment, val countrys: List<RCountry.Country>) : RecyclerView.Adapter<CountryAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflating with the parent and attachToRoot false gives the row the parent's layout
        // params while leaving the adding to RecyclerView.
        return ViewHolder(LayoutInflater.from(fragment.activity).inflate(R.layout.item_country, parent, false))
    }

    override fun getItemCount(): Int {
        return countrys.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val country = countrys[position]
        holder.tv_name?.text=country.name
        // The dialing code is shown with a plus sign, e.g. code "0086" displays as "+0086".
        holder.tv_code?.text="+"+country.code

    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        val tv_name:TextView? =  itemView?.findViewById(R.id.tv_name)
        val tv_code:TextView? =  itemView?.findViewById(R.id.tv_code)
        init {
            itemView?.setOnClickListener {
                // adapterPosition is read at click time, so a holder whose listener was set once
                // still reports the right row after being recycled.
                RxBus.getInstance().post(OnCountry(countrys[adapterPosition]))
                fragment.pop()
            }
        }
    }
}
