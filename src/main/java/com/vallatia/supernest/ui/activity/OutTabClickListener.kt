/*
 * Switches the activity to the out tab by setting currentAction to ACTION_OUT before calling
 * switchTabs.
 */
package com.vallatia.supernest.ui.activity

import android.view.View

internal class OutTabClickListener(private val subscriber: GetDataSubscriber) : View.OnClickListener {

    override fun onClick(v: View?) {
        subscriber.activity.currentAction = subscriber.activity.ACTION_OUT
        subscriber.activity.switchTabs()
    }
}
