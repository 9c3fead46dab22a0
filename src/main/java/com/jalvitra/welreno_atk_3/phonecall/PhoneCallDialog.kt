/*
 * Shows a full-screen, transparent dialog while a phone call is pending: a circle-cropped avatar,
 * a fixed hint text and a stop button. The avatar location and call id reach it only through the
 * arguments written by newInstance, which onCreate reads before onViewCreated builds the view. The
 * stop button sends a cancel request for that call id and closes the dialog only when the request
 * succeeds. The back key is swallowed, so the stop button is the only way out. The show overrides
 * skip showing it again while it is already added.
 */
package com.jalvitra.welreno_atk_3.phonecall

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.jalvitra.welreno_atk_3.HttpHelper
import com.jalvitra.welreno_atk_3.R
import com.jalvitra.welreno_atk_3.ToastConsumer
import com.jalvitra.welreno_atk_3.ToastHelper
import com.jalvitra.welreno_atk_3.network.RxUtils
import com.jalvitra.welreno_atk_3.phonecall.param.PCancel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import jp.wasabeef.glide.transformations.CropCircleTransformation

class PhoneCallDialog : DialogFragment(){
    /**
     * Avatar location handed to Glide; it is null when the arguments lack it.
     */
    private var head: String? = null
    /**
     * Call id sent with the cancel request; while it is null the stop button stays inert.
     */
    private var callId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        head = arguments?.getString(HEAD)
        callId = arguments?.getString(ID)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_phone_call, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Glide is bound to this fragment, so the load follows the fragment's lifecycle, and
        // CropCircleTransformation crops the bitmap to a circle before it is shown.
        Glide.with(this).load(head)
                .bitmapTransform(CropCircleTransformation(activity))
                .into(view.findViewById<ImageView>(R.id.sdv_head))
        view.findViewById<TextView>(R.id.tv_phone).setText("请注意接听来电：通常为0571开头号码")
        view.findViewById<ImageView>(R.id.iv_stop).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Without a call id the stop button does nothing. On a failed cancel ToastConsumer
                // receives the error and the dialog stays open.
                if (callId != null) {
                    HttpHelper.getInstance().cancel(PCancel(callId!!)).compose(RxUtils.resultData())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer {
                                // Because of observeOn, dismiss runs on the main thread after a
                                // successful cancel.
                                dismiss()
                            }, ToastConsumer())
                }
            }
        })
        // The back key must not close the dialog; the user has to hang up explicitly
        dialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK){
                ToastHelper.show("请点击挂断按钮～")
                // Returning true consumes the back key, so the dialog's own cancel handling never
                // sees it.
                return@setOnKeyListener true
            }else{
                // Every other key returns false and keeps its default handling.
                return@setOnKeyListener false
            }
        }
    }

    override fun show(manager: FragmentManager, tag: String) {
        // When the fragment is already added, this returns instead of adding the same instance a
        // second time, so repeated calls leave one dialog.
        if (isAdded) return
        super.show(manager, tag)
    }

    override fun show(transaction: FragmentTransaction, tag: String): Int {
        // No transaction is committed here, so -1 is returned instead of a commit id.
        if (isAdded) return -1
        return super.show(transaction, tag)
    }

    override fun onStart() {
        super.onStart()
        // The window is resized after super.onStart, when the dialog exists; full size plus the
        // transparent background lets the layout draw its own backdrop.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    companion object {
        /**
         * Argument keys, shared by newInstance and onCreate.
         */
        private val HEAD = "head"
        private val ID = "id"


        /**
         * Both values are read back in onCreate, and the call id is sent with the cancel request.
         */
        fun newInstance(head:String, callId:String):PhoneCallDialog {
            val fragment = PhoneCallDialog()
            val args = Bundle()
            args.putString(HEAD,head)
            args.putString(ID,callId)
            fragment.arguments = args
            return fragment
        }
    }
}
