/*
 * When the dialog is confirmed, this starts password input for the activity's CANCEL action and
 * passes on the gas price the dialog supplies.
 */
package com.vallatia.supernest.ui.activity

import com.vallatia.supernest.utils.TransactionDialogBuilder
import java.math.BigInteger

internal class CancelFailureClickListener(private val subscriber: CancelSubscriber) : TransactionDialogBuilder.OnClickListener {

    override fun onClick(gasPrice: BigInteger) {
        subscriber.activity.invokePasswordInput(subscriber.activity.CANCEL, gasPrice)
    }

}
