/*
 * Shows one tagged list of callable profiles in a RecyclerView, with a load-more footer as the
 * last row. Row taps start pages on the grandparent fragment, voice taps ask the parent
 * HomeFragment to play or stop, and call taps go through UserHelper. Play state comes back as
 * OnPlay events on RxBus, is written into each TellData's playStatus and redrawn through
 * onBindViewHolder. The Rx subscriptions live in one CompositeDisposable until release clears
 * them.
 */
package com.jalvitra.welreno_atk_3.phonecall

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.lankton.flowlayout.FlowLayout

import com.bumptech.glide.Glide
import com.jalvitra.welreno_atk_3.BaseFragment
import com.jalvitra.welreno_atk_3.R
import com.jalvitra.welreno_atk_3.RxBus
import com.jalvitra.welreno_atk_3.commonui.LoadMoreViewHolder
import com.jalvitra.welreno_atk_3.event.OnPlay
import com.jalvitra.welreno_atk_3.home.HomeFragment
import com.jalvitra.welreno_atk_3.home.PlayStatus
import com.jalvitra.welreno_atk_3.phonecall.response.TellData
import com.jalvitra.welreno_atk_3.user.UserHelper
import com.jalvitra.welreno_atk_3.web.WebFragment

import io.reactivex.disposables.CompositeDisposable

import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportFragment

import jp.wasabeef.glide.transformations.CropCircleTransformation

class PhoneCallAdapter(private val fragment: SupportFragment, private var tellData: MutableList<TellData>, private val tag: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private const val TYPE_FOOTER = 0
        private const val TYPE_NORMAL = 1
    }

    /**
     * Evaluated at construction, so the fragment must already be attached two levels deep with a
     * SupportFragment grandparent, or the cast throws.
     */
    private val mainFragment = fragment.parentFragment?.parentFragment as SupportFragment
    private val disposables = CompositeDisposable()
    private val circleTransformation by lazy { CropCircleTransformation(fragment.activity) }
    /**
     * Read only when the footer is bound, so the caller has to notify the adapter after changing
     * it.
     */
    var hasMore = false

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        val iv_head = itemView?.findViewById<ImageView>(R.id.iv_head)
        val tv_name = itemView?.findViewById<TextView>(R.id.tv_name)
        val tv_desc = itemView?.findViewById<TextView>(R.id.tv_desc)
        val tv_price = itemView?.findViewById<TextView>(R.id.tv_price)
        val tv_num = itemView?.findViewById<TextView>(R.id.tv_listen_num)
        val iv_call = itemView?.findViewById<ImageView>(R.id.iv_call)
        val iv_voice = itemView?.findViewById<ImageView>(R.id.iv_voice)
        val tv_online = itemView?.findViewById<TextView>(R.id.tv_online)
        val fl_tags = itemView?.findViewById<FlowLayout>(R.id.fl_tags)
        /**
         * Requires the list fragment's parent to be a HomeFragment; that is where playback state
         * and play/stop live.
         */
        val homeFragment = fragment.parentFragment as HomeFragment

        init {
            itemView?.setOnClickListener {
                // Between notifyDataSetChanged and the next layout pass a row has no position.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val data = tellData[adapterPosition]
                // SINGLETASK means an instance of this fragment already in the stack is reused
                // rather than a new one being stacked.
                mainFragment.start(WebFragment.newInstance("https://h2.listen.example/listen/detail/${data.id}", R.drawable.share, data), ISupportFragment.SINGLETASK)
            }
            iv_voice?.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val playStatus = homeFragment.playStatus
                // A tap on the row already playing in this list (PLAY, same tag and position)
                // stops playback. Any other tap plays this row's voice.
                if (playStatus.status == PlayStatus.PLAY && playStatus.tag == tag && playStatus.position == adapterPosition)
                    homeFragment.stop()
                else
                    homeFragment.play(tellData[adapterPosition].voice_url, tag, adapterPosition)
            }
            iv_call?.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                // connect may return no disposable; a returned one is kept so release can cancel
                // it.
                UserHelper.getInstance().connect(mainFragment as BaseFragment, tellData[adapterPosition])?.let { disposables.add(it) }
            }
        }

        fun setTags(tags: String) {
            fl_tags?.removeAllViews()
            // Only trailing empty pieces are dropped: "a,b," gives [a, b], "" gives no tags, but
            // "a,,b" keeps an empty middle tag.
            val tagNames = tags.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (s in tagNames) {
                val view = TextView(fragment.activity)
                view.setTextColor(Color.parseColor("#777777"))
                view.setSingleLine()
                view.textSize = 12f
                view.text = s
                val verticalPadding = fragment.resources.getDimension(R.dimen.default_dis_size_nano).toInt()
                val horizontalPadding = fragment.resources.getDimension(R.dimen.default_dis_size_small).toInt()
                view.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
                view.setBackgroundResource(R.drawable.shape_gray_round)
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                val microMargin = fragment.resources.getDimension(R.dimen.default_dis_size_micro).toInt()
                // Left and bottom margins only, so tags are spaced from the previous tag and the
                // next line in the flow.
                params.setMargins(microMargin, 0, 0, microMargin)
                view.layoutParams = params
                fl_tags?.addView(view)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The footer sits at index tellData.size, so an empty list shows only the footer at
        // position 0.
        return if (position == tellData.size) TYPE_FOOTER else TYPE_NORMAL
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_NORMAL -> ViewHolder(LayoutInflater.from(fragment.activity).inflate(R.layout.item_phone_call, parent, false))
            else -> LoadMoreViewHolder(fragment.activity, parent)
        }
    }

    override fun getItemCount(): Int {
        // Always one more than the data for the footer row.
        return tellData.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            val data = tellData[position]
            Glide.with(fragment).load(data.head).bitmapTransform(circleTransformation).into(holder.iv_head)
            holder.tv_name?.text = data.real_name
            holder.tv_desc?.text = data.desc
            holder.tv_price?.text = "${data.listen_fee}元/次"
            holder.tv_num?.text = "已聆听${data.listen_nums}次"
            // Any value other than 1, including 0 or an unset value, is shown as offline.
            if (data.online != 1) {
                holder.tv_online?.text = "离线"
                holder.tv_online?.setTextColor(Color.WHITE)
                holder.tv_online?.setBackgroundResource(R.drawable.show_unonline_tv)
                holder.iv_call?.setImageResource(R.drawable.state_offline)
            } else {
                holder.tv_online?.text = "在线"
                holder.tv_online?.setTextColor(ContextCompat.getColor(fragment.activity!!, R.color.theme_color))
                holder.tv_online?.setBackgroundResource(R.drawable.show_online_tv)
                // The call icon depends on status only while online; offline rows always show the
                // offline icon.
                when (data.status) {
                    "1" -> holder.iv_call?.setImageResource(R.drawable.new_play)
                    else -> holder.iv_call?.setImageResource(R.drawable.state_call)
                }
            }
            // Tag views are removed and rebuilt on every bind, because recycled holders keep the
            // previous row's tags.
            holder.setTags(data.tags)
            // PLAY shows the animated icon; PREPARE hides the button below.
            Glide.with(fragment).load(when (data.playStatus) {
                PlayStatus.PLAY -> R.drawable.voice_gif
                else -> R.drawable.voice
            }).into(holder.iv_voice)
            // The button is hidden only for PREPARE; STOP and PLAY both leave it visible.
            holder.iv_voice?.visibility = if (data.playStatus == PlayStatus.PREPARE) View.GONE else View.VISIBLE
        } else {
            // The footer row is kept but hidden when there are no more pages.
            holder.itemView.visibility = if (hasMore) View.VISIBLE else View.GONE
        }

    }

    /**
     * Only swaps the reference, without notifying; the caller refreshes the view. Later OnPlay
     * events act on this new list.
     */
    fun setTellData(tellData: MutableList<TellData>) {
        this.tellData = tellData
    }

    /**
     * Appends into whatever list is held, so a list passed earlier to setTellData is changed as
     * well.
     */
    fun addTellData(tellData: MutableList<TellData>) {
        this.tellData.addAll(tellData)
    }

    /**
     * Also ends the RxBus subscription, so rows stop following play state; the CompositeDisposable
     * can still take new disposables afterwards.
     */
    fun release() {
        disposables.clear()
    }

    /**
     * Each OnPlay event resets every row to STOP. Only when the event's tag matches this list does
     * the row at its position take the event status, so at most one row here has another state.
     */
    init {
        // Runs after the property initializers above, so disposables exists; the subscription
        // starts as soon as the adapter is built.
        disposables.add(RxBus.getInstance().toObservable(OnPlay::class.java)
                .map {
                    it.playStatus
                }
                .subscribe({
                    if (it.tag == tag) {
                        tellData.forEach { it.playStatus = PlayStatus.STOP }
                        // A list replaced by a shorter one may no longer hold the position.
                        tellData.getOrNull(it.position)?.playStatus = it.status
                    } else {
                        tellData.forEach { it.playStatus = PlayStatus.STOP }
                    }
                    // Rebinds every row, including the footer, so icons match the new states.
                    notifyDataSetChanged()
                }, {

                }
                ))
    }
}
