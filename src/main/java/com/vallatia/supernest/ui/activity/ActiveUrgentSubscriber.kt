/*
 * Turns the result of a request with Int data into the confirmation dialog for switching emergency
 * mode against Constants.MappingAddress, and stores it in activity.dialog. Success and failure
 * build the same dialog and differ only in the gas limit and the click listener. Either confirm
 * path leads to invokePasswordInput with ACTION_ACTIVE. The label shows "激活" while isEmergency is
 * false and "恢复普通模式" while it is true.
 */
package com.vallatia.supernest.ui.activity

import android.content.Context

import com.vallatia.supernest.constant.Constants
import com.vallatia.supernest.manager.HLError
import com.vallatia.supernest.manager.HLSubscriber
import com.vallatia.supernest.utils.TransactionDialogBuilder

class ActiveUrgentSubscriber(val activity: ManagerStateActivity, context: Context?, showLoading: Boolean) : HLSubscriber<Int>(context, showLoading){

    override fun success(data: Int) {
        // The Int result is unused. The gas limit comes from activity.mGasLimit.
        activity.dialog = TransactionDialogBuilder()
            .from(activity)
            .gasLimit(activity.mGasLimit)
            .showAvailable(false)
            .contractAddress(Constants.MappingAddress)
            .transferType(if (!activity.isEmergency) "激活" else "恢复普通模式")
            .showTurnOut(false)
            .setClickListener(ActiveUrgentSuccessClickListener(this))
            .builder()
        activity.dialog.show()
    }

    override fun failure(error: HLError) {
        // Clearing the field means this dialog, and any later one that reads mGasLimit, gets no
        // limit.
        activity.mGasLimit = null
        activity.dialog = TransactionDialogBuilder()
            .from(activity)
            .gasLimit(activity.mGasLimit)
            .showAvailable(false)
            .contractAddress(Constants.MappingAddress)
            .transferType(if (!activity.isEmergency) "激活" else "恢复普通模式")
            .showTurnOut(false)
            .setClickListener(ActiveUrgentFailureClickListener(this))
            .builder()
        activity.dialog.show()
    }

}
