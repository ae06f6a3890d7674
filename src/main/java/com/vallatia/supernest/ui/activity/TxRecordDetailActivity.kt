/*
 * Shows one transaction's type, amount, parties, time, hash and status from intent extras. A
 * history-list record carries its final status. Any other navigateType shows the passed or pending
 * status and polls the node for the receipt every three seconds until one arrives, then fills in
 * the sender and status. onDestroy drops queued retries, and tapping the hash opens the block
 * explorer.
 */
package com.vallatia.supernest.ui.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.content.ContextCompat
import com.vallatia.supernest.R
import com.vallatia.supernest.base.BaseActivity
import com.vallatia.supernest.bean.AssetChangeBean
import com.vallatia.supernest.bean.AssetChangeList
import com.vallatia.supernest.bean.TxRecordBean
import com.vallatia.supernest.constant.ContractStatus
import com.vallatia.supernest.manager.HLError
import com.vallatia.supernest.manager.HLSubscriber
import com.vallatia.supernest.utils.CommomUtil
import com.vallatia.supernest.utils.DateUtils
import com.vallatia.supernest.utils.Singleton
import com.vallatia.supernest.utils.TransferUtil
import db.table.MessageCenterBean
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_tx_record_detail.*
import org.web3j.protocol.core.methods.response.TransactionReceipt
import java.math.BigDecimal
import java.util.Optional

/**
 * 交易详情
 * navigateType 0：交易记录列表（txDetail、symbol、txTime、txType、txValue）
 * navigateType 1：消息中心；2：刚发出的交易（txHash、msgStatus、contractAddress，以及 assetChangeListJson 或 txType、transferAmount）
 */
class TxRecordDetailActivity : BaseActivity() {

    /**
     * Set in either branch of onCreate and reused by the receipt query and the hash click.
     */
    private var txHash: String? = null

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tx_record_detail)
        toolbar.setNavigationOnClickListener { finish() }

        // The default 2 means a missing navigateType takes the receipt-polling branch.
        if (intent.getIntExtra("navigateType", 2) == 0) {
            val txDetail = intent.getSerializableExtra("txDetail") as TxRecordBean
            txHash = txDetail.hash
            tv_tx_type.text = intent.getStringExtra("txType")
            tv_tx_amount.text = "${intent.getStringExtra("txValue")} ${intent.getStringExtra("symbol")}"
            tv_tx_from.text = txDetail.from
            tv_tx_to.text = txDetail.to
            tv_tx_time.text = intent.getStringExtra("txTime")
            // Failure when isError is "1" or the receipt status is "0"; anything else counts as
            // success, so this branch never shows pending.
            showState(if (txDetail.isError == "1" || txDetail.txreceipt_status == "0") MessageCenterBean.STATE_FAILURE
                else MessageCenterBean.STATE_SUCCESS)
        } else {
            txHash = intent.getStringExtra("txHash")
            tv_tx_type.text = intent.getStringExtra("txType")
                ?: getString(ContractStatus.MESSAGE_STATUS[intent.getIntExtra("msgStatus", 0)])
            val assetChangeListJson = intent.getStringExtra("assetChangeListJson")
            // When a JSON asset list is given, each entry becomes one line of label and amount;
            // otherwise the plain transferAmount extra is shown.
            tv_tx_amount.text = if (assetChangeListJson == null) intent.getStringExtra("transferAmount") else
                Singleton.gson().fromJson(assetChangeListJson, AssetChangeList::class.java).assetChangeBeans
                    .joinToString("\n") { "${it.label}  ${amountText(it)}" }
            tv_tx_to.text = intent.getStringExtra("contractAddress")
            tv_tx_time.text = intent.getStringExtra("txTime") ?: DateUtils.timedate((System.currentTimeMillis() / 1000).toString())
            showState(intent.getIntExtra("txState", MessageCenterBean.STATE_PENDING))
            queryReceipt()
        }
        tv_tx_hash.text = txHash
        tv_tx_hash.setOnClickListener { CommomUtil.navigateToEthScan(this, false, txHash) }
    }

    /**
     * 有的调用方存最小单位的整数（如 wei，可带全零小数），有的存已换算的数，或已带单位的文字
     */
    private fun amountText(bean: AssetChangeBean): String {
        // Treats the amount as an integer in smallest units only when decimals is positive and the
        // amount is all digits, at least decimals/2+1 of them, with an optional all-zero fraction.
        // For example, with decimals 18 the string 1500000000000000000 has 19 digits, meets the
        // minimum of 10, and becomes 1.5; the string 1.5 fails the pattern and is kept as it is.
        val amount = if (bean.decimals > 0 && bean.amount.matches(Regex("\\d{${bean.decimals / 2 + 1},}(\\.0*)?")))
            BigDecimal(bean.amount).movePointLeft(bean.decimals).stripTrailingZeros().toPlainString() else bean.amount
        // A space means the text already carries a unit, such as "1.5 ETH", so no symbol is added.
        return if (amount.contains(" ")) amount else "$amount ${bean.symbol}"
    }

    private fun showState(state: Int) {
        // Any state other than success or failure is shown as pending.
        val (text, color) = when (state) {
            MessageCenterBean.STATE_SUCCESS -> R.string.tx_state_success to R.color.message_state_success
            MessageCenterBean.STATE_FAILURE -> R.string.tx_state_failure to R.color.message_state_failure
            else -> R.string.tx_state_pending to R.color.message_state_pending
        }
        tv_tx_status.setText(text)
        tv_tx_status.setTextColor(ContextCompat.getColor(this, color))
    }

    /**
     * 查询回执：未打包时 3 秒后再查
     */
    private fun queryReceipt() {
        // The receipt call blocks, so it runs on the io scheduler and its result comes back on the
        // main thread.
        Flowable.just(1).map { TransferUtil.getWeb3j().ethGetTransactionReceipt(txHash).send().transactionReceipt }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HLSubscriber<Optional<TransactionReceipt>>() {
                override fun success(data: Optional<TransactionReceipt>?) {
                    if (data != null && data.isPresent) {
                        tv_tx_from.text = data.get().from
                        showState(if (data.get().isStatusOK) MessageCenterBean.STATE_SUCCESS else MessageCenterBean.STATE_FAILURE)
                    } else {
                        retry()
                    }
                }

                override fun failure(error: HLError?) {
                    retry()
                }
            })
    }

    private fun retry() {
        if (!isFinishing) {
            handler.postDelayed({ queryReceipt() }, 3000)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }
}
