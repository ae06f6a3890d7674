/*
 * Switches the activity to the in tab by setting currentAction to ACTION_IN before calling
 * switchTabs.
 */
package com.vallatia.supernest.ui.activity

import android.view.View

internal class InTabClickListener(private val subscriber: GetDataSubscriber) : View.OnClickListener {

    override fun onClick(v: View?) {
        subscriber.activity.currentAction = subscriber.activity.ACTION_IN
        subscriber.activity.switchTabs()
    }
}
