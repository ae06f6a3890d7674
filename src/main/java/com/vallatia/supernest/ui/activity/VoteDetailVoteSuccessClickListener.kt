/*
 * Handles a gas-price choice in the vote transaction dialog by opening the activity's password
 * prompt for the VOTE action.
 */
package com.vallatia.supernest.ui.activity

import com.vallatia.supernest.utils.TransactionDialogBuilder

import java.math.BigInteger

/**
 * 投票交易确认框的点击监听，按所选gas价格调起密码输入
 */
class VoteDetailVoteSuccessClickListener(private val subscriber: VoteDetailVoteSubscriber) : TransactionDialogBuilder.OnClickListener {
    override fun onClick(gasPrice: BigInteger) {
        subscriber.detailActivity.invokePasswordInput(subscriber.detailActivity.VOTE, gasPrice)
    }
}
