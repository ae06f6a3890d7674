/*
 * Shows the deposit confirmation dialog for the amount given at construction once a request
 * returns, and stores it in activity.dialog. The amount is shown with " NN" appended, so "12.5"
 * appears as "12.5 NN". Success passes the activity's mGasLimit, and failure sets it to null first
 * so the dialog gets no limit. Either confirm path calls invokePasswordInput with ACTION_IN.
 */
package com.vallatia.supernest.ui.activity

import android.content.Context

import com.vallatia.supernest.constant.Constants
import com.vallatia.supernest.manager.HLError
import com.vallatia.supernest.manager.HLSubscriber
import com.vallatia.supernest.utils.TransactionDialogBuilder

/**
 * 描述：存入
 */
class DepositInSubscriber(val activity: ManagerStateActivity, val amount: String, context: Context?, showLoading: Boolean) : HLSubscriber<Int>(context, showLoading) {

    /**
     * The Int result is ignored. The gas limit is read from activity.mGasLimit.
     */
    override fun success(data: Int) {
        activity.dialog = TransactionDialogBuilder()
            .from(activity)
            .gasLimit(activity.mGasLimit)
            .showAvailable(false)
            .contractAddress(Constants.MappingAddress)
            .transferType("存入")
            .showTurnOut(false)
            .transferAmount("$amount NN")
            .setClickListener(DepositInSuccessClickListener(this))
            .builder()
        activity.dialog.show()
    }

    override fun failure(error: HLError) {
        // Nulling the field before the builder reads it is what leaves the failure dialog without
        // a limit.
        activity.mGasLimit = null
        activity.dialog = TransactionDialogBuilder()
            .from(activity)
            .gasLimit(activity.mGasLimit)
            .showAvailable(false)
            .contractAddress(Constants.MappingAddress)
            .transferType("存入")
            .showTurnOut(false)
            .transferAmount("$amount NN")
            .setClickListener(DepositInFailureClickListener(this))
            .builder()
        activity.dialog.show()
    }
}
