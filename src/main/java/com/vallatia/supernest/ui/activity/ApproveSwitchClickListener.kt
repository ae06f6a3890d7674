/*
 * Handles taps on the approval switch by starting the activity's approve flow.
 */
package com.vallatia.supernest.ui.activity

import android.view.View
import android.widget.Switch

import com.vallatia.supernest.R
import com.vallatia.supernest.cumtom.OnMultiClickListener

/**
 * 描述：授权开关点击
 */
class ApproveSwitchClickListener(private val subscriber: GetDataSubscriber) : OnMultiClickListener() {

    override fun onMultiClick(v: View?) {
        val switch = subscriber.activity.findViewById<Switch>(R.id.switch_button)
        // The tap has already toggled the switch. Resetting it to isApproved keeps it showing the
        // current approval state until approve changes that.
        switch.isChecked = subscriber.activity.isApproved
        subscriber.activity.approve()
    }
}
