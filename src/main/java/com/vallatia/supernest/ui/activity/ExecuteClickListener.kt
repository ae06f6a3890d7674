/*
 * Forwards clicks to executeVote on the InitDataSubscriber's activity and ignores the clicked
 * view.
 */
package com.vallatia.supernest.ui.activity

import android.view.View

internal class ExecuteClickListener(
    private val subscriber: InitDataSubscriber
) : View.OnClickListener {

    override fun onClick(v: View?) {
        subscriber.activity.executeVote()
    }

}
