/*
 * Shows the current wallet's address as a QR code and as text, and lets the user copy it.
 * Everything is built once in onCreate: the address comes from the wallet manager, is encoded into
 * a 720 by 720 bitmap, and the same string feeds the label and the copy button.
 */
package com.vallatia.supernest.ui.activity

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.vallatia.supernest.R
import com.vallatia.supernest.base.BaseActivity
import com.vallatia.supernest.manager.HLWallet
import com.vallatia.supernest.manager.HLWalletManager
import com.vallatia.supernest.utils.CommomUtil
import com.vallatia.supernest.utils.QRCodeUtil

class ReceiveQrCodeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receive_qr_code)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        //获取当前钱包
        val currentWallet: HLWallet = HLWalletManager.shared().getCurrentWallet(this)
        val address = currentWallet.address
        //生成二维码
        val bitmap = QRCodeUtil.createQRCodeBitmap(address, 720, 720)
        val iv = findViewById<ImageView>(R.id.show_qr_code)
        iv.setImageBitmap(bitmap)

        val walletAddr = findViewById<TextView>(R.id.wallet_address)
        walletAddr.text = address

        val copyBtn = findViewById<Button>(R.id.btn_copy)
        copyBtn.setOnClickListener {
            // The handler uses the address read when the screen was created, so a later wallet
            // switch does not change what gets copied here.
            CommomUtil.copy(this, address)
        }
    }
}
