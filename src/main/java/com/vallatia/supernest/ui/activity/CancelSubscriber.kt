/*
 * Turns the outcome of a call that yields an Int into a confirmation dialog on VoteDetailActivity
 * for cancelling a vote. Both paths build the same dialog from the activity's gas limit and
 * contract address, with available balance, turn-out and transfer amount hidden. Each path stores
 * the dialog in activity.dialog, replacing any earlier one, and then shows it.
 */
package com.vallatia.supernest.ui.activity

import android.content.Context
import com.vallatia.supernest.manager.HLError
import com.vallatia.supernest.manager.HLSubscriber
import com.vallatia.supernest.utils.TransactionDialogBuilder

class CancelSubscriber(val activity: VoteDetailActivity, context: Context, showLoading: Boolean) : HLSubscriber<Int>(context, showLoading) {

    /**
     * The Int payload is not read, so the dialog depends only on activity state. Confirming the
     * dialog leads to password input for CANCEL.
     */
    override fun success(data: Int?) {
        activity.dialog = TransactionDialogBuilder()
                .from(activity)
                .gasLimit(activity.mGasLimit)
                .showAvailable(false)
                .contractAddress(activity.contractAddress)
                .transferType("取消投票")
                .showTurnOut(false)
                .showTransferAmount(false)
                .setClickListener(CancelSuccessClickListener(this))
                .builder()
        activity.dialog.show()
    }

    override fun failure(error: HLError?) {
        // Reset the gas limit before showing the dialog again
        activity.mGasLimit = null
        activity.dialog = TransactionDialogBuilder()
                .from(activity)
                .gasLimit(activity.mGasLimit)
                .showAvailable(false)
                .contractAddress(activity.contractAddress)
                .transferType("取消投票")
                .showTurnOut(false)
                .showTransferAmount(false)
                .setClickListener(CancelFailureClickListener(this))
                .builder()
        activity.dialog.show()
    }

}
