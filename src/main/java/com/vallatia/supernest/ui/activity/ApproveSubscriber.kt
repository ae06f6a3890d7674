/*
 * Builds and shows the approval confirmation dialog for Constants.MappingAddress after a request
 * returns, whether it succeeded or failed, and stores it in activity.dialog. The title and amount
 * text come from isApproved: the approve string while not yet approved and approve_cancel once
 * approved. The amount text is that same string with " NN" appended, so a title S gives "S NN".
 * Success passes the activity's mGasLimit, and failure clears it and passes null. Either confirm
 * path ends in invokePasswordInput with ACTION_APPROVE.
 */
package com.vallatia.supernest.ui.activity

import android.content.Context

import com.vallatia.supernest.R
import com.vallatia.supernest.constant.Constants
import com.vallatia.supernest.manager.HLError
import com.vallatia.supernest.manager.HLSubscriber
import com.vallatia.supernest.utils.TransactionDialogBuilder

/**
 * 描述：请求gas limit
 */
class ApproveSubscriber(val activity: ManagerStateActivity, context: Context?, showLoading: Boolean) : HLSubscriber<Int>(context, showLoading) {

    override fun success(data: Int) {
        // The Int data is not read. The gas limit is taken from activity.mGasLimit instead.
        activity.dialog = TransactionDialogBuilder()
            .from(activity)
            .gasLimit(activity.mGasLimit)
            .showAvailable(false)
            .contractAddress(Constants.MappingAddress)
            .transferType(if (!activity.isApproved) activity.getString(R.string.approve) else activity.getString(R.string.approve_cancel))
            .showTurnOut(false)
            .transferAmount(if (!activity.isApproved) "${activity.getString(R.string.approve)} NN" else "${activity.getString(R.string.approve_cancel)} NN")
            .setClickListener(ApproveSuccessClickListener(this))
            .builder()
        activity.dialog.show()
    }

    override fun failure(error: HLError) {
        // Clearing the field here and passing null below both leave the dialog without a gas
        // limit.
        activity.mGasLimit = null
        activity.dialog = TransactionDialogBuilder()
            .from(activity)
            .gasLimit(null)
            .showAvailable(false)
            .contractAddress(Constants.MappingAddress)
            .transferType(if (!activity.isApproved) activity.getString(R.string.approve) else activity.getString(R.string.approve_cancel))
            .showTurnOut(false)
            .transferAmount(if (!activity.isApproved) "${activity.getString(R.string.approve)} NN" else "${activity.getString(R.string.approve_cancel)} NN")
            .setClickListener(ApproveFailureClickListener(this))
            .builder()
        activity.dialog.show()
    }

}
