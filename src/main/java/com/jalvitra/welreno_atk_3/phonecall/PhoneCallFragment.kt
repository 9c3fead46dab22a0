/*
 * Shows a paged list of call entries for one tag id and fills PhoneCallAdapter as the presenter
 * delivers pages. onLazyInitView passes the tag to the presenter, shows the refresh spinner and
 * asks for page 1. The presenter then answers with updateList or showError. Together, page,
 * loading and the adapter's hasMore decide when scrolling to the end asks for the next page. A
 * page with fewer than 10 rows marks the end, and a pull refresh starts again from page 1.
 */
package com.jalvitra.welreno_atk_3.phonecall

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.jalvitra.welreno_atk_3.R
import com.jalvitra.welreno_atk_3.ToastHelper
import com.jalvitra.welreno_atk_3.home.HomeFragment
import com.jalvitra.welreno_atk_3.mvp.MVPFragment
import com.jalvitra.welreno_atk_3.phonecall.response.TellData

class PhoneCallFragment : MVPFragment<PhoneCallContract.Presenter>(), PhoneCallContract.View {

    /**
     * Stays null until updateList gets the first page, so the adapter set in onLazyInitView is
     * still null at that point.
     */
    private var adapter: PhoneCallAdapter? = null
    /**
     * Read from the arguments and defaults to 0 when no tag was given.
     */
    private var tagId = 0
    // 最后一个可见cell索引
    private var lastVisibleItem:Int = 0
    /**
     * Number of the page last asked for; while it is 1, updateList replaces the rows instead of
     * appending them.
     */
    private var page = 1
    // A next page is asked for only when no other is on its way.
    private var loading = false

    override fun createPresenter(): PhoneCallContract.Presenter = PhoneCallPresenter(this)

    override fun layoutResId(): Int = R.layout.fragment_phone_call

    override fun initDataAndEvent() {

    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        view!!.findViewById<RecyclerView>(R.id.rv_main).layoutManager = LinearLayoutManager(_mActivity)

        view!!.findViewById<RecyclerView>(R.id.rv_main).adapter = adapter

        view!!.findViewById<RecyclerView>(R.id.rv_main).addOnScrollListener(object : RecyclerView.OnScrollListener(){

            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                // Updated on every scroll, so the idle check compares against the latest last
                // visible position.
                lastVisibleItem = (view!!.findViewById<RecyclerView>(R.id.rv_main).layoutManager as LinearLayoutManager)
                        .findLastVisibleItemPosition()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                // The next page loads when scrolling stops on the last row and the previous page
                // was full: with 10 rows and the footer, the footer at position 10 gives 10 + 1 == 11.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == adapter?.itemCount
                        && adapter?.hasMore == true && !loading){
                    loading = true
                    // The page is raised before the request: after page 1 this asks for 2, and
                    // showError lowers it again if that request fails.
                    presenter.loadData(++page)
                }
            }
        })

        arguments?.let {
            // The tag has to be read and passed to setTagId before the first loadData, or the
            // presenter requests tag 0.
            tagId = it.getInt(PhoneCallFragment.TAG_ID, 0)
        }

        presenter.setTagId(tagId)

        view!!.findViewById<SwipeRefreshLayout>(R.id.srl_main).setColorSchemeResources(R.color.theme_color)
        view!!.findViewById<SwipeRefreshLayout>(R.id.srl_main).setOnRefreshListener {
            (parentFragment as HomeFragment).stop()
            page = 1
            presenter.loadData(page)
        }

        // Posted so the spinner is switched on after the layout is attached, not on the view while
        // it is still being set up.
        view!!.findViewById<SwipeRefreshLayout>(R.id.srl_main).post(object : Runnable{
            override fun run() {
                view!!.findViewById<SwipeRefreshLayout>(R.id.srl_main).isRefreshing = true
            }
        })

        presenter.loadData(page)

    }

    override fun onDestroyView() {
        super.onDestroyView()
        view!!.findViewById<SwipeRefreshLayout>(R.id.srl_main).isRefreshing = false
        view!!.findViewById<SwipeRefreshLayout>(R.id.srl_main).destroyDrawingCache()
        view!!.findViewById<SwipeRefreshLayout>(R.id.srl_main).clearAnimation()
    }

    /**
     * Pages after the first are appended to the list; page 1 replaces it, either by creating and
     * attaching the adapter or by resetting its rows.
     */
    override fun updateList(tellData: MutableList<TellData>) {
        loading = false
        if (page!=1) {
            // A full page of 10 or more rows leaves hasMore true; with 7 rows it turns false and
            // scrolling asks for nothing more.
            adapter?.hasMore = tellData.size >= 10
            adapter?.addTellData(tellData)
            adapter?.notifyDataSetChanged()
        }else{
            // Only a first-page result ends the spinner started on first load or by a pull
            // refresh.
            view!!.findViewById<SwipeRefreshLayout>(R.id.srl_main).isRefreshing = false
            if (adapter == null){
                adapter = PhoneCallAdapter(this,tellData,tagId)
                adapter?.hasMore= tellData.size >= 10
                view!!.findViewById<RecyclerView>(R.id.rv_main).adapter = adapter
            }else{
                adapter?.hasMore= tellData.size >= 10
                adapter?.setTellData(tellData)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun showError(msg: String) {
        // A failed next page is asked for again on the next stop at the last row, not skipped.
        if (loading) page--
        loading = false
        // A failed first load or pull refresh ends the spinner too.
        view?.findViewById<SwipeRefreshLayout>(R.id.srl_main)?.isRefreshing = false
        ToastHelper.show(msg)
    }

    override fun initDataAndEventLazy() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter lives past the view, so it is released only when the fragment itself is
        // destroyed.
        adapter?.release()
    }

    companion object {

        private val TAG_ID = "tag_id"

        fun newInstance(tagId: Int): PhoneCallFragment {
            val fragment = PhoneCallFragment()
            val args = Bundle()
            args.putInt(TAG_ID, tagId)
            fragment.arguments = args
            return fragment
        }
    }

}
