/*
 * Keeps the action button's enabled state in step with the amount field as the user types. Only
 * onTextChanged does any work. It reads currentAction, isApproved, nnBalance and myNNSaved from
 * the activity, which it reaches through the subscriber, so the button reflects whatever those
 * hold at each keystroke.
 */
package com.vallatia.supernest.ui.activity

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.TextView

import com.vallatia.supernest.R

import java.math.BigDecimal

/**
 * 描述：数量变化监听
 */
internal class ActionAmountWatcher(private val subscriber: GetDataSubscriber) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // On the in tab the typed amount decides the button. On any other tab the typed text is
        // ignored.
        if (subscriber.activity.currentAction == subscriber.activity.ACTION_IN) {
            // Before approval the button stays enabled whatever is typed, so the click can start
            // approve instead of a deposit.
            if (subscriber.activity.isApproved) {
                s?.let {
                    if (s.toString().trim().isNotEmpty()) {
                        var enable = true
                        // Disabled when the amount is no number (e.g. ".") or exceeds nnBalance,
                        // e.g. a balance of 10 with input 10.5. An equal amount passes.
                        val amount = s.toString().trim().toBigDecimalOrNull()
                        if (amount == null || BigDecimal(subscriber.activity.nnBalance).compareTo(amount) < 0) {
                            enable = false
                        }
                        subscriber.activity.findViewById<Button>(R.id.btn_action).isEnabled = enable
                        // The balance label's colour follows the same check, c10 when the amount
                        // is valid and c12 when it is not.
                        subscriber.activity.findViewById<TextView>(R.id.tv_nn_balance).setTextColor(subscriber.activity.resources.getColor(if (enable) R.color.c10 else R.color.c12))
                    } else {
                        // Empty or whitespace-only input disables the button.
                        subscriber.activity.findViewById<Button>(R.id.btn_action).isEnabled = false
                    }
                }
                // This covers a null text, which the let block above skips.
                if (s == null) {
                    subscriber.activity.findViewById<Button>(R.id.btn_action).isEnabled = false
                }
            } else {
                subscriber.activity.findViewById<Button>(R.id.btn_action).isEnabled = true
            }
        } else {
            // On the out tab the button depends on the saved amount, not the input: "0.5" enables
            // it and "0" disables it.
            subscriber.activity.findViewById<Button>(R.id.btn_action).isEnabled = BigDecimal(subscriber.activity.myNNSaved).compareTo(BigDecimal("0")) > 0
        }
    }
}
