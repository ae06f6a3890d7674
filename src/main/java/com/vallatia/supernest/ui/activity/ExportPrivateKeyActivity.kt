/*
 * Shows the private key passed in the "privateKey" intent extra only after a no-screenshot warning
 * dialog is acknowledged. The copy button passes the same string to CommomUtil.copy.
 */
package com.vallatia.supernest.ui.activity

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.TextView
import com.vallatia.supernest.R
import com.vallatia.supernest.base.BaseActivity
import com.vallatia.supernest.dialog.CenterDialog
import com.vallatia.supernest.dialog.KnowDialog
import com.vallatia.supernest.utils.CommomUtil

class ExportPrivateKeyActivity : BaseActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_export_private_key)

		findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
			finish()
		}
		val privateKey = intent.getStringExtra("privateKey")
		initDialog(privateKey)

		findViewById<Button>(R.id.btn_copy).setOnClickListener {
			CommomUtil.copy(this, privateKey)
		}

	}

	/**
	 * The key is written into show_private_key only inside iKnow, so the text view stays unfilled
	 * until the user confirms the warning.
	 */
	private fun initDialog(privateKey: String) {
		KnowDialog(CenterDialog(R.layout.dlg_dont_screenshot, this),
				object : KnowDialog.BtnListener {
					override fun iKnow() {
						findViewById<TextView>(R.id.show_private_key).text = privateKey
					}
				}, resources.getString(R.string.dont_screenshot), resources.getString(R.string.dont_screenshot_warn)
		)
	}
}
