/*
 * Fragment counterpart of BaseActivity's message routine, offered as two overloads. Both follow
 * the same order: insert the message row, set the red-dot flag, post MessageCenterEventBean, then
 * start PollingService. The cache and the service both go through the host activity, so both
 * overloads require the fragment to be attached.
 */
package com.vallatia.supernest.base

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View

import com.vallatia.supernest.bean.MessageCenterEventBean
import com.vallatia.supernest.constant.Tag
import com.vallatia.supernest.cumtom.OnMultiClickListener
import com.vallatia.supernest.service.PollingService
import com.vallatia.supernest.utils.ACache

import db.util.DBUtil

import org.greenrobot.eventbus.EventBus

open class BaseFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    /**
     * 存储消息,和推送红点
     *
     */
    fun saveMessageAndPush(contractId: Long?, hash: String?, txType: Int, txStatusValue: Int,
                           contractType: Int, contractAddress: String?, assetChangeListJson: String?) {
        // The row is written first, so a later failure still leaves the message stored.
        DBUtil.insertMessageToDB(contractId, hash, txType, txStatusValue, contractType, contractAddress, assetChangeListJson)
        // The fragment must be attached: activity is null otherwise, and ACache.get would then
        // throw after the message row is already written, before the flag is stored.
        ACache.get(activity).put(Tag.IS_RED_NOTIFICATION, "true")
        EventBus.getDefault().post(MessageCenterEventBean())
        // Fragment has no startService of its own, so the call goes through the host activity.
        activity!!.startService(Intent(activity, PollingService::class.java))
    }

    /**
     * 存储消息,和推送红点
     */
    fun saveMessageAndPush(isShowNotification: Boolean, contractId: Long?, hash: String?, txType: Int,
                           txStatusValue: Int, isPublish: Boolean, contractAddress: String?, optionAddress: String?,
                           optionAmount: String?, tokenType: String?, contractType: Int) {
        // This overload fills the longer insert signature. The fifth and seventh slots are null,
        // tokenType goes sixth, and contractType moves to the end.
        DBUtil.insertMessageToDB(contractId, hash, txType, txStatusValue, null,
                tokenType, null, isPublish, contractAddress, optionAddress, optionAmount, contractType)
        ACache.get(activity).put(Tag.IS_RED_NOTIFICATION, "true")
        EventBus.getDefault().post(MessageCenterEventBean())
        // Same tail as the other overload, so both paths signal the message centre identically.
        activity!!.startService(Intent(activity, PollingService::class.java))
    }

    /**
     * 设置多点击事件
     *
     * @param listener
     */
    fun setOnMultiClickListener(view: View, listener: OnMultiClickListener) {
        // Any multi-click filtering happens in OnMultiClickListener itself.
        view.setOnClickListener(listener)
    }
}
