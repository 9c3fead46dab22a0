/*
 * Shows a top-up or payment screen for an amount passed in the fragment arguments, and runs the
 * chosen payment through network calls. Setup reads the type and amount, wires the two channel
 * rows and the pay button, and fetches the account balance in the background. A recharge goes
 * through recharge(). A payment uses balancePay() when the stored balance covers it, or appPay()
 * otherwise. Each flow first gets a recharge id, shows a progress dialog while running, posts
 * OnPay and pops the screen on success, and hands errors to ToastConsumer.
 */
package com.jalvitra.welreno_atk_3.user.pay

import android.os.Bundle
import com.jalvitra.welreno_atk_3.BaseFragment
import com.jalvitra.welreno_atk_3.HttpHelper
import com.jalvitra.welreno_atk_3.R
import com.jalvitra.welreno_atk_3.RxBus
import com.jalvitra.welreno_atk_3.ToastConsumer
import com.jalvitra.welreno_atk_3.event.OnPay
import com.jalvitra.welreno_atk_3.network.RxUtils
import com.jalvitra.welreno_atk_3.user.param.PBalance
import com.jalvitra.welreno_atk_3.user.param.PBalancePay
import com.jalvitra.welreno_atk_3.user.param.PPay
import com.jalvitra.welreno_atk_3.user.param.PRecharge
import com.jalvitra.welreno_atk_3.user.response.RRecharge
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_pay.*

class PayFragment : BaseFragment() {
    // Set by the getBalance request in initDataAndEvent. It stays 0 until that request succeeds,
    // so a pay press before then takes the appPay path.
    private var balance = 0f

    override fun initDataAndEvent() {
        // With no arguments, type is null: the label falls to the pay text and neither branch of
        // the pay button runs.
        val type = arguments?.getInt(TYPE)
        typeString = if (type == TYPE_RECHARGE) "充值" else "支付"
        amount = arguments?.getString(AMOUNT)
        app_bar.setOnBackClickListener {
            pop()
        }
        tv_type.text = typeString
        tv_amount.text = amount
        ll_weixin.setOnClickListener {
            cb_weixin.isChecked = true
            cb_ali.isChecked = false
            payType = WEIXIN
        }
        ll_ali.setOnClickListener {
            cb_ali.isChecked = true
            cb_weixin.isChecked = false
            payType = ALI
        }
        rcb_pay.setOnClickListener {
            if (type == TYPE_RECHARGE) {
                recharge()
            } else if (type == TYPE_PAY) {
                // A null amount throws here, and non-numeric text makes toFloat throw
                // NumberFormatException.
                val amountfloat = amount?.toFloat()
                        ?: throw NullPointerException()
                // The comparison is strict: with a balance of 50 and an amount of 50, 50 > 50 is
                // false, so appPay runs instead of balancePay.
                if (balance > amountfloat)
                    balancePay()
                else
                    appPay()
            }

        }

        addDisposable(HttpHelper
                .getInstance()
                .getBalance(PBalance())
                .compose(RxUtils.resultData())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    balance = it.balance.toFloat()
                }, ToastConsumer()))
    }

    private var typeString: String = ""
    // Defaults to ALI until the WEIXIN row is tapped. Only recharge() reads it, while appPay()
    // checks cb_weixin directly.
    private var payType = ALI
    private var amount: String? = null
    private fun recharge() {
        addDisposable(HttpHelper
                .getInstance()
                .getRechargeId(PRecharge(amount))
                .compose(RxUtils.resultData())
                .flatMap {
                    if (payType == WEIXIN) {
                        HttpHelper
                                .getInstance()
                                .wxRecharge(PWXRecharge(it.rechargeId))
                                .compose(RxUtils.resultData())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext {
                                    // Closes the dialog as soon as the order reply arrives, before
                                    // RxPay.wxPay runs. doAfterTerminate calls
                                    // dismissProgressDialog again when the whole chain ends.
                                    dismissProgressDialog()
                                }
                                .flatMap {
                                    RxPay.wxPay(_mActivity, it.option)
                                }
                    } else {
                        RxPay.aliPay(_mActivity, AliPayBean(typeString, typeString, amount, it.rechargeId, it.aliInfo))
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { showProgressDialog() }
                .doAfterTerminate { dismissProgressDialog() }
                .subscribe({
                    RxBus.getInstance().post(OnPay())
                    pop()
                }, ToastConsumer(this)))
    }

    companion object {
        private const val AMOUNT = "amount"
        private const val ALI = 2
        private const val TYPE = "type"
        private const val WEIXIN = 1
        /**
         * Callers pass these two public values to newInstance. WEIXIN and ALI are only compared
         * against payType.
         */
        const val TYPE_RECHARGE = 1
        const val TYPE_PAY: Int = 2
        //数据等从调用界面传入,amount:金额  type:操作种类(充值/支付)
        fun newInstance(type: Int, amount: String): PayFragment {
            return PayFragment().apply {
                arguments = Bundle().apply {
                    putInt(TYPE, type)
                    putString(AMOUNT, amount)
                }
            }
        }
    }

    override fun layoutResId(): Int = R.layout.fragment_pay

    /**
     * 余额支付
     */
    private fun balancePay() {
        addDisposable(
                getRechargeId()
                        .flatMap {
                            // No client-side payment step follows here: the balancePay reply alone
                            // ends the chain.
                            HttpHelper
                                    .getInstance()
                                    .balancePay(PBalancePay(it))
                        }
                        .compose(RxUtils.resultData())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe {
                            showProgressDialog()
                        }.doAfterTerminate {
                            dismissProgressDialog()
                        }
                        .subscribe({
                            RxBus.getInstance().post(OnPay())
                            pop()
                        }, ToastConsumer(this)
                        ))
    }

    // Requests a recharge id for the current amount and maps the reply to its rechargeId string.
    private fun getRechargeId() = HttpHelper
            .getInstance()
            .getRechargeId(PRecharge(amount))
            .compose(RxUtils.resultData())
            .map { t: RRecharge -> t.rechargeId }

    /**
     * 支付
     */
    private fun appPay() {
        addDisposable(getRechargeId()
                .flatMap {
                    // The channel comes from the checkbox state when the id arrives, not from
                    // payType.
                    if (cb_weixin.isChecked)
                        wxPay(it)
                    else
                        aliPay(it)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    showProgressDialog()
                }.doAfterTerminate {
                    dismissProgressDialog()
                }
                .subscribe({
                    RxBus.getInstance().post(OnPay())
                    pop()
                }, ToastConsumer(this)
                ))
    }

    // Sends payId to aliPay. The reply's rechargeId and aliInfo then go to RxPay.aliPay, with
    // typeString in both of the first two AliPayBean fields.
    private fun aliPay(payId: String) = getRechargeId()
            .flatMap {
                HttpHelper
                        .getInstance()
                        .aliPay(PPay.PAliPay(payId))
            }
            .compose(RxUtils.resultData())
            .flatMap {
                RxPay.aliPay(_mActivity, AliPayBean(typeString, typeString, amount, it.rechargeId, it.aliInfo))
            }

    // Same shape as aliPay, but it switches to the main thread and closes the progress dialog
    // before RxPay.wxPay gets the reply's option.
    private fun wxPay(payId: String) = getRechargeId()
            .flatMap {
                HttpHelper
                        .getInstance()
                        .wxPay(PPay.PWxPay(payId))
            }
            .compose(RxUtils.resultData())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                dismissProgressDialog()
            }
            .flatMap {
                RxPay.wxPay(_mActivity, it.option)
            }

}
