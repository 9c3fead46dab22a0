/*
 * Shows the signed-in user's profile and lets each field be edited. The views are filled from
 * UserHelper's cached login at start and again on every OnUserInfo event. Gender, marriage and
 * profession are picked from a list dialog and saved at once. Nickname and birthday edits come
 * back as RxBus events, which onReceive saves. The avatar goes from album or camera, through
 * cropping, to upload, with each step handled in onActivityResult. Every subscription is passed to
 * addDisposable.
 */
package com.jalvitra.welreno_atk_3.mine

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.text.TextUtils
import android.view.View

import com.bumptech.glide.Glide
import com.jalvitra.welreno_atk_3.BaseFragment
import com.jalvitra.welreno_atk_3.R
import com.jalvitra.welreno_atk_3.RxBus
import com.jalvitra.welreno_atk_3.ToastConsumer
import com.jalvitra.welreno_atk_3.commonui.ListNoCancelDialog
import com.jalvitra.welreno_atk_3.event.OnBirthday
import com.jalvitra.welreno_atk_3.event.OnNick
import com.jalvitra.welreno_atk_3.event.OnUserInfo
import com.jalvitra.welreno_atk_3.tool.PhotoHelper
import com.jalvitra.welreno_atk_3.user.NickFragment
import com.jalvitra.welreno_atk_3.user.UserHelper
import com.jalvitra.welreno_atk_3.user.param.PUserInfo
import com.jalvitra.welreno_atk_3.user.response.RLogin

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import jp.wasabeef.glide.transformations.CropCircleTransformation

import kotlinx.android.synthetic.main.fragment_personal_info.*

/**
 * 个人信息设置页
 */
class PersonalInfoFragment : BaseFragment() {

    companion object {
        fun newInstance(): PersonalInfoFragment {
            return PersonalInfoFragment()
        }
    }

    override fun layoutResId(): Int {
        return R.layout.fragment_personal_info
    }

    override fun initDataAndEvent() {
        super.initDataAndEvent()
        // The back arrow in the app bar pops this fragment.
        app_bar.setOnBackClickListener(View.OnClickListener { pop() })
        // Fills the views from the cached login before the OnUserInfo subscription starts, so the
        // page is not blank until the first event arrives.
        updateUi(UserHelper.getInstance().rLogin)

        addDisposable(RxBus.getInstance().toObservable(OnUserInfo::class.java)
                .subscribe { onUserInfo -> updateUi(onUserInfo.login) })
        // Must run during setup so that nickname and birthday changes made later in this page are
        // caught and saved.
        onReceive()

        // 点击头像
        ll_head.setOnClickListener {
            val list = ArrayList<String>()
            list.add("相册")
            list.add("拍照")

            val dialog = ListNoCancelDialog.Builder(_mActivity, list, 0)
                    .setOnItemClickLister(object : ListNoCancelDialog.Builder.OnItemClickLister {
                        override fun onItemClick(dialog: Dialog?, view: View?, position: Int) {
                            // Position 0 is the album and position 1 is the camera; any other
                            // position does nothing and leaves the dialog open.
                            when (position) {
                                0 -> {
                                    dialog?.dismiss()
                                    // Passing the fragment lets the picked image return to this
                                    // fragment's onActivityResult as REQUEST_ALBUM, which then
                                    // starts cropping.
                                    PhotoHelper.getInstance().openAlbum(this@PersonalInfoFragment)
                                }
                                1 -> {
                                    dialog?.dismiss()
                                    PhotoHelper.getInstance().openCamera(this@PersonalInfoFragment)
                                }
                            }
                        }

                        override fun onItemLongClick(dialog: Dialog?, view: View?, position: Int) {
                        }
                    }).create()
            dialog.show()
        }
        // 点击昵称
        jl_nick.setOnClickListener { start(NickFragment.newInstance(jl_nick.content.toString())) }
        // 点击性别
        jl_sex.setOnClickListener {
            val list = ArrayList<String>()
            list.add("男")
            list.add("女")

            // Tapping 男 saves "1" and 女 saves "2". updateUi shows 男 only for gender 1, so 0 or a
            // missing value shows as 女.
            setUserInfo("gender", list)
        }
        // 点击生日
        jl_birth.setOnClickListener {
            val data = jl_birth.content.toString()
            // Passes the current birthday text when there is one, so the picker gets the shown
            // date; otherwise it is created without arguments.
            if (!TextUtils.isEmpty(data)) {
                DatePickerDialog.newInstance(data).show(childFragmentManager, "birthday")
            } else {
                DatePickerDialog.newInstance().show(childFragmentManager, "birthday")
            }
        }
        // 点击婚姻状态
        jl_marriage.setOnClickListener {
            val list = ArrayList<String>()
            list.add("单身")
            list.add("恋爱中")
            list.add("已婚")

            // Positions 0–2 are saved as "1"–"3", the same codes setMarriage turns back into text;
            // for example 已婚 is saved as "3".
            setUserInfo("marriage", list)
        }
        // 点击职业
        jl_work.setOnClickListener {
            val list = ArrayList<String>()
            list.add("学生党")
            list.add("上班族")
            list.add("全职父母")
            list.add("商人")

            // Positions 0–3 are saved as "1"–"4", matching setCareer, where 0 means nothing has
            // been chosen yet.
            setUserInfo("profession", list)
        }
        // 点击个人介绍
        jl_introduce.setOnClickListener { start(IntroduceFragment.newInstance()) }
    }


    /**
     * 接收昵称、生日的修改
     */
    private fun onReceive() {
        // Each OnNick event starts its own save request. Only errors from the bus stream itself
        // reach the outer ToastConsumer. The saved value is not written to any view here; the
        // views change only when updateUi runs again.
        addDisposable(RxBus.getInstance().toObservable(OnNick::class.java)
                .flatMap { onNick ->
                    UserHelper.getInstance()
                            .setUserInfo(PUserInfo("nickName", onNick.nick))
                            // A failed save is shown here, so it ends neither this subscription
                            // nor later saves.
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnError(ToastConsumer())
                            .onErrorResumeNext(Observable.empty())
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, ToastConsumer()))

        // Sends the event's birthday string unchanged under the "birthday" key, with the same
        // error handling as the nickname stream.
        addDisposable(RxBus.getInstance().toObservable(OnBirthday::class.java)
                .flatMap { onBirthday ->
                    UserHelper.getInstance()
                            .setUserInfo(PUserInfo("birthday", onBirthday.birthday))
                            // A failed save is shown here, so it ends neither this subscription
                            // nor later saves.
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnError(ToastConsumer())
                            .onErrorResumeNext(Observable.empty())
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, ToastConsumer()))
    }

    /**
     * 弹出dialog，设置个人信息
     */
    private fun setUserInfo(type: String, data: List<String>) {
        val dialog = ListNoCancelDialog.Builder(_mActivity, data, 0)
                .setOnItemClickLister(object : ListNoCancelDialog.Builder.OnItemClickLister {
                    override fun onItemClick(dialog: Dialog?, view: View?, position: Int) {
                        // The field code is the 1-based list position. For example, tapping 上班族
                        // (position 1) in the profession list sends "2".
                        addDisposable(UserHelper.getInstance()
                                .setUserInfo(PUserInfo(type, (position + 1).toString()))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ }, ToastConsumer()))
                        // The dialog closes as soon as the request is started, without waiting for
                        // the result; a failure is only shown as a toast.
                        dialog?.dismiss()
                    }

                    override fun onItemLongClick(dialog: Dialog?, view: View?, position: Int) {

                    }
                }).create()
        dialog.show()
    }

    /**
     * 刷新UI
     */
    private fun updateUi(rLogin: RLogin?) {

        // A null login gives a null userInfo. In that case the avatar load gets null, the nickname
        // and birthday are set to null, sex shows 女, and work and marriage show 请选择.
        val userInfo = rLogin?.userInfo
        Glide.with(this)
                .load(userInfo?.head)
                .bitmapTransform(CropCircleTransformation(_mActivity))
                .into(iv_head)
        jl_nick.content = userInfo?.nick_name
        jl_sex.content = if (userInfo?.gender == 1) "男" else "女"
        // A missing profession becomes 0, which shows 请选择. A code outside 0–4 matches no branch
        // and keeps the previous text.
        setCareer(userInfo?.profession ?: 0)
        // A code outside 0–3 matches no branch, so jl_marriage keeps whatever text it already had.
        setMarriage(userInfo?.marriage?:0)
        jl_birth.content = userInfo?.birthday
    }

    private fun setCareer(select: Int) {
        when (select) {
            0 -> jl_work.content = "请选择"
            1 -> jl_work.content = "学生党"
            2 -> jl_work.content = "上班族"
            3 -> jl_work.content = "全职父母"
            4 -> jl_work.content = "商人"
        }
    }

    private fun setMarriage(select: Int) {
        when (select) {
            0 -> jl_marriage.content = "请选择"
            1 -> jl_marriage.content = "单身"
            2 -> jl_marriage.content = "恋爱中"
            3 -> jl_marriage.content = "已婚"
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed result stops the chain at any step, so no crop or upload happens.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // These codes chain together. Album and camera both go on to cropping, and only crop done
        // uploads the cropped file.
        when (requestCode) {
        //相册
            PhotoHelper.REQUEST_ALBUM -> PhotoHelper.getInstance().cropImageAlbum(this, data?.data!!)
        //相机
            PhotoHelper.REQUEST_CAMERA -> PhotoHelper.getInstance().cropImageCamera(this)
        //裁剪返回
            PhotoHelper.REQUEST_CROP -> {
                // The cropped file's location is read from PhotoHelper rather than from the
                // returned intent. If the URI or its path is null, no upload is made.
                val uri = PhotoHelper.getInstance().cropImageUri
                if (uri != null) {
                    val path = uri.path
                    if (path != null) {
                        uploadHead(path)
                    }
                }
            }
        }
    }

    /**
     * 上传更换头像
     */
    private fun uploadHead(path: String) {
        // The upload's result is ignored here; an error is shown as a toast and the avatar view is
        // not changed by this call.
        addDisposable(UserHelper.getInstance().uploadHead(path)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, ToastConsumer()))
    }
}
