/*
 * Confirms the deposit dialog built after a failed request, opening the password prompt under
 * ACTION_IN with the chosen gas price.
 */
package com.vallatia.supernest.ui.activity

import com.vallatia.supernest.utils.TransactionDialogBuilder

import java.math.BigInteger

internal class DepositInFailureClickListener(private val subscriber: DepositInSubscriber):  TransactionDialogBuilder.OnClickListener{

    override fun onClick(gasPrice: BigInteger) {
        subscriber.activity.invokePasswordInput(subscriber.activity.ACTION_IN, gasPrice)
    }
}
