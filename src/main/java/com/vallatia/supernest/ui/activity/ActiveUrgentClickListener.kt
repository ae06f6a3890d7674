/*
 * Passes a click, as filtered by OnMultiClickListener, to the activity's activeUrgent.
 */
package com.vallatia.supernest.ui.activity

import android.view.View

import com.vallatia.supernest.cumtom.OnMultiClickListener

/**
 * 描述：激活紧急模式
 */
class ActiveUrgentClickListener(val subscriber: GetDataSubscriber) : OnMultiClickListener() {

    override fun onMultiClick(v: View?) {
        subscriber.activity.activeUrgent()
    }

}
