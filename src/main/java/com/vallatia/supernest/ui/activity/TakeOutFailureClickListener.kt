/*
 * When the take-out dialog built after a failed request is confirmed, starts password input for
 * ACTION_OUT with the chosen gas price.
 */
package com.vallatia.supernest.ui.activity

import com.vallatia.supernest.utils.TransactionDialogBuilder

import java.math.BigInteger

class TakeOutFailureClickListener(private val subscriber: TakeOutSubscriber) : TransactionDialogBuilder.OnClickListener {
    override fun onClick(gasPrice: BigInteger) {
        subscriber.activity.invokePasswordInput(subscriber.activity.ACTION_OUT, gasPrice)
    }

}
