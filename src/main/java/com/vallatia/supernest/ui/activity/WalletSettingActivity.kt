/*
 * Shows the wallet name and address from the intent. On request it asks for the wallet password in
 * a dialog with a number keyboard, decrypts the wallet file and opens the export screen with the
 * private key as hex.
 */
package com.vallatia.supernest.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.TextView
import com.gs.keyboard.KeyboardType
import com.gs.keyboard.SecurityConfigure
import com.gs.keyboard.SecurityKeyboard
import com.vallatia.supernest.R
import com.vallatia.supernest.base.BaseActivity
import com.vallatia.supernest.dialog.CenterDialog
import com.vallatia.supernest.dialog.InputWalletPswDialog
import com.vallatia.supernest.manager.HLWallet
import com.vallatia.supernest.manager.HLWalletManager
import com.vallatia.supernest.manager.LWallet
import com.vallatia.supernest.utils.ToastUtils
import org.web3j.crypto.CipherException
import org.web3j.utils.Numeric

/**
 * 钱包设置: 显示名称和地址, 验证密码后导出私钥
 */
class WalletSettingActivity : BaseActivity() {

	/**
	 * Assigned in exportPrivateKey before sure() can run; sure() reads the typed password from it.
	 */
	private lateinit var inputWalletPswDialog: InputWalletPswDialog

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_wallet_setting)

		findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
			finish()
		}
		val walletAddress = intent.getStringExtra("walletAddress")
		findViewById<TextView>(R.id.tv_wallet_name).text = intent.getStringExtra("walletName")
		findViewById<TextView>(R.id.tv_wallet_address).text = walletAddress

		findViewById<Button>(R.id.btn_export_private_key).setOnClickListener {
			// first throws NoSuchElementException when no stored wallet has this address.
			exportPrivateKey(HLWalletManager.shared().getWallets().first { it.address == walletAddress })
		}
	}

	private fun exportPrivateKey(wallet: HLWallet) {
		val dialog = CenterDialog(R.layout.dlg_input_wallet_pwd, this)
		SecurityKeyboard(this, dialog.contentView, SecurityConfigure().setDefaultKeyboardType(KeyboardType.NUMBER))
		inputWalletPswDialog = InputWalletPswDialog(dialog, object : InputWalletPswDialog.BtnListener {
			override fun sure() {
				// 密码错误时提示, 对话框留着重新输入
				val ecKeyPair = try {
					// A wrong password throws CipherException; any other exception is not caught
					// here.
					LWallet.decrypt(inputWalletPswDialog.walletPsd, wallet.walletFile)
				} catch (e: CipherException) {
					ToastUtils.showShort(getString(R.string.current_psd_error))
					return
				}
				dialog.dismiss()
				startActivity(Intent(this@WalletSettingActivity, ExportPrivateKeyActivity::class.java)
						.putExtra("privateKey", Numeric.toHexStringNoPrefixZeroPadded(ecKeyPair.privateKey, 64)))
			}
		})
	}
}
