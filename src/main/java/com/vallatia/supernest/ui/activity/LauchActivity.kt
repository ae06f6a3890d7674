/*
 * Launch screen. It first picks the node URL from the cached node list, then waits three seconds.
 * It then opens wallet creation or import if there is no current wallet, otherwise the main
 * screen. The back key is swallowed for the whole wait.
 */
package com.vallatia.supernest.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallatia.supernest.R
import com.vallatia.supernest.base.BaseActivity
import com.vallatia.supernest.bean.NodeBean
import com.vallatia.supernest.constant.Constants
import com.vallatia.supernest.manager.HLWalletManager
import com.vallatia.supernest.utils.ACache
import com.vallatia.supernest.utils.KLog
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

/**
 * 启动页
 */
class LauchActivity : BaseActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_lauch)
		initNode()
		navigateToMain()
	}

	private fun navigateToMain() {
		// AutoDispose disposes the timer when the activity is destroyed, so leaving before three
		// seconds stops the navigation.
		Flowable.just(1).delay(3, TimeUnit.SECONDS)
				.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
				.subscribe(object : Consumer<Int>{
			override fun accept(integer: Int) {
				//跳转
				val intent = if (HLWalletManager.shared().getCurrentWallet(this@LauchActivity) == null) {

					Intent(this@LauchActivity, CreateAndImportActivity::class.java)
				} else {
					Intent(this@LauchActivity, MainActivity::class.java)
				}
				startActivity(intent)
				finish()
			}
		})
	}
	private fun initNode(){
		// NODE_LIST holds a JSON array of NodeBean. If nothing is cached, the default URL is used.
		val nodeStr = ACache.get(this).getAsString(Constants.NODE_LIST)
		if (nodeStr == null){
			Constants.INFURA_NET_URL = Constants.DEFAULT_INFURA_NET_URL
		}else{
			val type = object : TypeToken<List<NodeBean>>() {}.type

			val list = Gson().fromJson<MutableList<NodeBean>>(nodeStr, type)

			// The first selected node wins, and the return skips the fallback below. For example,
			// with [A unselected, B selected, C selected] the URL is B's. An empty list or one
			// with no selection falls through to the default.
			for (item in list) {
				if (item.select){
					KLog.e("===  : "+item.url +" " + item.select)
					Constants.INFURA_NET_URL = item.url
					return

				}
			}
			Constants.INFURA_NET_URL = Constants.DEFAULT_INFURA_NET_URL
		}
	}
	override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
		//拦截返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key, so the launch screen cannot be left during the
			// delay.
			return true
		}
		return super.onKeyDown(keyCode, event)
	}

}
