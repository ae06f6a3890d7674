/*
 * Shows an about screen with the app's version and five contact text views, and copies a contact's
 * text to the clipboard when it is long-pressed. onCreate reads the version from the package
 * manager, prefixes it with "V ", and registers the activity itself as the long-click listener of
 * every contact view; onLongClick then matches the pressed view's id, copies that view's text and
 * confirms with a snackbar on the root layout.
 */
package com.vallatia.supernest.ui.activity

import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.vallatia.supernest.R
import com.vallatia.supernest.base.BaseActivity
import com.vallatia.supernest.utils.SnackbarUtil

class AboutActivity : BaseActivity(), View.OnLongClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        val version = getAppVersion()
        findViewById<TextView>(R.id.tv_version).text = "V $version"
        val websiteTextView = findViewById<TextView>(R.id.tv_website)
        websiteTextView.setOnLongClickListener(this)
        val emailTextView = findViewById<TextView>(R.id.tv_email)
        emailTextView.setOnLongClickListener(this)
        val twitterTextView = findViewById<TextView>(R.id.tv_twitter)
        twitterTextView.setOnLongClickListener(this)
        val telegramTextView = findViewById<TextView>(R.id.tv_telegram)
        telegramTextView.setOnLongClickListener(this)
        val wechatTextView = findViewById<TextView>(R.id.tv_wechat)
        wechatTextView.setOnLongClickListener(this)

    }

    /**
     * Looks up this app's own package info with no flags; if the lookup throws
     * NameNotFoundException, the stack trace is printed and the method falls back to an empty
     * string, leaving only the "V " prefix on screen.
     */
    private fun getAppVersion(): String {
        return try {
            packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Copies the text of whichever of the five registered views was pressed; an id outside the
     * when leaves the clipboard unchanged, but the snackbar is still shown. Returning true
     * consumes the long press, so the view does not go on to treat it as a normal click.
     */
    override fun onLongClick(v: View): Boolean {
        val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        when (v.id) {
            R.id.tv_email -> {
                clipboardManager.text = findViewById<TextView>(R.id.tv_email).text
            }
            R.id.tv_telegram -> {
                clipboardManager.text = findViewById<TextView>(R.id.tv_telegram).text
            }
            R.id.tv_website -> {
                clipboardManager.text = findViewById<TextView>(R.id.tv_website).text
            }
            R.id.tv_twitter -> {
                clipboardManager.text = findViewById<TextView>(R.id.tv_twitter).text
            }
            R.id.tv_wechat -> {
                clipboardManager.text = findViewById<TextView>(R.id.tv_wechat).text
            }
        }
        SnackbarUtil.DefaultSnackbar(findViewById<LinearLayout>(R.id.ll_about_root), getString(R.string.copy_success)).show()
        return true
    }


}
