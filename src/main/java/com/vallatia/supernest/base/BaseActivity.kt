/*
 * Base activity that locks the screen to portrait, makes the status bar translucent and wraps its
 * base context through MultiLanguageUtil. Subclasses also get one routine for recording a
 * transaction message: it stores the row, raises the red-dot flag, announces the change on
 * EventBus and starts PollingService, in that order.
 */
package com.vallatia.supernest.base

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.vallatia.supernest.bean.MessageCenterEventBean
import com.vallatia.supernest.constant.Tag
import com.vallatia.supernest.cumtom.OnMultiClickListener
import com.vallatia.supernest.service.PollingService
import com.vallatia.supernest.utils.ACache
import com.vallatia.supernest.utils.language.MultiLanguageUtil
import com.vallatia.supernest.utils.qumi.QMUIStatusBarHelper

import db.util.DBUtil

import org.greenrobot.eventbus.EventBus

open class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set after super.onCreate so every subclass screen stays portrait no matter what its
        // manifest entry says.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        QMUIStatusBarHelper.translucent(this)
    }

    /*
     * 这个是对context 的attach 一个拦截方法，想修改多语言，你就得需要修改它
     * MultiLanguageUtil.attachBaseContext(newBase)是工具类里的代码，可以打开代码进入查看并修改
     * */
    override fun attachBaseContext(newBase: Context) {
        // Android calls attachBaseContext before onCreate, so resources resolve through the
        // wrapped context from the start.
        super.attachBaseContext(MultiLanguageUtil.attachBaseContext(newBase))
    }



    /**
     * 存储消息,和推送红点
     *
     */
    open fun saveMessageAndPush(contractId: Long?, hash: String?, txType: Int, txStatusValue: Int,
                                contractType: Int, contractAddress: String?, assetChangeListJson: String?) {
        DBUtil.insertMessageToDB(contractId, hash, txType, txStatusValue, contractType, contractAddress, assetChangeListJson)
        // The flag is stored as the string "true", so readers must compare against that string.
        ACache.get(this).put(Tag.IS_RED_NOTIFICATION, "true")
        // Posted after the row and flag are saved, so subscribers that react to it can already
        // read both.
        EventBus.getDefault().post(MessageCenterEventBean())
        // Calling startService when the service is already running delivers another start request
        // rather than creating a second instance.
        startService(Intent(this, PollingService::class.java))
    }

    /**
     * 设置多点击事件
     *
     * @param listener
     */
    fun setOnMultiClickListener(view: View, listener: OnMultiClickListener) {
        // OnMultiClickListener is used as a plain click listener here, so it must itself be a
        // View.OnClickListener.
        view.setOnClickListener(listener)
    }
}
