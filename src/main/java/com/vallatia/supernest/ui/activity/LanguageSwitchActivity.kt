/*
 * Lets the user switch between simplified Chinese and English. Tapping a row first updates the
 * highlight and checkmark, then either closes the screen when the choice equals the stored
 * language or saves it through MultiLanguageUtil and starts MainActivity with clearing flags.
 */
package com.vallatia.supernest.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.vallatia.supernest.R
import com.vallatia.supernest.base.BaseActivity
import com.vallatia.supernest.utils.language.MultiLanguageUtil

/**
 * 切换语言
 */
class LanguageSwitchActivity : BaseActivity() {

	/**
	 * Holds the chosen language code: 2 for simplified Chinese and 1 for English, as set by the
	 * row click handlers.
	 */
	private var languageType: Int = 0

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_language_switch)

		findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
			finish()
		}

		findViewById<RelativeLayout>(R.id.simplified_chinese).setOnClickListener {
			languageType = 2
			initLanguageType()
			selectLanguage()
		}
		findViewById<RelativeLayout>(R.id.english).setOnClickListener {
			languageType = 1
			initLanguageType()
			selectLanguage()
		}

		languageType = MultiLanguageUtil.getInstance().languageType
		// Any stored value other than 2 shows the English checkmark, so English acts as the
		// fallback.
		findViewById<ImageView>(R.id.iv_simplified_chinese).visibility = if (languageType == 2) View.VISIBLE else View.GONE
		findViewById<ImageView>(R.id.iv_english).visibility = if (languageType == 2) View.GONE else View.VISIBLE

	}

	private fun initLanguageType() {


		// The selected row's label gets color c5 and the other gets c8. For example, languageType
		// 1 makes English c5 and Chinese c8.
		findViewById<TextView>(R.id.tv_simplified_chinese).setTextColor(if (languageType == 2) resources.getColor(R.color.c5) else resources.getColor(R.color.c8))
		findViewById<TextView>(R.id.tv_english).setTextColor(if (languageType == 2) resources.getColor(R.color.c8) else resources.getColor(R.color.c5))

		findViewById<ImageView>(R.id.iv_simplified_chinese).visibility = if (languageType == 2) View.VISIBLE else View.GONE
		findViewById<ImageView>(R.id.iv_english).visibility = if (languageType == 2) View.GONE else View.VISIBLE


	}

	private fun selectLanguage() {
		// The comparison is made against the stored setting before any update, so tapping the
		// current language only closes the screen.
		if (languageType == MultiLanguageUtil.getInstance().languageType) {
			finish()
		} else {
			// The language is saved before MainActivity is started.
			MultiLanguageUtil.getInstance().updateLanguage(languageType)
			val intent = Intent(this, MainActivity::class.java)
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
			startActivity(intent)
		}

	}
}
