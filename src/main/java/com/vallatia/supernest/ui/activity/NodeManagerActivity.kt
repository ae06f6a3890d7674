/*
 * Shows the current wallet's node management screen: its emergency mode and a list of vote
 * contracts read from on-chain event logs. onCreate fetches the wallet and builds the list before
 * initData, because both network callbacks read them. initData starts two separate Rx chains on
 * the io scheduler and delivers results on the main thread, disposed with the activity lifecycle.
 * The emergency check styles the mode views and wires both buttons. The log query turns each log
 * into a VoteContractBean, appends it to the list shared with the adapter, and switches between
 * list and empty view.
 */
package com.vallatia.supernest.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.vallatia.supernest.R
import com.vallatia.supernest.adapter.VoteListAdapter
import com.vallatia.supernest.base.BaseActivity
import com.vallatia.supernest.bean.EventLogBean
import com.vallatia.supernest.bean.VoteContractBean
import com.vallatia.supernest.manager.HLError
import com.vallatia.supernest.manager.HLSubscriber
import com.vallatia.supernest.manager.HLWallet
import com.vallatia.supernest.manager.HLWalletManager
import com.vallatia.supernest.net.HttpUtil
import com.vallatia.supernest.utils.IBContractUtil
import com.vallatia.supernest.utils.KLog
import com.vallatia.supernest.utils.ToastUtils
import com.vallatia.supernest.utils.TransferUtil
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.math.BigInteger

import kotlinx.android.synthetic.main.activity_node_manager.*

class NodeManagerActivity : BaseActivity() {
    // Assigned in onCreate before initData reads its address; reading it earlier throws because it
    // is lateinit.
    private lateinit var currentWallet: HLWallet
    // Must exist before the log callback calls notifyDataSetChanged, which is why initRecylerview
    // runs before initData.
    private lateinit var voteListAdapter: VoteListAdapter
    // The same list instance is given to the adapter, so rows change only by mutating this list
    // and then notifying the adapter.
    private val datas = mutableListOf<VoteContractBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_node_manager)
        initToolbar()
        currentWallet = HLWalletManager.shared().getCurrentWallet(this)
        initRecylerview()
        initData()
    }

    private fun initToolbar() {
        toolbar.setNavigationOnClickListener { finish() }
    }

    fun initRecylerview() {
        rv_vote_list.layoutManager = LinearLayoutManager(this)
        voteListAdapter = VoteListAdapter(this, datas)
        // Keeps up to 100 scrolled-off rows cached so they are not rebound when scrolled back.
        rv_vote_list.setItemViewCacheSize(100)
        rv_vote_list.adapter = voteListAdapter
    }

    private fun initData() {

        val web3j = TransferUtil.getWeb3j()
        IBContractUtil.checkStateOfEmergency(web3j, currentWallet.address)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : HLSubscriber<Boolean>(this, true) {
                    // A null result skips handleData, so the mode views keep their layout defaults
                    // and neither button gets a click listener.
                    override fun success(data: Boolean?) {
                        data?.apply {
                            handleData(this)
                        }
                    }

                    override fun failure(error: HLError?) {
                        KLog.e("=== $error")
                        ToastUtils.showShort(getString(R.string.net_error))

                    }
                })
        var currentBlockNum = BigInteger("0")
        var fromBlock = BigInteger("0")
        // Query the event logs of the last 100000 blocks
        Flowable.just(1).flatMap {
            // Runs on the io thread because of subscribeOn; get() blocks that thread until the
            // node returns the latest block number.
            currentBlockNum =TransferUtil.getWeb3j().ethBlockNumber().sendAsync().get().blockNumber
            // For example, a current block of 5,000,000 gives a fromBlock of 4,900,000, sent as
            // the decimal string "4900000".
            fromBlock = currentBlockNum.subtract(BigInteger.valueOf(100000))
            HttpUtil.getEventLogs("0x7Hx3747Y8692Jp4045z2B2L265353p863J041fnr",fromBlock.toString(),"0x1b03f3beac082ede867be08763c0a2a6f0a059c005227982d4adc4c42eb25087","YOUR_ETHERSCAN_API_KEY")
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object :HLSubscriber<EventLogBean>(this,true){
                    override fun success(data: EventLogBean?) {
                        data?.apply {
                            // Reverses the response list in place, so rows appear in the opposite
                            // order to the one returned.
                            result.reverse()
                            var list= mutableListOf<VoteContractBean>()
                            for(b in this.result){
                                var bean = VoteContractBean()
                                // the log data ends with the 20-byte contract address
                                bean.contractAddress="0x"+b.data.substring(b.data.length-40)
                                // Drops the 0x prefix and parses base 16, so "0x1a" becomes "26".
                                bean.blockNum=BigInteger(b.blockNumber.substring(2),16).toString()
                                list.add(bean)

                            }
                            // Appends rather than replaces; initData runs once per onCreate, so
                            // the list starts empty.
                            datas.addAll(list)
                            rv_vote_list.visibility = if (datas.isNotEmpty()) View.VISIBLE else View.GONE
                            rl_empty.visibility = if (datas.isEmpty()) View.VISIBLE else View.GONE

                            voteListAdapter.notifyDataSetChanged()
                        }
                    }

                    // On failure only a toast appears, and the list and empty view keep their
                    // layout visibility.
                    override fun failure(error: HLError?) {
                        ToastUtils.showShort(getString(R.string.net_error))
                    }

                })
    }


    // Only the true case restyles the views; both target screens receive the flag through the
    // "isEmergency" extra.
    private fun handleData(isEmergency:Boolean){
        if (isEmergency){
            tv_mode.text="紧急"
            tv_mode.setTextColor(resources.getColor(R.color.c12))
            iv_state.setImageResource(R.drawable.layer_list_double_round_dot_red)
        }
        iv_add.setOnClickListener {
            val intent = Intent(this@NodeManagerActivity,InitiateVoteActivity::class.java)
            intent.putExtra("isEmergency",isEmergency)
            startActivity(intent)
        }
        rl_manager_mode.setOnClickListener {
            val intent = Intent(this@NodeManagerActivity,ManagerStateActivity::class.java)
            intent.putExtra("isEmergency",isEmergency)
            startActivity(intent)
        }
    }

}
