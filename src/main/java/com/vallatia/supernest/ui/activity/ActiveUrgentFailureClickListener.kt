/*
 * Confirms the mode-switch dialog built after the gas-limit request failed, opening the password
 * prompt under ACTION_ACTIVE with the chosen gas price.
 */
package com.vallatia.supernest.ui.activity

import com.vallatia.supernest.utils.TransactionDialogBuilder

import java.math.BigInteger

/**
 * 描述：发生错误点击
 */
internal class ActiveUrgentFailureClickListener(private val subscriber: ActiveUrgentSubscriber) : TransactionDialogBuilder.OnClickListener{


    override fun onClick(gasPrice: BigInteger) {
        subscriber.activity.invokePasswordInput(subscriber.activity.ACTION_ACTIVE, gasPrice)
    }
}
