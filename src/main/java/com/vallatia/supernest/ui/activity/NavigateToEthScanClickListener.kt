/*
 * On each click, this passes the activity, a true flag and the activity's implementAddress to
 * CommomUtil.navigateToEthScan. The clicked view is not used.
 */
package com.vallatia.supernest.ui.activity

import android.view.View
import com.vallatia.supernest.utils.CommomUtil

internal class NavigateToEthScanClickListener(
    private val subscriber: InitDataSubscriber
) : View.OnClickListener {

    override fun onClick(v: View?) {
        CommomUtil.navigateToEthScan(
            subscriber.activity,
            true,
            subscriber.activity.implementAddress
        )
    }

}
