/*
 * Shows one asset's balance and a paged list of its transfer records for the current wallet, and
 * opens the send, receive and record-detail screens. The "TokenType" intent extra picks the asset:
 * "ETH" uses the wallet address and a plain transaction query, "NEST" uses its own contract, and
 * "NN" or any other value uses the NN contract. Balance and record queries are RxJava streams that
 * run on the io scheduler, are observed on the main thread and are disposed through the activity
 * lifecycle. The refresh listeners and the record callback share page and freshState. The callback
 * uses freshState to decide whether to replace, clear or append list data. initRecordData also
 * sets symbol and tokenAddress, which the send and item-detail actions read later.
 */
package com.vallatia.supernest.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.vallatia.supernest.R
import com.vallatia.supernest.adapter.TxRecordAdapter
import com.vallatia.supernest.base.BaseActivity
import com.vallatia.supernest.bean.TxRecordBean
import com.vallatia.supernest.bean.TxRecordReponseBean
import com.vallatia.supernest.constant.Constants
import com.vallatia.supernest.manager.HLError
import com.vallatia.supernest.manager.HLSubscriber
import com.vallatia.supernest.manager.HLWalletManager
import com.vallatia.supernest.net.HttpUtil
import com.vallatia.supernest.utils.DateUtils
import com.vallatia.supernest.utils.IBContractUtil
import com.vallatia.supernest.utils.KLog
import com.vallatia.supernest.utils.TransferUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal

import org.web3j.utils.Convert

class AssetsDetailActivity : BaseActivity(), TxRecordAdapter.OnItemClickListener, View.OnClickListener {

    /**
     * Pages are 1-based. Refresh resets this to 1 and load-more increments it before requesting
     * (and back if the request fails), always with a page size of 10.
     */
    private var page = 1
    /**
     * Overwritten with the token type on every record load, and passed on as the asset name to the
     * send screen and the detail screen.
     */
    private var symbol = "ETH"
    /**
     * Set by initRecordData to the wallet address for ETH, or to the token contract otherwise;
     * onItemClick compares it with the NN contract to choose how a record's value is formatted.
     */
    private var tokenAddress = Constants.ASSETS_NEST_ADDRESS
    /**
     * 0 for the first load from onCreate, 1 after pull-to-refresh, 2 after load-more; it keeps its
     * last value until one of the listeners changes it. Only the value 0 makes the record
     * subscriber's second argument true.
     */
    private var freshState: Int = 0

    /**
     * Created in initRecyclerview, which onCreate runs before the first initRecordData, so the
     * record callback finds it initialised.
     */
    private lateinit var txRecordAdapter: TxRecordAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assets_detail)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        val tokenType = intent.getStringExtra("TokenType")
        val currentWallet = HLWalletManager.shared().getCurrentWallet(this)
        val address= currentWallet.address
        initRefresh(tokenType,address)
        initRecyclerview()
        // The balance and the first page of records are requested independently, and each one
        // updates its own views when its result arrives.
        balanceOf(tokenType, currentWallet.address)
        initRecordData(tokenType, currentWallet.address)
        val turnOut = findViewById<Button>(R.id.turn_out)
        val switchTo = findViewById<Button>(R.id.switch_to)
        turnOut.setOnClickListener(this)
        switchTo.setOnClickListener(this)
    }

    /**
     * Both listeners capture the token type and address from onCreate, so every refresh or
     * load-more queries the same asset.
     */
    private fun initRefresh(tokenType: String, address: String) {
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // For example, after two load-mores page is 3; a pull-to-refresh sets it back to
                // 1, and the callback then replaces the list instead of appending to it.
                page = 1
                freshState = 1
                initRecordData(tokenType,address)
            }

        })
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // Incremented before the request, so the first load-more asks for page 2, right
                // after the first page.
                page++
                freshState = 2
                initRecordData(tokenType,address)
            }

        })
    }

    /**
     * The activity registers as the item click listener, so taps come back to onItemClick with the
     * record and its type.
     */
    private fun initRecyclerview() {
        val linearLayoutManager = LinearLayoutManager(this)
        txRecordAdapter = TxRecordAdapter(this)
        findViewById<RecyclerView>(R.id.rv_assets_detaile).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.rv_assets_detaile).adapter = txRecordAdapter
        findViewById<RecyclerView>(R.id.rv_assets_detaile).itemAnimator = DefaultItemAnimator()
        txRecordAdapter.setOnItemClickListener(this)
    }

    /**
     * Picks the query by token type and also sets symbol and tokenAddress, so the send and
     * item-detail actions see the values from the most recent load. A type other than ETH or NEST
     * falls back to the NN contract.
     */
    private fun initRecordData(tokenType: String, address: String) {
        symbol = tokenType
        var tokenTxRecord = when (tokenType) {
            "ETH" -> {
                tokenAddress = address
                HttpUtil.getTxRecord(address, Constants.API_KEY, page, 10)
            }
            "NN" -> {
                tokenAddress = Constants.NN_ADDRESS
                HttpUtil.getTokenTxRecord(Constants.NN_ADDRESS, address, page, 10, Constants.API_KEY)
            }
            "NEST" -> {
                tokenAddress = Constants.ASSETS_NEST_ADDRESS
                HttpUtil.getTokenTxRecord(Constants.ASSETS_NEST_ADDRESS, address, page, 10, Constants.API_KEY)
            }
            else -> {
                tokenAddress = Constants.NN_ADDRESS
                HttpUtil.getTokenTxRecord(Constants.NN_ADDRESS, address, page, 10, Constants.API_KEY)
            }
        }

        // The query runs off the main thread but delivers its result on the main thread, so the
        // callbacks can touch views; the lifecycle scope disposes the subscription, so results no
        // longer reach these callbacks after the activity is torn down.
        tokenTxRecord.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : HLSubscriber<TxRecordReponseBean>(this, freshState == 0) {
                    override fun success(data: TxRecordReponseBean?) {
                        // Both indicators are closed on every success, whichever gesture started
                        // the request.
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        // A null response leaves the list and the empty-state views unchanged.
                        if (data != null) {
                            val result = data.result
                            when (freshState) {
                                // First load: an empty result shows the empty-state image and text
                                // and hides the list; otherwise the list gets the records.
                                0 -> {
                                    if (result.size == 0) {
                                        findViewById<ImageView>(R.id.iv_record_null).visibility = View.VISIBLE
                                        findViewById<TextView>(R.id.tv_record_null).visibility = View.VISIBLE
                                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.GONE
                                    } else {
                                        findViewById<ImageView>(R.id.iv_record_null).visibility = View.GONE
                                        findViewById<TextView>(R.id.tv_record_null).visibility = View.GONE
                                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.VISIBLE
                                        txRecordAdapter.setDatas(result)
                                    }
                                }
                                1 -> {
                                    if (result.size == 0) {
                                        findViewById<ImageView>(R.id.iv_record_null).visibility = View.VISIBLE
                                        findViewById<TextView>(R.id.tv_record_null).visibility = View.VISIBLE
                                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.GONE
                                        // Unlike the first load, an empty refresh also clears
                                        // records that are left over from earlier pages.
                                        txRecordAdapter.clearDatas()
                                    } else {
                                        findViewById<ImageView>(R.id.iv_record_null).visibility = View.GONE
                                        findViewById<TextView>(R.id.tv_record_null).visibility = View.GONE
                                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.VISIBLE
                                        txRecordAdapter.setDatas(result)
                                    }
                                }
                                2 -> {
                                    // Fewer than 10 records means the last page was reached. For
                                    // example, 7 records are appended and the footer switches to
                                    // no-more-data, so no further pages are requested; a full page
                                    // of 10 is appended and loading stays possible.
                                    if (result.size < 10) {
                                        txRecordAdapter.addDatas(result)
                                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                                    } else {
                                        txRecordAdapter.addDatas(result)
                                    }

                                }
                            }
                        }
                    }

                    // Errors leave the current list and the empty-state views as they are; only
                    // the indicators are closed and the error is logged.
                    override fun failure(error: HLError) {
                        // A failed load-more is asked for again by the next one.
                        if (freshState == 2) page--
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        KLog.e("交易记录获取失败$error")
                    }

                })
    }


    /**
     * Send passes the current symbol and tokenAddress, so for ETH the address extra is the
     * wallet's own address rather than a contract; the receive screen opens with no extras.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.turn_out -> {
                val intent= Intent(this@AssetsDetailActivity,TransferActivity::class.java)
                intent.putExtra(Constants.ASSETS_NAME,symbol)
                intent.putExtra(Constants.ASSETS_ADDRESS,tokenAddress)

                startActivity(intent)
            }
            R.id.switch_to -> {
                startActivity(Intent(this@AssetsDetailActivity, ReceiveQrCodeActivity::class.java))
            }
        }
    }

    /**
     * Only records of the NN contract (compared ignoring case) keep the raw value string. ETH and
     * NEST values are read as wei, converted to ether and cut to 4 decimals without rounding up;
     * for example, 1234567890000000000 wei becomes "1.2345".
     */
    override fun onItemClick(txRecordBean: TxRecordBean, txType: String) {
        val txValue = if (tokenAddress.equals(Constants.NN_ADDRESS, true)) {//NN
            txRecordBean.value
        } else {
            //ETH, NEST
            val ethValue = Convert.fromWei(txRecordBean.value, Convert.Unit.ETHER)
            ethValue.setScale(4, BigDecimal.ROUND_DOWN).toString()
        }
        val intent = Intent(this@AssetsDetailActivity, TxRecordDetailActivity::class.java)
        intent.putExtra("txDetail", txRecordBean)
        intent.putExtra("navigateType", 0)
        intent.putExtra("symbol", symbol)
        intent.putExtra("txTime", DateUtils.timedate(txRecordBean.timeStamp))
        intent.putExtra("txType", txType)
        intent.putExtra("txValue", txValue)
        startActivity(intent)
    }

    /**
     * Sets the logo and name for the asset and picks the balance query: ETH reads the account
     * balance, NEST and NN read the token balance from their contracts, and any other type is
     * shown and queried as NN.
     */
    private fun balanceOf(tokenType:String, address: String){
        var balance=when(tokenType){
            "NN"->{
                findViewById<ImageView>(R.id.assets_logo).setImageResource(R.drawable.ic_nn)
                findViewById<TextView>(R.id.assets_name).text="NN"
                IBContractUtil.getTokenBalance(TransferUtil.getWeb3j(),address,Constants.NN_ADDRESS)
            }
            "NEST"->{
                findViewById<ImageView>(R.id.assets_logo).setImageResource(R.drawable.ic_nest)
                findViewById<TextView>(R.id.assets_name).text="NEST"
                IBContractUtil.getTokenBalance(TransferUtil.getWeb3j(),address,Constants.ASSETS_NEST_ADDRESS)
            }
            "ETH"->{
                findViewById<ImageView>(R.id.assets_logo).setImageResource(R.drawable.ic_eth)
                findViewById<TextView>(R.id.assets_name).text="ETH"
                IBContractUtil.getEthBanlance(TransferUtil.getWeb3j(),address)
            }
            else ->{
                findViewById<ImageView>(R.id.assets_logo).setImageResource(R.drawable.ic_nn)
                findViewById<TextView>(R.id.assets_name).text="NN"
                IBContractUtil.getTokenBalance(TransferUtil.getWeb3j(),address,Constants.NN_ADDRESS)
            }
        }

        balance.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : HLSubscriber<String>() {
                    override fun success(data: String?) {
                        // A null result is shown as the "-.----" placeholder; on failure the
                        // amount view is left as it is and the error is only logged.
                        findViewById<TextView>(R.id.assets_amount).text=data?:"-.----"

                    }

                    override fun failure(error: HLError) {
                        KLog.e("获取余额失败")
                    }

                })
    }
}
