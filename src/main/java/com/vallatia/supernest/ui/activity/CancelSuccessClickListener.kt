/*
 * When the dialog is confirmed, this starts password input for the CANCEL action with the dialog's
 * gas price, exactly as CancelFailureClickListener does.
 */
package com.vallatia.supernest.ui.activity

import com.vallatia.supernest.utils.TransactionDialogBuilder
import java.math.BigInteger

internal class CancelSuccessClickListener(private val subscriber: CancelSubscriber) : TransactionDialogBuilder.OnClickListener {

    override fun onClick(gasPrice: BigInteger) {
        subscriber.activity.invokePasswordInput(subscriber.activity.CANCEL, gasPrice)
    }

}
