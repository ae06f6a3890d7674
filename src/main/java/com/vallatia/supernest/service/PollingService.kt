/*
 * Polls the node for receipts of every pending record in DBUtil on one background thread, and
 * stores success or failure once a receipt exists. onStartCommand starts that thread only when
 * none is running. After each round the thread checks the pending list again, stops the service
 * when it is empty, and otherwise sleeps three seconds.
 */
package com.vallatia.supernest.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.vallatia.supernest.utils.KLog
import com.vallatia.supernest.utils.TransferUtil
import db.table.MessageCenterBean
import db.util.DBUtil

/**
 * 轮询待确认交易的回执，记下成功或失败，没有待确认的交易时停止
 */
class PollingService : Service() {

    /**
     * Set and cleared only under the service lock, so two starts never run two threads.
     */
    private var polling = false

    private var lastStartId = 0

    override fun onBind(intent: Intent?): IBinder? = null

    @Synchronized
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        lastStartId = startId
        if (!polling) {
            polling = true
            Thread { poll() }.start()
        }
        return START_NOT_STICKY
    }

    private fun poll() {
        while (true) {
            for (bean in DBUtil.queryPending()) {
                try {
                    val receipt = TransferUtil.getWeb3j().ethGetTransactionReceipt(bean.hash).send().transactionReceipt
                    // An absent receipt leaves the record pending for the next round.
                    if (receipt.isPresent) {
                        DBUtil.updateState(bean,
                            if (receipt.get().isStatusOK) MessageCenterBean.STATE_SUCCESS else MessageCenterBean.STATE_FAILURE)
                    }
                } catch (e: Exception) {
                    KLog.e("查询交易回执失败 ${bean.hash} $e")
                }
            }
            synchronized(this) {
                if (DBUtil.queryPending().isEmpty()) {
                    polling = false
                    stopSelf(lastStartId)
                    return
                }
            }
            Thread.sleep(3000)
        }
    }
}
