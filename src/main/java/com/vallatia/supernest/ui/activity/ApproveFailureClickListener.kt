/*
 * Confirms the approval dialog built after a failed request, handing the chosen gas price to the
 * password prompt under ACTION_APPROVE.
 */
package com.vallatia.supernest.ui.activity

import com.vallatia.supernest.utils.TransactionDialogBuilder

import java.math.BigInteger

internal class ApproveFailureClickListener(val subscriber: ApproveSubscriber) :  TransactionDialogBuilder.OnClickListener{

    override fun onClick(gasPrice: BigInteger) {
        subscriber.activity.invokePasswordInput(subscriber.activity.ACTION_APPROVE, gasPrice)
    }
}
