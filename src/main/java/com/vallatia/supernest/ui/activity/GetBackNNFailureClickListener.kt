/*
 * Holds a GetBackNNSubscriber that is set once in its secondary constructor. When the dialog is
 * confirmed, it starts password input for the activity's BACK_NN action with the chosen gas price.
 */
package com.vallatia.supernest.ui.activity

import com.vallatia.supernest.utils.TransactionDialogBuilder
import java.math.BigInteger

internal class GetBackNNFailureClickListener : TransactionDialogBuilder.OnClickListener {

    private val subscriber: GetBackNNSubscriber

    constructor(subscriber: GetBackNNSubscriber) {
        this.subscriber = subscriber
    }

    override fun onClick(gasPrice: BigInteger) {
        subscriber.activity.invokePasswordInput(subscriber.activity.BACK_NN, gasPrice)
    }

}
