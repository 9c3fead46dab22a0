/*
 * Takes a recharge amount, rejects empty input or a leading zero with a toast, and passes the text
 * unchanged to PayFragment as a recharge. startWithPop replaces this screen, so going back from
 * payment skips it.
 */
package com.jalvitra.welreno_atk_3.mine.balance

import android.text.TextUtils

import com.jalvitra.welreno_atk_3.BaseFragment
import com.jalvitra.welreno_atk_3.R
import com.jalvitra.welreno_atk_3.ToastHelper
import com.jalvitra.welreno_atk_3.user.pay.PayFragment

import kotlinx.android.synthetic.main.fragment_recharge.*

class RechargeFragment : BaseFragment() {

    companion object {
        private val AMOUNT = "amount"

        fun newInstance(): RechargeFragment {
            return RechargeFragment()
        }
    }

    override fun layoutResId(): Int {
        return R.layout.fragment_recharge
    }

    override fun initDataAndEvent() {
        app_bar.setOnBackClickListener {
            // The keyboard is hidden before popping.
            hideSoftInput()
            pop()
        }
        rcb_next.setOnClickListener {
            val amount = et_amount.text.toString()
            if (TextUtils.isEmpty(amount)) {
                ToastHelper.show("请输入金额")
                return@setOnClickListener
            }
            // Checks only the first character, so "0", "05" and "0.5" are all rejected.
            if (amount.startsWith('0')) {
                ToastHelper.show("金额不能以0开头")
                return@setOnClickListener
            }
            startWithPop(PayFragment.newInstance(PayFragment.TYPE_RECHARGE, amount))
        }
    }


}
