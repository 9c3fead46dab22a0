/*
 * Lets the user edit a nickname, prefilled from the "nick" argument given to newInstance. The app
 * bar's right action checks the text, posts an OnNick event carrying it and closes the page; the
 * back action closes it without posting anything.
 */
package com.jalvitra.welreno_atk_3.user

import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText

import com.jalvitra.welreno_atk_3.BaseFragment
import com.jalvitra.welreno_atk_3.R
import com.jalvitra.welreno_atk_3.RxBus
import com.jalvitra.welreno_atk_3.ToastHelper
import com.jalvitra.welreno_atk_3.event.OnNick
import com.jalvitra.welreno_atk_3.widgets.AppBar

/***
 * 普通用户昵称编辑页
 */
class NickFragment : BaseFragment() {
    companion object {
        private val NICK = "nick"
        fun newInstance(nick: String?): NickFragment {
            var fragment = NickFragment()
            val bundle = Bundle()
            bundle.putString(NICK, nick)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initDataAndEvent() {
        view!!.findViewById<EditText>(R.id.et_nick).setText(arguments?.getString(NICK))
        view!!.findViewById<AppBar>(R.id.app_bar).setOnBackClickListener {
            pop()
        }
        view!!.findViewById<AppBar>(R.id.app_bar).setOnRightClickListener {
            val nickName = view!!.findViewById<EditText>(R.id.et_nick).text.toString()
            if (TextUtils.isEmpty(nickName)) {
                ToastHelper.show("请输入昵称")
                return@setOnRightClickListener
            }
            // length counts UTF-16 units, so six Chinese characters pass and a seventh is
            // rejected, while an emoji counts as two.
            if (nickName.length > 6) {
                ToastHelper.show("昵称最多6个字哦")
                return@setOnRightClickListener
            }
            // Posted only after both checks pass, and the page closes right after.
            RxBus.getInstance().post(OnNick(nickName))
            pop()
        }
    }

    override fun layoutResId() = R.layout.fragment_nick
}
