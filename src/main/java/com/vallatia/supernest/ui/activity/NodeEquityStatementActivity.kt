/*
 * Shows a static screen of highlighted NN facts, then fetches the current wallet's NN token
 * balance on an IO thread and, back on the main thread, enables the transfer button only when that
 * balance is non-zero. The balance subscription is tied to this activity's lifecycle through
 * AutoDispose, and tapping the button opens TransferActivity for NN.
 */
package com.vallatia.supernest.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.vallatia.supernest.R
import com.vallatia.supernest.base.BaseActivity
import com.vallatia.supernest.constant.Constants
import com.vallatia.supernest.manager.HLError
import com.vallatia.supernest.manager.HLSubscriber
import com.vallatia.supernest.manager.HLWalletManager
import com.vallatia.supernest.utils.IBContractUtil
import com.vallatia.supernest.utils.KLog
import com.vallatia.supernest.utils.TextUtil
import com.vallatia.supernest.utils.TransferUtil
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_node_equity_statement.*

class NodeEquityStatementActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_node_equity_statement)

        toolbar.setNavigationOnClickListener { finish() }

        TextUtil.makeSomeYellow(tv_1, "每个守护者节点初始分配 100 NN", "100 NN")
        TextUtil.makeSomeYellow(tv_2, "总计 1500 NN,永不增发", "1500 NN")
        TextUtil.makeSomeYellow(tv_3, "每个 NN 享有 0.01% 的 NEST 产出收益", "0.01%")
        TextUtil.makeSomeYellow(tv_4, "持有 NN 可在 NEST 守护者节点 DApp 领取对应收益", "守护者节点 DApp")
        TextUtil.makeSomeYellow(tv_5, "NN 可通过转账的方式进行转让,持有 NN 即享有收益权益", "转账的方式")

        // The non-null assertion throws if there is no current wallet, so this screen assumes one
        // already exists.
        val wallet = HLWalletManager.shared().getCurrentWallet(this)!!
        IBContractUtil.getTokenBalance(TransferUtil.getWeb3j(), wallet.address, Constants.NN_ADDRESS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : HLSubscriber<String>(this, true) {
                // data arrives as a decimal string; toBigDecimal throws NumberFormatException if
                // it is not numeric.
                override fun success(data: String) {
                    // Transfer is only possible with a non-zero NN balance
                    val value = data.toBigDecimal()
                    // compareTo ignores scale, unlike BigDecimal equals, so "0.00" counts as zero
                    // and keeps the button disabled, while "0.5" enables it.
                    btn_transfer.isEnabled = value.compareTo(0.toBigDecimal()) != 0
                }

                // The error is only logged, so the button keeps the enabled state it was given by
                // the layout.
                override fun failure(error: HLError) {
                    KLog.e("错误 $error")
                }
            })

        // The extras give TransferActivity the asset name and its contract address.
        findViewById<View>(R.id.btn_transfer).setOnClickListener {
            val intent = Intent(this, TransferActivity::class.java)
            intent.putExtra(Constants.ASSETS_NAME, "NN")
            intent.putExtra(Constants.ASSETS_ADDRESS, Constants.NN_ADDRESS)
            startActivity(intent)
        }
    }
}
