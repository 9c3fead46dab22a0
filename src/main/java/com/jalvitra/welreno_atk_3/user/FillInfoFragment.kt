/*
 * A screen for editing a profile's avatar, gender and nickname, then saving them and closing.
 * newInstance packs the starting values into the arguments. initDataAndEvent reads them back,
 * fills the views and wires the click handlers. Picking a photo goes through PhotoHelper, and
 * onActivityResult chains album or camera results into a crop whose file path becomes icon. commit
 * checks the inputs, then sends gender, nickname and avatar one after another, and pops the
 * fragment once the avatar upload emits.
 */
package com.jalvitra.welreno_atk_3.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.bumptech.glide.Glide
import com.jalvitra.welreno_atk_3.BaseFragment
import com.jalvitra.welreno_atk_3.R
import com.jalvitra.welreno_atk_3.ToastConsumer
import com.jalvitra.welreno_atk_3.ToastHelper
import com.jalvitra.welreno_atk_3.commonui.ListNoCancelDialog
import com.jalvitra.welreno_atk_3.tool.PhotoHelper
import com.jalvitra.welreno_atk_3.user.param.PUserInfo

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import jp.wasabeef.glide.transformations.CropCircleTransformation

import kotlinx.android.synthetic.main.fragment_fillinfo.*

import android.app.Dialog

/**
 * 修改完, 确定之后
 * 直接退出这个页面
 * 然后返回上一个页面
 */
class FillInfoFragment : BaseFragment() {

    /**
     * Holds the value passed in, or the path of a finished crop. commit refuses to save while it
     * is null or empty.
     */
    private var icon: String? = null
    private var name: String? = null
    /**
     * Holds the gender code "1" or "2". It is internal so the dialog listener in initEvent can
     * write it.
     */
    internal var sex: String? = null
    private var type = 0

    /**
     * The index order must match the when in the photo dialog listener: 0 opens the camera, 1
     * opens the album, and 2 only dismisses.
     */
    internal val photoList: ArrayList<String> by lazy {
        ArrayList<String>().apply {
            add("相机")
            add("相册中选择")
            add("取消")
        }
    }

    /**
     * Index 0 is stored as code "1" and index 1 as "2", so reordering this list changes what gets
     * saved.
     */
    internal val sexList: ArrayList<String> by lazy {
        ArrayList<String>().apply {
            add("男")
            add("女")
        }
    }

    override fun layoutResId(): Int = R.layout.fragment_fillinfo

    /**
     * The arguments must be copied into fields before initView, which reads them to fill the
     * views.
     */
    override fun initDataAndEvent() {
        val bundle = arguments
        if (bundle != null) {
            this.icon = bundle.getString(ICON)
            this.name = bundle.getString(NAME)
            this.sex = bundle.getString(SEX)
            this.type = bundle.getInt(TYPE)
        }
        initView()
        initEvent()
    }

    private fun initView() {
        if (null != icon) {
            Glide.with(this).load(icon).bitmapTransform(CropCircleTransformation(_mActivity)).into(iv_head)
        }
        if (null != sex) {
             // Only "1" shows the first gender label. Any other non-null code, such as "2" or "0",
             // shows the second.
             tv_sex.text =  when(sex) {
                "1" -> "男"
                else -> "女"
            }
        }
        if (null != name) {
            et_nick.setText(name)
        }
    }

    private fun initEvent() {
        app_bar.setOnBackClickListener { v -> pop() }
        iv_head.setOnClickListener {
            ListNoCancelDialog.Builder(_mActivity, photoList, 0)
                    .setOnItemClickLister(object : ListNoCancelDialog.Builder.OnItemClickLister {
                        override fun onItemClick(dialog: Dialog?, view: View?, position: Int) {
                            when (position) {
                                0 -> {
                                    dialog?.dismiss()
                                    PhotoHelper.getInstance().openCamera(this@FillInfoFragment)
                                }
                                1 -> {
                                    dialog?.dismiss()
                                    PhotoHelper.getInstance().openAlbum(this@FillInfoFragment)
                                }
                                2 -> {
                                    dialog?.dismiss()
                                }
                            }
                        }

                        override fun onItemLongClick(dialog: Dialog?, view: View?, position: Int) {

                        }
                    }).create().show()
        }
        tv_sex.setOnClickListener {
            ListNoCancelDialog.Builder(_mActivity, sexList, 0)
                    .setOnItemClickLister(object : ListNoCancelDialog.Builder.OnItemClickLister {
                        override fun onItemClick(dialog: Dialog?, view: View?, position: Int) {
                            dialog?.dismiss()
                            tv_sex.text = sexList.get(position)
                            // This maps the tapped position back to the code initView understands,
                            // so reopening with this value shows the same label.
                            sex = if (position == 0) "1" else "2"
                        }

                        override fun onItemLongClick(dialog: Dialog?, view: View?, position: Int) {

                        }
                    }).create().show()
        }
        rcb_submit.setOnClickListener { commit() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Non-OK results, such as a cancelled crop, are ignored, so the previous icon stays.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
            // 相册返回
                PhotoHelper.REQUEST_ALBUM -> PhotoHelper.getInstance().cropImageAlbum(this, data?.data!!)
            // 相机返回
                PhotoHelper.REQUEST_CAMERA -> PhotoHelper.getInstance().cropImageCamera(this)

            // 裁剪头像结束
                PhotoHelper.REQUEST_CROP -> {
                    val cropImageUri = PhotoHelper.getInstance().cropImageUri
                    // The crop output's path becomes the new avatar, or null if PhotoHelper holds
                    // no crop Uri.
                    this.icon = if (cropImageUri != null) cropImageUri.path else null
                    Glide.with(this).load(icon).bitmapTransform(CropCircleTransformation(_mActivity)).into(iv_head)
                }
            }
        }
    }

    private fun commit() {
        // icon is set either from the arguments or by a finished crop (REQUEST_CROP).
        if (TextUtils.isEmpty(this.icon)) {
            ToastHelper.show("选个头像吧")
            return
        }
        // This checks the shown label rather than the sex field, so a label preset from the
        // arguments is enough to pass.
        if (TextUtils.isEmpty(tv_sex.text)) {
            ToastHelper.show("设置下性别哦")
            return
        }

        if(TextUtils.isEmpty(et_nick.text.toString())){
            ToastHelper.show("大侠，请留个名")
            return
        }
        // Length is counted in UTF-16 chars: 10 passes and 11 is rejected.
        if (et_nick.text.length > 10) {
            ToastHelper.show("昵称最多10个字哦")
            return
        }
        // If no gender was ever set, sex is null but the label may be filled, so this falls back
        // to "1".
        val genderObservable = UserHelper.getInstance().setUserInfo(PUserInfo("gender", sex ?: "1"))
        val nickObservable = UserHelper.getInstance().setUserInfo(PUserInfo("nickName", et_nick.text.toString()))
        val headObservable = UserHelper.getInstance().uploadHead(this.icon ?: "")
        // Each flatMap runs the next request after the previous one emits, giving the order
        // gender, nickname, head upload. An error anywhere skips the rest and goes to
        // ToastConsumer. The progress dialog shows on subscribe and closes after the upload emits,
        // just before pop.
        val disposable = genderObservable
                .flatMap { nickObservable }
                .flatMap { headObservable }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { showProgressDialog() }
                .doAfterNext { dismissProgressDialog() }
                .subscribe (Consumer { pop()},ToastConsumer(this))
        addDisposable(disposable)
    }

    companion object {
        private const val ICON = "icon"
        private const val NAME = "name"
        private const val SEX = "sex"
        private const val TYPE = "type"

        /**
         * Null defaults are still put into the Bundle, and initDataAndEvent's null checks then
         * leave those views as laid out.
         */
        fun newInstance(icon: String? = null, name: String? = null, sex: String? = null, type: Int = 0):FillInfoFragment{
            val fragment = FillInfoFragment()
            val bundle = Bundle()
            bundle.putString(ICON, icon)
            bundle.putString(NAME, name)
            bundle.putString(SEX, sex)
            bundle.putInt(TYPE, type)
            fragment.arguments = bundle
            return fragment
        }

    }
}
