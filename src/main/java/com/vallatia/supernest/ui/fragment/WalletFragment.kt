/*
 * Shows the current wallet's name, shortened address and ETH, NEST and NN balances, and routes
 * taps to detail and receive screens. onViewCreated wires the three asset rows to onClick, which
 * opens AssetsDetailActivity with a TokenType extra naming the tapped row's token. Each onResume
 * calls initHead, which rereads the current wallet from HLWalletManager, rebinds the header views
 * and listeners, and then calls balanceOf. balanceOf fetches the three balances together off the
 * main thread and writes them into the amount views, cut to four decimals.
 */
package com.vallatia.supernest.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.vallatia.supernest.R
import com.vallatia.supernest.constant.Constants
import com.vallatia.supernest.manager.HLError
import com.vallatia.supernest.manager.HLSubscriber
import com.vallatia.supernest.manager.HLWalletManager
import com.vallatia.supernest.ui.activity.AssetsDetailActivity
import com.vallatia.supernest.ui.activity.ReceiveQrCodeActivity
import com.vallatia.supernest.utils.CommomUtil
import com.vallatia.supernest.utils.IBContractUtil
import com.vallatia.supernest.utils.KLog
import com.vallatia.supernest.utils.TransferUtil
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal

class WalletFragment : Fragment(), View.OnClickListener {

    // support-fragment 28 has no requireView(); the other fragments use view!! the same way.
    private fun requireView(): View = view!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_wallet, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Only these three rows use this fragment as their listener, so onClick sees only their
        // ids.
        requireView().findViewById<RelativeLayout>(R.id.rl_nest).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_eth).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_nn).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Running this on every resume refreshes the header and balances after returning from
        // another screen or switching wallets.
        initHead()
    }

    private fun initHead() {
        val currentWallet = HLWalletManager.shared().getCurrentWallet(activity as Context)
        requireView().findViewById<TextView>(R.id.wallet_address).text =
                CommomUtil.splitWalletAddress(currentWallet.address)
        requireView().findViewById<TextView>(R.id.tv_wallet_name).text = currentWallet.walletName
        requireView().findViewById<ImageView>(R.id.QRcode_scan).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivity(Intent(activity as Context, ReceiveQrCodeActivity::class.java))
            }
        })
        // The lambda captures the wallet read at this resume, so it copies that wallet's full
        // address, not the shortened text shown.
        requireView().findViewById<TextView>(R.id.wallet_address).setOnClickListener {
            CommomUtil.copy(activity as Context, currentWallet.address)
        }
        balanceOf(currentWallet.address)
    }

    override fun onClick(v: View) {
        val intent = Intent(context, AssetsDetailActivity::class.java)
        when (v.id) {
            // The TokenType value tells AssetsDetailActivity which asset to show.
            R.id.rl_eth -> intent.putExtra("TokenType", "ETH")
            R.id.rl_nest -> intent.putExtra("TokenType", "NEST")
            R.id.rl_nn -> intent.putExtra("TokenType", "NN")
        }
        // Runs for every id; an id outside the three cases would start the activity with no
        // TokenType extra.
        startActivity(intent)
    }

    @SuppressLint("CheckResult")
    private fun balanceOf(address: String) {
        // Each balance arrives as a String and is parsed later with BigDecimal.
        val ethBalance = IBContractUtil.getEthBanlance(TransferUtil.getWeb3j(), address)
        val nestBalance = IBContractUtil.getTokenBalance(TransferUtil.getWeb3j(), address, Constants.ASSETS_NEST_ADDRESS)
        val nnBalance = IBContractUtil.getTokenBalance(TransferUtil.getWeb3j(), address, Constants.NN_ADDRESS)
        // Combines the ETH, NEST and NN balances into one array: [eth, nest, nn]
        Flowable.zip(ethBalance, nestBalance, nnBalance,
            Function3 { t1: String, t2: String, t3: String -> arrayOf(t1, t2, t3) })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : HLSubscriber<Array<String>>() {
                // Zip emits only once all three sources have emitted, and the array keeps the
                // order eth, nest, nn.
                override fun success(objects: Array<String>?) {
                    if (objects != null) {
                        // ROUND_DOWN truncates rather than rounds, so "1.234567" shows as "1.2345"
                        // and "0.5" as "0.5000"; toPlainString avoids exponent notation.
                        requireView().findViewById<TextView>(R.id.tv_eth_amount).text =
                                BigDecimal(objects[0]).setScale(4, BigDecimal.ROUND_DOWN).toPlainString()
                        requireView().findViewById<TextView>(R.id.tv_nest_amount).text =
                                BigDecimal(objects[1]).setScale(4, BigDecimal.ROUND_DOWN).toPlainString()
                        requireView().findViewById<TextView>(R.id.tv_nn_amount).text =
                                BigDecimal(objects[2]).setScale(4, BigDecimal.ROUND_DOWN).toPlainString()
                    } else {
                        // A null result shows the placeholder in all three fields instead of
                        // leaving old values.
                        requireView().findViewById<TextView>(R.id.tv_eth_amount).text = "-.----"
                        requireView().findViewById<TextView>(R.id.tv_nest_amount).text = "-.----"
                        requireView().findViewById<TextView>(R.id.tv_nn_amount).text = "-.----"
                    }
                }

                // A failure is only logged, so the amount views keep whatever text they had
                // before.
                override fun failure(error: HLError) {
                    KLog.e("获取余额失败:$error")
                }
            })
    }
}
