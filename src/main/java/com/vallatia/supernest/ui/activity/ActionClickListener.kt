/*
 * Routes a click on the action button to the activity operation for the current tab. On the in tab
 * it calls depositIn once approved and approve otherwise, and on the out tab it calls takeOut.
 */
package com.vallatia.supernest.ui.activity

import android.view.View

import com.vallatia.supernest.cumtom.OnMultiClickListener

/**
 * 描述：点击执行
 */
class ActionClickListener(val subscriber: GetDataSubscriber) : OnMultiClickListener() {

    override fun onMultiClick(v: View?) {
        // Any other currentAction value makes the click do nothing.
        if (subscriber.activity.currentAction == subscriber.activity.ACTION_IN) {
            if (subscriber.activity.isApproved) {
                subscriber.activity.depositIn()
            } else {
                subscriber.activity.approve()
            }
        } else if (subscriber.activity.currentAction == subscriber.activity.ACTION_OUT) {
            subscriber.activity.takeOut()
        }
    }
}
