/*
 * Shows stored message-center records in a paged list with pull-to-refresh, load-more and batch
 * deletion. onCreate wires the click listeners, the refresh layout and the adapter over the shared
 * dataList, then runs loadData. loadData queries DBUtil by offset off the main thread, then merges
 * the rows into dataList and pollingBooleanList according to freshState. The refresh and load-more
 * listeners set offset and freshState before calling loadData, so both fields must be set before
 * each query. The delete icon and the two buttons show or hide the bottom bar and switch the
 * adapter's batch mode.
 */
package com.vallatia.supernest.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.vallatia.supernest.R
import com.vallatia.supernest.adapter.SlideMessageAdapter
import com.vallatia.supernest.base.BaseActivity
import com.vallatia.supernest.constant.Tag
import com.vallatia.supernest.manager.HLError
import com.vallatia.supernest.manager.HLSubscriber
import com.vallatia.supernest.utils.ACache
import com.vallatia.supernest.utils.KLog

import db.table.MessageCenterBean
import db.util.DBUtil

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_message_center.*

class MessageCenterActivity : BaseActivity(), View.OnClickListener{

    // Holds one false flag for each row that loadData adds to dataList, so the two lists stay the
    // same length; getPollingBooleanList returns it.
    private val pollingBooleanList : MutableList<Boolean> = arrayListOf()

    // This same list instance is given to the adapter, so it is changed in place and then followed
    // by notifyDataSetChanged instead of being replaced.
    private val dataList: MutableList<MessageCenterBean> = ArrayList()

    private var slideMessageAdapter : SlideMessageAdapter? = null

    // Page index for DBUtil.queryByOffset; it is reset to 0 on refresh and incremented on load
    // more.
    private var offset = 0

    // 0: first load, 1: pull to refresh, 2: load more
    private var freshState = 0



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_center)


        toolbar.setNavigationOnClickListener { onBackPressed() }

        iv_delete.setOnClickListener(this)
        btn_cancel.setOnClickListener(this)
        btn_delete.setOnClickListener(this)

        initRefersh()

        initRecyclerView()

        loadData()

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The cached red-notification flag is cleared, stored as the string "false", on every back
        // press.
        ACache.get(this).put(Tag.IS_RED_NOTIFICATION,"false")
        if(intent!=null){
            val backType = intent.getIntExtra("backType", 0)
            // backType 1 relaunches MainActivity in a new, cleared task; any other value relies
            // only on super.onBackPressed.
            if (backType == 1 ) {
                val mainIntent = Intent(this, MainActivity::class.java)
                mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(mainIntent)
                finish()
            }
        }else{
            finish()
        }

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_cancel -> {
                bottom_linear.visibility = View.GONE
                slideMessageAdapter?.setBatchDelete(false)
            }
            R.id.btn_delete -> {
                val deleteMap = slideMessageAdapter?.getDeleteMap()
                // With nothing selected, the bar and batch mode are left as they are.
                if(deleteMap == null || deleteMap.isEmpty()){
                    return
                }
                slideMessageAdapter?.batchDelete()
                bottom_linear.visibility = View.GONE
            }
            R.id.iv_delete -> {
                // The icon acts as a toggle, so a visible bar is hidden and batch mode is switched
                // off.
                if(bottom_linear.visibility == View.VISIBLE){
                    bottom_linear.visibility = View.GONE
                    slideMessageAdapter?.setBatchDelete(false)
                }else{
                    val menuIsOpen = slideMessageAdapter?.menuIsOpen()
                    // An open swipe menu is closed before batch mode starts.
                    if(menuIsOpen!!){
                        slideMessageAdapter?.closeMenu()
                    }
                    val itemCount = slideMessageAdapter?.itemCount
                    // Batch mode turns on unless the adapter reports zero items; for example, an
                    // itemCount of 0 keeps the bar hidden.
                    if(itemCount == null || itemCount != 0){
                        bottom_linear.visibility = View.VISIBLE
                        slideMessageAdapter?.setBatchDelete(true)
                    }else{
                        bottom_linear.visibility = View.GONE
                        slideMessageAdapter?.setBatchDelete(false)
                    }
                }
            }
        }
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        slideMessageAdapter = SlideMessageAdapter(dataList, this)
        recyclerView.adapter = slideMessageAdapter
    }

    private fun initRefersh(){
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setOnRefreshListener{
            // Pull to refresh restarts at page 0, and freshState 1 makes success replace the list.
            offset = 0
            freshState = 1
            loadData()
        }
        refreshLayout.setOnLoadMoreListener{
            // Load more moves to the next page, and freshState 2 makes success append to the list.
            offset++
            freshState = 2
            loadData()
        }
    }

    private fun loadData(){
        // just(1) only triggers the map, so the query runs on the io scheduler and the result
        // arrives on the main thread; the second HLSubscriber argument is true only on the first
        // load.
        Flowable.just(1).map{
            DBUtil.queryByOffset(offset)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HLSubscriber<List<MessageCenterBean>>(this@MessageCenterActivity,freshState==0){

                override fun success(data: List<MessageCenterBean>?) {
                    KLog.d("data.size : " + data!!.size)
                    // States 0 and 1 clear both lists before adding rows, while state 2 keeps them
                    // and appends.
                    if (freshState != 2) {
                        if (dataList.size != 0) {
                            dataList.clear()
                        }
                        if (pollingBooleanList.size != 0) {
                            pollingBooleanList.clear()
                        }
                    }
                    // Both indicators are stopped whichever one started this call.
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    if(data.isNotEmpty()){
                        dataList.addAll(data)
                        for(index in 0 until data.size){
                            pollingBooleanList.add(false)
                        }
                        notifyListData()
                        // A page of fewer than 20 rows counts as the last one; for example, 12
                        // rows turns off further load more.
                        if(data.size < 20){
                            refreshLayout.finishLoadMoreWithNoMoreData()
                        }
                    }else{
                        // An empty first load or refresh shows the empty view, while an empty load
                        // more only marks that no data is left and keeps the rows shown.
                        if(freshState != 2){
                            showContractEmptyView()
                        }else{
                            refreshLayout.finishLoadMoreWithNoMoreData()
                        }
                    }
                }

                override fun failure(error: HLError?) {
                    // A failure hides the list even when rows from earlier pages are loaded.
                    showContractEmptyView()
                }
            })
    }

    // Returns the live list that loadData fills, not a snapshot.
    fun getPollingBooleanList(): List<Boolean>{
        return pollingBooleanList
    }

    private fun notifyListData(){
        refreshLayout.visibility = View.VISIBLE
        message_empty.visibility = View.GONE
        slideMessageAdapter?.notifyDataSetChanged()
    }

    private fun showContractEmptyView(){
        refreshLayout.visibility = View.GONE
        message_empty.visibility = View.VISIBLE
    }


}
