/*
 * Main screen that holds the node, bonus and wallet fragments in one container. The bottom
 * navigation switches between them by show and hide, and switchToolbar changes the toolbar title
 * and icons for each tab. On creation it also asks the server for the latest version and shows an
 * update dialog when that version is newer than the installed one.
 */
package com.vallatia.supernest.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.vallatia.supernest.R
import com.vallatia.supernest.base.BaseActivity
import com.vallatia.supernest.bean.VersionBean
import com.vallatia.supernest.dialog.CenterDialog
import com.vallatia.supernest.manager.HLError
import com.vallatia.supernest.manager.HLSubscriber
import com.vallatia.supernest.net.HttpUtil
import com.vallatia.supernest.ui.fragment.NodeFragment
import com.vallatia.supernest.ui.fragment.WalletFragment
import com.vallatia.supernest.utils.CommomUtil
import com.vallatia.supernest.utils.KLog
import com.vallatia.supernest.utils.update.UpdateDialogUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import unnamed.AbonusFragment

class MainActivity : BaseActivity() {

	/**
	 * Index 0, 1 and 2 match the node, bonus and wallet navigation items and the tag passed to
	 * switchToolbar.
	 */
	private val fragments = arrayOf<Fragment>(
			NodeFragment(),
			AbonusFragment(),
			WalletFragment()
	)

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_main)
		val transaction = supportFragmentManager.beginTransaction()
		// After a recreation the fragments restored from the saved state give way to these three.
		supportFragmentManager.fragments.forEach { transaction.remove(it) }
		// All three fragments are added at once with only the node fragment visible. Switching
		// then only shows and hides them, so each fragment keeps its views while hidden.
		transaction.add(R.id.fl_container, fragments[0])
				.add(R.id.fl_container, fragments[1])
				.add(R.id.fl_container, fragments[2])
				.hide(fragments[1])
				.hide(fragments[2])
				.commitAllowingStateLoss()

		findViewById<ImageView>(R.id.iv_message).setOnClickListener {
			startActivity(Intent(this, MessageCenterActivity::class.java))
		}

		findViewById<ImageView>(R.id.iv_setting).setOnClickListener {
			startActivity(Intent(this, SettingActivity::class.java))
		}

		// Each item shows its own fragment and hides the other two. Any other item id changes
		// nothing.
		findViewById<BottomNavigationView>(R.id.bnv_navigation).setOnNavigationItemSelectedListener {
			when (it.itemId) {
				R.id.bottom_node -> {
					switchToolbar("节点", 0)
					supportFragmentManager.beginTransaction()
							.show(fragments[0])
							.hide(fragments[1])
							.hide(fragments[2])
							.commitAllowingStateLoss()
				}
				R.id.bottom_bonus -> {
					switchToolbar("收益", 1)
					supportFragmentManager.beginTransaction()
							.show(fragments[1])
							.hide(fragments[0])
							.hide(fragments[2])
							.commitAllowingStateLoss()
				}
				R.id.bottom_wallet -> {
					switchToolbar("我的钱包", 2)
					supportFragmentManager.beginTransaction()
							.show(fragments[2])
							.hide(fragments[0])
							.hide(fragments[1])
							.commitAllowingStateLoss()
				}
			}
			// Returning true lets the navigation view mark the tapped item as selected.
			true
		}

		checkUpdate()

	}

	private fun checkUpdate() {
		// The request body is a JSON object with only deviceType set to Android.
		val json = "{\n" +
				"\t\"deviceType\": \"Android\"\n" +
				"}"
		// The request runs on the io scheduler and its result is delivered on the main thread,
		// where the dialog is created.
		HttpUtil.checkVersion(json)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(object : HLSubscriber<VersionBean>() {
					override fun success(data: VersionBean?) {
						// A null response fails this check. After it, data is known to be
						// non-null.
						if (data?.code == "200") {

							// versionCode arrives as a string and is parsed with toInt, so a
							// non-numeric value throws. For example, a server value of "12"
							// against installed 11 opens the dialog, while "11" does not.
							if (data.data.versionCode.toInt() > CommomUtil.getAppVersionCode(this@MainActivity)) {
								val updateDialog = CenterDialog(R.layout.dlg_version_update, this@MainActivity)

								UpdateDialogUtil(updateDialog, this@MainActivity, data, null)
							}
						}
					}

					override fun failure(error: HLError?) {
						// A failed check is only logged, and the screen carries on without an
						// update prompt.
						KLog.e("请求失败$error")
					}

				})
	}

	/**
	 * Tags 0 and 1 hide the settings and dropdown icons and leave ll_more without action. Tag 2
	 * shows them and makes ll_more open the wallet list.
	 */
	private fun switchToolbar(title: String, tag: Int) {
		findViewById<TextView>(R.id.toolbar_title).text = title
		when (tag) {
			0, 1 -> {
				findViewById<ImageView>(R.id.iv_setting).visibility = View.GONE
				findViewById<ImageView>(R.id.iv_down).visibility = View.GONE
				findViewById<LinearLayout>(R.id.ll_more).setOnClickListener(null)
			}
			2 -> {
				findViewById<ImageView>(R.id.iv_setting).visibility = View.VISIBLE
				findViewById<ImageView>(R.id.iv_down).visibility = View.VISIBLE
				findViewById<LinearLayout>(R.id.ll_more).setOnClickListener {
					val intent = Intent(this, WalletListActivity::class.java)
					startActivity(intent)
				}
			}
		}
	}
}
