/*
 * Hosts the app's two main screens, HomeFragment and MineFragment, and switches between them with
 * a bottom tab bar. The tab to show first comes from the POSITION argument, and a later
 * onNewBundle call can change it. If the children are already present after the fragment is
 * recreated, they are reused instead of loaded again. With no login data the login screen is
 * pushed on top; otherwise the user info is requested.
 */
package com.jalvitra.welreno_atk_3.main

import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.jalvitra.welreno_atk_3.App
import com.jalvitra.welreno_atk_3.BaseFragment
import com.jalvitra.welreno_atk_3.R
import com.jalvitra.welreno_atk_3.home.HomeFragment
import com.jalvitra.welreno_atk_3.mine.MineFragment
import com.jalvitra.welreno_atk_3.user.LoginWayFragment
import com.jalvitra.welreno_atk_3.user.UserHelper
import me.majiajie.pagerbottomtabstrip.NavigationController
import me.majiajie.pagerbottomtabstrip.PageNavigationView
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportFragment

class MainFragment : BaseFragment() {
    /**
     * Slot 0 is home and slot 1 is mine, and tab indices are used directly as slot indices, so
     * this order must match the addItem order.
     */
    private val mFragments = arrayOfNulls<SupportFragment>(2)

    private var position: Int = 0

    private var controller: NavigationController? = null

    companion object {
        private val POSITION = "position"

        fun newInstance(position: Int = 0): MainFragment {
            val fragment = MainFragment()
            val args = Bundle()
            args.putInt(POSITION, position)
            fragment.arguments = args
            return fragment
        }
    }

    override fun initDataAndEvent() {
        if (arguments != null) {
            position = arguments.getInt(POSITION, 0)
        }
        val normalColor = ContextCompat.getColor(App.context, R.color.theme_color)
        // Uses view!!, so it must run after the layout has been inflated.
        controller = view!!.findViewById<PageNavigationView>(R.id.tab).material()
                .addItem(R.drawable.tab_home, R.drawable.tab_home_sel, "倾诉", normalColor)
                .addItem(R.drawable.tab_my, R.drawable.tab_my_sel, "我的", normalColor)
                .build()
        controller?.addTabItemSelectedListener(object : OnTabItemSelectedListener {
            override fun onSelected(index: Int, old: Int) {
                showHideFragment(mFragments[index])
            }

            override fun onRepeat(index: Int) {

            }
        })
        // If the children already exist, loading them again would add duplicate roots, so the
        // existing instances are put back into the slots.
        var homeFragment = findChildFragment(HomeFragment::class.java)
        if (homeFragment == null) {
            mFragments[0] = HomeFragment.newInstance()
            mFragments[1] = MineFragment.newInstance()
            // position picks the root shown first; for example, newInstance(1) opens on
            // MineFragment.
            loadMultipleRootFragment(R.id.fl_container, position, mFragments[0], mFragments[1])
        } else {
            mFragments[0] = homeFragment
            mFragments[1] = findChildFragment(MineFragment::class.java)
        }

        //如果未登陆弹出登陆界面强制登录
        if (!UserHelper.getInstance().hasLoginData()) {
            start(LoginWayFragment.newInstance(), ISupportFragment.SINGLETASK)
        } else {
            // Both subscribe callbacks are empty, so the emitted value is not used here.
            var disposable = UserHelper.getInstance().getUserInfo()
                    .filter({
                        UserHelper.getInstance().hasLoginData()
                    })
                    .subscribe({
                    }, {
                    })

            addDisposable(disposable)
        }
    }

    /**
     * 根据新参数切换到对应的标签页
     */
    override fun onNewBundle(args: Bundle?) {
        super.onNewBundle(args)

        if (args != null) {
            // A bundle without the key resets to tab 0. A value outside 0..1 would throw when
            // indexing mFragments.
            position = args.getInt(POSITION, 0)
        }
        showHideFragment(mFragments[position])
        // showHideFragment does not move the tab highlight, so the bar is synced here.
        controller?.setSelect(position)
    }

    override fun layoutResId() = R.layout.fragment_main
}
