/*
 * Builds the profile tab: a header with name, gender icon and round avatar, plus menu rows that
 * open further pages on the parent fragment's stack. Rows tied to account data first pass
 * UserHelper.checkLogin, while help, expert, about and share work without it. The header is not
 * filled directly; it follows OnUserInfo and OnLogout events from RxBus, with both subscriptions
 * held through addDisposable.
 */
package com.jalvitra.welreno_atk_3.mine

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.jalvitra.welreno_atk_3.BaseFragment
import com.jalvitra.welreno_atk_3.R
import com.jalvitra.welreno_atk_3.RxBus
import com.jalvitra.welreno_atk_3.ToastConsumer
import com.jalvitra.welreno_atk_3.event.OnLogout
import com.jalvitra.welreno_atk_3.event.OnUserInfo
import com.jalvitra.welreno_atk_3.share.ShareUtils
import com.jalvitra.welreno_atk_3.user.UserHelper
import com.jalvitra.welreno_atk_3.web.WebFragment
import com.jalvitra.welreno_atk_3.mine.balance.BalanceFragment
import com.welreno.components.share.ShareImage
import com.welreno.components.share.ShareWeb

import io.reactivex.functions.Consumer

import jp.wasabeef.glide.transformations.CropCircleTransformation

import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportFragment

class MineFragment : BaseFragment() {
    override fun layoutResId() = R.layout.fragment_mine

    override fun initDataAndEvent() {
        initView()
        initRxBusEvent()
    }

    private fun initView() {
        // Pages are started on the parent rather than on this fragment, so it must be nested in a
        // SupportFragment; the cast throws otherwise, including when there is no parent.
        val p = parentFragment as SupportFragment
        // Each gated row starts its page only when checkLogin(p) returns true.
        view!!.findViewById<ImageView>(R.id.img_head).setOnClickListener { if (UserHelper.getInstance().checkLogin(p)) p.start(PersonalInfoFragment.newInstance()) }
        view!!.findViewById<LinearLayout>(R.id.ll_setup).setOnClickListener { if (UserHelper.getInstance().checkLogin(p)) p.start(SetupFragment.newInstance()) }
        view!!.findViewById<TextView>(R.id.tv_modify).setOnClickListener { if (UserHelper.getInstance().checkLogin(p)) p.start(PersonalInfoFragment.newInstance()) }
        view!!.findViewById<LinearLayout>(R.id.ll_order).setOnClickListener { if (UserHelper.getInstance().checkLogin(p)) startWeb(p, "https://h2.counsel-app.example/listen") }
        view!!.findViewById<LinearLayout>(R.id.ll_balance).setOnClickListener { if (UserHelper.getInstance().checkLogin(p)) p.start(BalanceFragment.newInstance()) }
        view!!.findViewById<LinearLayout>(R.id.ll_red_packet).setOnClickListener { if (UserHelper.getInstance().checkLogin(p)) p.start(RedPackFragment.newInstanceString("https://h2.counsel-app.example/coupon/my-coupon", "使用说明")) }
        view!!.findViewById<LinearLayout>(R.id.ll_help).setOnClickListener { startWeb(p, "https://h2.counsel-app.example/help") }
        view!!.findViewById<LinearLayout>(R.id.ll_expert).setOnClickListener { startWeb(p, "http://m.counsel-app.example/enter?") }
        view!!.findViewById<LinearLayout>(R.id.ll_about).setOnClickListener { p.start(AboutFragment.newInstance()) }
        view!!.findViewById<LinearLayout>(R.id.ll_share).setOnClickListener {

            // The card uses the fixed title, description and link from the companion object, with
            // the launcher icon as thumbnail.
            val web = ShareWeb()
            web.url = share_url
            web.title = share_title
            web.thumb = ShareImage(_mActivity, R.mipmap.ic_launcher)
            web.description = share_description

            // The share result itself is ignored; only errors reach the user, as a toast.
            ShareUtils.shareUrlWithPanel(_mActivity, web).subscribe(Consumer { }, ToastConsumer())
        }
    }

    private fun startWeb(p: SupportFragment, url: String) {
        // Web pages open with the SINGLETASK launch mode of the Fragmentation library.
        p.start(WebFragment.newInstanceString(url), ISupportFragment.SINGLETASK)
    }

    private fun initRxBusEvent() {
        addDisposable(RxBus.getInstance().toObservable(OnUserInfo::class.java)
                // Mapped to the login, not to a userInfo that may be null and would end the stream.
                .map { it.login }
                .subscribe(Consumer {
                    view!!.findViewById<TextView>(R.id.tv_name).text = it.userInfo?.nick_name
                    // Gender 1 shows the male icon; any other value, or a null user info, shows
                    // the female icon.
                    view!!.findViewById<ImageView>(R.id.img_sex).setImageResource(if (it.userInfo?.gender == 1) R.drawable.male else R.drawable.female)
                    Glide.with(this)
                            .load(it.userInfo?.head)
                            .bitmapTransform(CropCircleTransformation(_mActivity))
                            .into(view!!.findViewById<ImageView>(R.id.img_head))

                },Consumer {  }))
        addDisposable(RxBus.getInstance().toObservable(OnLogout::class.java)
                .subscribe({
                    // On logout the header returns to its signed-out state: the login prompt, no
                    // gender icon and the placeholder avatar.
                    view!!.findViewById<TextView>(R.id.tv_name).text = "点击头像登录"
                    view!!.findViewById<ImageView>(R.id.img_sex).setImageDrawable(null)
                    Glide.with(this).load(R.drawable.head_place_hold_pic).into(view!!.findViewById<ImageView>(R.id.img_head))
                }, {}))
    }

    /**
     * No lazy setup is needed; all work happens in initDataAndEvent.
     */
    override fun initDataAndEventLazy() {

    }

    companion object {
        /**
         * Text and link for the web card built by the share row.
         */
        private const val share_title = "心晴-专业心理咨询平台"
        private const val share_description = "帮您解决各种恋爱情感、婚姻、生活烦恼"
        private const val share_url = "http://m.counsel-app.example/app"
        fun newInstance(): MineFragment {
            return MineFragment()
        }
    }



}
