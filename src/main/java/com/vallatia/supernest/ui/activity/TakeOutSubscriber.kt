/*
 * Shows the take-out confirmation dialog after a request returns, on both success and failure.
 * Both paths build the same TransactionDialogBuilder setup for the full myNNSaved amount against
 * MappingAddress. They store the result in activity.dialog, then show it. The paths differ in two
 * ways: the click listener they attach, and the failure path clearing mGasLimit first.
 */
package com.vallatia.supernest.ui.activity

import android.content.Context

import com.vallatia.supernest.constant.Constants
import com.vallatia.supernest.manager.HLError
import com.vallatia.supernest.manager.HLSubscriber
import com.vallatia.supernest.utils.TransactionDialogBuilder

class TakeOutSubscriber(internal val activity: ManagerStateActivity, context: Context?, showLoading: Boolean) :
    HLSubscriber<Int>(context, showLoading) {

    /**
     * The Int payload is ignored. mGasLimit is passed as the activity holds it at this point.
     */
    override fun success(data: Int?) {
        activity.dialog = TransactionDialogBuilder()
            .from(activity)
            .gasLimit(activity.mGasLimit)
            .showAvailable(false)
            .contractAddress(Constants.MappingAddress)
            .transferType("取出")
            .showTurnOut(false)
            .transferAmount("${activity.myNNSaved} NN")
            .showTransferAmount(true)
            .setClickListener(TakeOutSuccessClickListener(this))
            .builder()
        activity.dialog.show()
    }

    override fun failure(error: HLError?) {
        // Cleared before building, so this dialog gets a null gas limit rather than a value left
        // from an earlier call.
        activity.mGasLimit = null
        activity.dialog = TransactionDialogBuilder()
            .from(activity)
            .gasLimit(activity.mGasLimit)
            .showAvailable(false)
            .contractAddress(Constants.MappingAddress)
            .transferType("取出")
            .showTurnOut(false)
            .transferAmount("${activity.myNNSaved} NN")
            .showTransferAmount(true)
            .setClickListener(TakeOutFailureClickListener(this))
            .builder()
        activity.dialog.show()
    }
}
