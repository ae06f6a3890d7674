/*
 * Shows the first-run choice. One path creates a wallet from a name and password, then opens the
 * mnemonic backup over a fresh main screen; the other opens the import screen.
 */
package com.vallatia.supernest.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.vallatia.supernest.R
import com.vallatia.supernest.SuperApplication
import com.vallatia.supernest.base.BaseActivity
import com.vallatia.supernest.manager.HLWalletManager
import com.vallatia.supernest.utils.ToastUtils

/**
 * 创建/导入钱包
 */
class CreateAndImportActivity : BaseActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_create_and_import)

		findViewById<Button>(R.id.btn_create).setOnClickListener {
			val walletName = findViewById<EditText>(R.id.et_wallet_name).text.toString().trim()
			val walletPsd = findViewById<EditText>(R.id.et_wallet_psd).text.toString()
			// Only the name is trimmed, so a password made of spaces is accepted.
			if (walletName.isEmpty() || walletPsd.isEmpty()) {
				ToastUtils.showShort(getString(R.string.input_empty))
				return@setOnClickListener
			}
			// 新钱包连同助记词放进临时钱包, 助记词备份页从这里读取
			SuperApplication.tempHlWallet = HLWalletManager.shared().createWallet(this, walletName, walletPsd)
			// 备份页开在主页之上, 备份完返回即进入主页
			startActivities(arrayOf(
					Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK),
					Intent(this, MnemonicActivity::class.java)
			))
			finish()
		}

		// Import opens on top of this screen, so back returns here.
		findViewById<Button>(R.id.btn_import).setOnClickListener {
			startActivity(Intent(this, ImportWalletActivity::class.java))
		}
	}
}
