/*
 * Settings screen whose three rows open the language, about and node-setting screens, and which
 * shows the name of the current language. Click handlers are wired once in onCreate. The language
 * label is filled in onResume, so it is read again each time the screen comes back to the
 * foreground, such as after returning from the language screen.
 */
package com.vallatia.supernest.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.RelativeLayout
import android.widget.TextView
import com.vallatia.supernest.R
import com.vallatia.supernest.base.BaseActivity
import com.vallatia.supernest.utils.language.MultiLanguageUtil

class SettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        findViewById<RelativeLayout>(R.id.language_switch).setOnClickListener {
            startActivity(Intent(this, LanguageSwitchActivity::class.java))
        }
        findViewById<RelativeLayout>(R.id.rl_about).setOnClickListener {
            startActivity(Intent(this,AboutActivity::class.java))
        }
        findViewById<RelativeLayout>(R.id.rl_node_setting).setOnClickListener {
            startActivity(Intent(this,NodeSettingActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // The language type is fetched from the MultiLanguageUtil instance on every resume rather
        // than kept in a field, so the label always uses its current value.
        val multiLanguageUtil = MultiLanguageUtil.getInstance()
        val languageType = multiLanguageUtil.languageType
        val langText = findViewById<TextView>(R.id.language_type)
        // language type 1 is English, anything else shows simplified Chinese
        if (languageType == 1) {
            langText.text = resources.getString(R.string.english)
        } else {
            langText.text = resources.getString(R.string.simplified_chinese)
        }
    }
}
