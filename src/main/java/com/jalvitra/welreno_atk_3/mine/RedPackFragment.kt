/*
 * Shows a web page like WebFragment, but the app bar's right button also opens a fixed help page
 * in a plain WebFragment.
 */
package com.jalvitra.welreno_atk_3.mine

import android.os.Bundle
import com.jalvitra.welreno_atk_3.R
import com.jalvitra.welreno_atk_3.web.WebFragment
import com.jalvitra.welreno_atk_3.widgets.AppBar

class RedPackFragment : WebFragment() {


    override fun initDataAndEvent() {
        // Base setup runs first, then the right-button listener is added.
        super.initDataAndEvent()
        view!!.findViewById<AppBar>(R.id.app_bar)
                .setOnRightClickListener { start(WebFragment.newInstanceString("https://app.example/ex-help/98")) }
    }
    companion object {
        fun newInstanceString(url: String, right : String?= null): RedPackFragment =
                RedPackFragment()
                        .apply {
                            // The right label may be null and is stored as null; mode is always 1
                            // here.
                            arguments = Bundle().apply { putString("url", url);putInt("mode", 1);putString("right",right); }
                        }
    }
}
