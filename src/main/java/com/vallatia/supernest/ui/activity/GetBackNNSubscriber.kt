/*
 * Turns the outcome of a call that yields an Int into a confirmation dialog on VoteDetailActivity
 * for getting back NN. Unlike the cancel and execute flows, this dialog shows a transfer amount
 * built from the activity's myNNVote with an NN suffix. On failure it also sets a fixed gas limit
 * instead of clearing it.
 */
package com.vallatia.supernest.ui.activity

import android.content.Context
import com.vallatia.supernest.manager.HLError
import com.vallatia.supernest.manager.HLSubscriber
import com.vallatia.supernest.utils.TransactionDialogBuilder
import java.math.BigInteger

class GetBackNNSubscriber(val activity: VoteDetailActivity, context: Context, showLoading: Boolean) : HLSubscriber<Int>(context, showLoading) {

    /**
     * The Int payload is unused, and every dialog field comes from the activity. For example, a
     * myNNVote of 12 is displayed as 12 NN.
     */
    override fun success(data: Int?) {
        activity.dialog = TransactionDialogBuilder()
                .from(activity)
                .gasLimit(activity.mGasLimit)
                .showAvailable(false)
                .contractAddress(activity.contractAddress)
                .transferType("取回")
                .transferAmount("${activity.myNNVote} NN")
                .showTurnOut(false)
                .showTransferAmount(true)
                .setClickListener(GetBackNNSuccessClickListener(this))
                .builder()
        activity.dialog.show()
    }

    override fun failure(error: HLError?) {
        // Fall back to a fixed gas limit when estimation fails
        activity.mGasLimit = BigInteger("500000")
        activity.dialog = TransactionDialogBuilder()
                .from(activity)
                .gasLimit(activity.mGasLimit)
                .showAvailable(false)
                .contractAddress(activity.contractAddress)
                .transferType("取回")
                .transferAmount("${activity.myNNVote} NN")
                .showTurnOut(false)
                .showTransferAmount(true)
                .setClickListener(GetBackNNFailureClickListener(this))
                .builder()
        activity.dialog.show()
    }

}
