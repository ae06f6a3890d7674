/*
 * Shows the vote transaction dialog once the subscribed request completes, whether it succeeds or
 * fails. Both paths store the dialog in the activity's dialog field and show it. The click
 * listeners they attach both open the password prompt for VOTE with the chosen gas price.
 */
package com.vallatia.supernest.ui.activity

import android.content.Context

import com.vallatia.supernest.constant.Constants
import com.vallatia.supernest.manager.HLError
import com.vallatia.supernest.manager.HLSubscriber
import com.vallatia.supernest.utils.TransactionDialogBuilder

/**
 * 投票前的回调，弹出投票交易确认框
 */
class VoteDetailVoteSubscriber(val detailActivity: VoteDetailActivity, context: Context, showLoading: Boolean) : HLSubscriber<Int>(context, showLoading) {
    /**
     * Builds the dialog with the activity's current mGasLimit and replaces any dialog previously
     * held in detailActivity.dialog.
     */
    override fun success(data: Int?) {
        detailActivity.dialog = TransactionDialogBuilder().from(detailActivity)
                .gasLimit(detailActivity.mGasLimit)
                .showAvailable(false)
                .contractAddress(Constants.MappingAddress)
                .transferType("投票")
                .showTurnOut(false)
                .showTransferAmount(false)
                .setClickListener( VoteDetailVoteSuccessClickListener(this))
                .builder()
        detailActivity.dialog.show()
    }

    override fun failure(error: HLError?) {
        // Clears the shared gas limit first, so this dialog and any later reader of mGasLimit see
        // null.
        detailActivity.mGasLimit = null
        detailActivity.dialog = TransactionDialogBuilder().from(detailActivity)
                .gasLimit(detailActivity.mGasLimit)
                .showAvailable(false)
                .contractAddress(Constants.MappingAddress)
                .transferType("投票")
                .showTurnOut(false)
                .showTransferAmount(false)
                .setClickListener(VoteDetailVoteFailureClickListener (this))
                .builder()

        detailActivity.dialog.show()
    }
}
