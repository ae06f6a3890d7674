/*
 * When the dialog is confirmed, this starts password input for the EXECUTE action with the
 * dialog's gas price, the same as ExecuteVoteFailureClickListener.
 */
package com.vallatia.supernest.ui.activity

import com.vallatia.supernest.utils.TransactionDialogBuilder
import java.math.BigInteger

internal class ExecuteVoteSuccessClickListener(private val subscriber: ExecuteVoteSubscriber) : TransactionDialogBuilder.OnClickListener {

    override fun onClick(gasPrice: BigInteger) {
        subscriber.activity.invokePasswordInput(subscriber.activity.EXECUTE, gasPrice)
    }

}
