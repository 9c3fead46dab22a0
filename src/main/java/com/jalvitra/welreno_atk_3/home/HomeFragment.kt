/*
 * Shows the home screen with one tab and one PhoneCallFragment page for each call tag that the
 * presenter delivers, and plays audio URLs through one shared MediaPlayer. Playback state lives in
 * the single mutable playStatus object. At every change it is updated and posted on RxBus as an
 * OnPlay event: play() sets PREPARE, the prepared listener sets PLAY, and stop() sets STOP.
 */
package com.jalvitra.welreno_atk_3.home

import android.media.MediaPlayer
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View

import com.jalvitra.welreno_atk_3.R
import com.jalvitra.welreno_atk_3.RxBus
import com.jalvitra.welreno_atk_3.ToastHelper
import com.jalvitra.welreno_atk_3.event.OnPlay
import com.jalvitra.welreno_atk_3.mvp.MVPFragment
import com.jalvitra.welreno_atk_3.phonecall.PhoneCallFragment
import com.jalvitra.welreno_atk_3.phonecall.response.CallDoctor
import com.jalvitra.welreno_atk_3.phonecall.response.CallTag
import com.jalvitra.welreno_atk_3.web.WebFragment
import com.jalvitra.welreno_atk_3.widgets.AppBar

import me.yokeyword.fragmentation.SupportFragment

class HomeFragment : MVPFragment<HomeContract.Presenter>(), HomeContract.View {

    var playStatus: PlayStatus = PlayStatus()

    private lateinit var tagList: List<CallTag>
    private val fragments = mutableListOf<Fragment>()
    /**
     * Built on first use, so the first play(), stop() or onDestroy creates it; because the
     * prepared listener starts playback, PLAY is posted only after prepareAsync finishes, while
     * play() has already returned.
     */
    private val mp: MediaPlayer by lazy {
        val mediaPlayer = MediaPlayer()
        with(mediaPlayer) {
            setOnPreparedListener {
                mediaPlayer.start()
                playStatus.status = PlayStatus.PLAY
                RxBus.getInstance().post(OnPlay(playStatus))
            }
        }
        mediaPlayer
    }


    override fun createPresenter() = HomePresenter(this)

    /**
     * Only starts the request, and tabs appear later in onCallDoctorUpdate; the right button opens
     * the help page through the parent fragment, which must be a SupportFragment or the cast
     * throws.
     */
    override fun initDataAndEvent() {
        presenter.initCallDoctor()
        view!!.findViewById<AppBar>(R.id.app_bar)
                .setOnRightClickListener(View.OnClickListener {
                    (parentFragment as SupportFragment).start(
                            WebFragment.newInstanceString("http://m.app.example/listen/help"), SupportFragment.SINGLETASK)
                })
        view!!.findViewById<AppBar>(R.id.app_bar)
                .setOnBackClickListener(View.OnClickListener {
                })
    }

    /**
     * Tabs, pages and titles share one order, so pager position n maps to tagList[n] and
     * fragments[n]. For example, three tags give three pages and an offscreen limit of three,
     * which keeps every page alive. setupWithViewPager then relabels the tabs from getPageTitle.
     */
    override fun onCallDoctorUpdate(callDoctor: CallDoctor) {
        tagList = callDoctor.types
        tagList.forEach {
            view!!.findViewById<TabLayout>(R.id.tb_main).addTab(
                    view!!.findViewById<TabLayout>(R.id.tb_main).newTab())
            fragments.add(PhoneCallFragment.newInstance(it.type_val))
        }
        view!!.findViewById<ViewPager>(R.id.vp_main).offscreenPageLimit = tagList.size
        view!!.findViewById<ViewPager>(R.id.vp_main).adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment =
                    fragments[position]

            override fun getCount(): Int = tagList.size

            override fun getPageTitle(position: Int): CharSequence? =
                    tagList[position].type_name
        }
        view!!.findViewById<TabLayout>(R.id.tb_main)
                .setupWithViewPager(view!!.findViewById<ViewPager>(R.id.vp_main))
    }

    override fun showError(msg: String) {
        ToastHelper.show(msg)
    }

    override fun initDataAndEventLazy() {
    }

    override fun layoutResId() = R.layout.fragment_home

    /**
     * Resets first because setDataSource is only valid on an idle player. The tag and position
     * passed in are stored with the PREPARE status and posted at once.
     */
    fun play(url: String, tag: Int, position: Int) {
        mp.reset()
        mp.setDataSource(url)
        mp.prepareAsync()
        playStatus.apply {
            this.tag = tag
            this.position = position
            status = PlayStatus.PREPARE
        }
        RxBus.getInstance().post(OnPlay(playStatus))
    }

    fun stop() {
        // reset, unlike stop, is valid in every state: idle (nothing played yet) and preparing too.
        mp.reset()
        playStatus.status = PlayStatus.STOP
        RxBus.getInstance().post(OnPlay(playStatus))
    }

    /**
     * Stops (resets, as stop() does) before release. The STOP status is set here but not posted.
     */
    override fun onDestroy() {
        super.onDestroy()
        mp.reset()
        playStatus.status = PlayStatus.STOP
        mp.release()
    }

    companion object {
        @JvmStatic
        fun newInstance() = HomeFragment()
    }
}
