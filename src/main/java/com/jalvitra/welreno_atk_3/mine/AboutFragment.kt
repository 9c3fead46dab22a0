/*
 * Shows an about screen with a back button that pops it off the stack and a version line built
 * from AppUtils.appVersionName. Two rows each push a WebFragment that loads a fixed page.
 */
package com.jalvitra.welreno_atk_3.mine

import android.view.View
import android.widget.TextView
import com.jalvitra.welreno_atk_3.BaseFragment
import com.jalvitra.welreno_atk_3.R
import com.jalvitra.welreno_atk_3.util.AppUtils
import com.jalvitra.welreno_atk_3.web.WebFragment
import com.jalvitra.welreno_atk_3.widgets.AppBar
import com.jalvitra.welreno_atk_3.widgets.JumpLayout

/**
 * @function 关于Fragment
 */
class AboutFragment : BaseFragment() {

    companion object {
        fun newInstance(): AboutFragment {
            return AboutFragment()
        }
    }

    override fun layoutResId(): Int {
        return R.layout.fragment_about
    }

    override fun initDataAndEvent() {

        view!!.findViewById<AppBar>(R.id.app_bar)
                .setOnBackClickListener(View.OnClickListener {
                    pop()
                })
        // Only the suffix changes, taken from the installed app's version name.
        view!!.findViewById<TextView>(R.id.tv_version).text = "示例公司旗下App,当前版本：" + AppUtils.appVersionName


        view!!.findViewById<JumpLayout>(R.id.jl_introduce)
                .setOnClickListener(View.OnClickListener {
                    // start pushes the page on top of this one, so going back returns here.
                    start(WebFragment.newInstanceString("http://www.sample.example/about"))
                })

        view!!.findViewById<JumpLayout>(R.id.jl_protocol)
                .setOnClickListener(View.OnClickListener {
                    start(WebFragment.newInstanceString("http://www.sample.example/agreement/reg"))
                })
    }
}
