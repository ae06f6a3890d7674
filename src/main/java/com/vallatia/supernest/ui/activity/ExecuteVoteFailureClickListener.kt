/*
 * When the execute dialog is confirmed, this starts password input for the activity's EXECUTE
 * action and hands over the gas price the dialog supplies.
 */
package com.vallatia.supernest.ui.activity

import com.vallatia.supernest.utils.TransactionDialogBuilder
import java.math.BigInteger

internal class ExecuteVoteFailureClickListener(private val subscriber: ExecuteVoteSubscriber) : TransactionDialogBuilder.OnClickListener {

    override fun onClick(gasPrice: BigInteger) {
        subscriber.activity.invokePasswordInput(subscriber.activity.EXECUTE, gasPrice)
    }

}
