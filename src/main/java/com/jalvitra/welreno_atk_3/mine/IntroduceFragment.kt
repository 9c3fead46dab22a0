/*
 * Edits the user's profile description: the field is prefilled from the cached login, the app
 * bar's back button pops, and its right button saves the text through UserHelper.setUserInfo
 * behind a progress dialog, writing the returned description back and popping on success or
 * toasting on failure.
 */
package com.jalvitra.welreno_atk_3.mine

import android.view.View
import android.widget.EditText

import com.jalvitra.welreno_atk_3.BaseFragment
import com.jalvitra.welreno_atk_3.R
import com.jalvitra.welreno_atk_3.ToastConsumer
import com.jalvitra.welreno_atk_3.user.UserHelper
import com.jalvitra.welreno_atk_3.user.param.PUserInfo
import com.jalvitra.welreno_atk_3.widgets.AppBar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class IntroduceFragment : BaseFragment() {
    override fun layoutResId() = R.layout.fragment_introduce

    override fun initDataAndEvent() {
        val editText: EditText = view!!.findViewById(R.id.edit_text)
        // With no login or no user info the safe-call chain yields null, and the field starts
        // empty.
        editText.setText(UserHelper.getInstance().rLogin?.userInfo?.description);

        view!!.findViewById<AppBar>(R.id.app_bar)
            .setOnBackClickListener(View.OnClickListener { pop() })
        view!!.findViewById<AppBar>(R.id.app_bar)
            .setOnRightClickListener(View.OnClickListener {
                val desc = view!!.findViewById<EditText>(R.id.edit_text).text.toString()
                // The key home_desc names the field to update; the map turns a missing description
                // into an empty string, since RxJava does not let a map emit null.
                addDisposable(UserHelper.getInstance().setUserInfo(PUserInfo("home_desc", desc))
                    .map { it.userInfo?.description ?: "" }
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { showProgressDialog() }
                    .doAfterTerminate { dismissProgressDialog() }
                    .subscribe(Consumer {
                        view!!.findViewById<EditText>(R.id.edit_text).setText(it)
                        pop()
                    }, ToastConsumer(this@IntroduceFragment)))
            })

    }

    companion object {

        fun newInstance(): IntroduceFragment {
            return IntroduceFragment()
        }
    }

}
