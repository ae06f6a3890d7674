/*
 * Lets the user import a wallet by private key, mnemonic or keystore file, each on its own tab of
 * a ViewPager. The tab strip is linked to the pager so that swiping and tapping tabs stay in step.
 */
package com.vallatia.supernest.ui.activity

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import com.vallatia.supernest.R
import com.vallatia.supernest.adapter.FragmentAdapter
import com.vallatia.supernest.base.BaseActivity
import com.vallatia.supernest.ui.fragment.UnlockKeystoreFragment
import com.vallatia.supernest.ui.fragment.UnlockMnemonicFragment
import com.vallatia.supernest.ui.fragment.UnlockPrivateKeyFragment

/**
 * 导入钱包
 */
class ImportWalletActivity : BaseActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_import_wallet)

		findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
			finish()
		}

		// Fragments and titles are paired by index in FragmentAdapter, so reordering one array
		// means reordering the other the same way.
		val fragments = arrayOf<Fragment>(
				UnlockPrivateKeyFragment(),
				UnlockMnemonicFragment(),
				UnlockKeystoreFragment()
		)

		val titles = arrayOf(
				getString(R.string.private_key),
				getString(R.string.mnemonic),
				getString(R.string.keystore_file)
		)

		findViewById<ViewPager>(R.id.viewPager).adapter =
				FragmentAdapter(supportFragmentManager, fragments, titles)

		// setupWithViewPager builds the tabs from the adapter's page titles, so the adapter has to
		// be set before this call.
		findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
	}
}
