/*
 * On a long press, this copies the activity's implementAddress as text and shows a short
 * copy-success toast. It returns true, so the long press counts as consumed.
 */
package com.vallatia.supernest.ui.activity

import android.view.View
import com.vallatia.supernest.R
import com.vallatia.supernest.utils.CommomUtil
import com.vallatia.supernest.utils.ToastUtils

internal class CopyAddressLongClickListener(
    private val subscriber: InitDataSubscriber
) : View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        CommomUtil.copyText(subscriber.activity, subscriber.activity.implementAddress)
        ToastUtils.showShort(subscriber.activity.getString(R.string.copy_success))
        return true
    }

}
