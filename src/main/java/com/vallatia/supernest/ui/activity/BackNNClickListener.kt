/*
 * Forwards clicks to getBackNN on the InitDataSubscriber's activity and ignores the clicked view.
 */
package com.vallatia.supernest.ui.activity

import android.view.View

internal class BackNNClickListener(
    private val subscriber: InitDataSubscriber
) : View.OnClickListener {

    override fun onClick(v: View?) {
        subscriber.activity.getBackNN()
    }

}
