/*
 * Shows the wallets held by HLWalletManager in a vertical list and routes each row action to
 * adding a wallet, opening one wallet's settings, or making a wallet current. The list and adapter
 * are rebuilt in onResume, so the screen picks up changes made in the screens it starts. A switch
 * runs on the main thread through a Flowable with a 300 ms delay, and the isSwitching flag blocks
 * further switch taps while one is in progress.
 */
package com.vallatia.supernest.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.Toast

import com.vallatia.supernest.R
import com.vallatia.supernest.adapter.WalletListAdapter
import com.vallatia.supernest.base.BaseActivity
import com.vallatia.supernest.custom.RVItemDecoration
import com.vallatia.supernest.manager.HLError
import com.vallatia.supernest.manager.HLSubscriber
import com.vallatia.supernest.manager.HLWallet
import com.vallatia.supernest.manager.HLWalletManager
import com.vallatia.supernest.utils.KLog
import com.vallatia.supernest.utils.SnackbarUtil

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.activity_wallet_list.*

import java.util.concurrent.TimeUnit

class WalletListActivity : BaseActivity(),WalletListAdapter.OnItemClickListener {

    /**
     * Set when a switch starts and cleared only on failure; on success the activity finishes, so
     * the flag is never reset there.
     */
    private var isSwitching : Boolean = false
    private lateinit var wallets : List<HLWallet>
    private lateinit var walletListAdapter : WalletListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet_list)
        toolbar.setNavigationOnClickListener { finish() }
        initRecyclerview()
    }

    private fun initRecyclerview(){
        rv_wallet_list.layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        rv_wallet_list.addItemDecoration(RVItemDecoration(1, 40))
    }

    override fun onResume() {
        super.onResume()

        // wallets is lateinit and first assigned here, so item clicks depend on onResume having
        // run; position indexes this snapshot.
        wallets = HLWalletManager.shared().getWallets()
        walletListAdapter = WalletListAdapter(wallets)
        walletListAdapter.setOnItemClickListener(this)
        rv_wallet_list.adapter = walletListAdapter
    }

    override fun onItemClick(tag: Int, position: Int) {
        if(tag == WalletListAdapter.IMPORTORCREATE){
            // The count is read fresh from the manager rather than from the cached list; with 10
            // or more wallets a snackbar shows instead of opening the add screen.
            val size = HLWalletManager.shared().getWallets().size
            if(size >= 10){
                SnackbarUtil.DefaultSnackbar(ll_root,getString(R.string.wallet_number_limit)).show()
            }else{
                startActivity(Intent(this, CreateAndImportActivity::class.java))
            }
        }else if(tag == WalletListAdapter.WALLETSETTING){
            val intent = Intent(this,WalletSettingActivity::class.java)
            val wallet = wallets[position]
            intent.putExtra("walletAddress",wallet.address)
            intent.putExtra("walletName",wallet.walletName)
            startActivity(intent)
        }else if(tag == WalletListAdapter.SWITCHWALLET){
            if(isSwitching)return
            isSwitching = true

            // Switch the wallet, then close the screen after a short delay
            Flowable.just(1).map {
                // Runs inside map on the main thread; an exception thrown here ends the stream
                // with an error instead of reaching success.
                HLWalletManager.shared().switchCurrentWallet(this,wallets[position])
                walletListAdapter.refreshData()
            }
                    .delay(300, TimeUnit.MILLISECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : HLSubscriber<Any?>() {
                        // Called after the 300 ms delay, so the refreshed list is briefly visible
                        // before the screen closes.
                        override fun success(data: Any?) {
                            finish()
                        }
                        override fun failure(error: HLError) {
                            KLog.e("xxxx:${error}")
                            // Clearing the flag lets the user try the switch again.
                            isSwitching = false
                            Toast.makeText(this@WalletListActivity,"网络不稳请稍后重试",Toast.LENGTH_SHORT).show()
                        }
                    })
        }
    }
}
