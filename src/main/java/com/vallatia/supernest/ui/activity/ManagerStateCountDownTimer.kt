/*
 * Counts down the emergency-mode period. Each tick writes the remaining time next to the
 * urgent-state label. On finish it turns the frame, the normal-mode labels and the gear icon to
 * their green style, marks normal mode as recoverable and calls the activity's recover.
 */
package com.vallatia.supernest.ui.activity

import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.vallatia.supernest.R
import com.vallatia.supernest.utils.DateUtils

class ManagerStateCountDownTimer(val activity: ManagerStateActivity, val diff: Long, millisInFuture: Long, countDownInterval: Long)
    : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onFinish() {
        activity.findViewById<View>(R.id.view_frame).background = activity.resources.getDrawable(R.drawable.frame_green)
        activity.findViewById<TextView>(R.id.tv_normal_mode).setTextColor(activity.resources.getColor(R.color.c13))
        activity.findViewById<TextView>(R.id.tv_normal_state).setTextColor(activity.resources.getColor(R.color.c13))
        activity.findViewById<ImageView>(R.id.iv_gear).setImageResource(R.drawable.ic_gear_green)
        activity.findViewById<TextView>(R.id.tv_normal_state).text = "可恢复"
        activity.findViewById<TextView>(R.id.tv_urgent_state).text = "运行中"
        activity.recover()
        // Cancels whatever timer the activity holds in countDownTimer. The call does nothing when
        // that field is null.
        activity.countDownTimer?.cancel()
    }

    override fun onTick(millisUntilFinished: Long) {
        // The remaining milliseconds are cut to whole seconds before DateUtils.timeDiff formats
        // them, so 90500 ms becomes 90.
        activity.findViewById<TextView>(R.id.tv_urgent_state).text = "运行中 " + DateUtils.timeDiff(millisUntilFinished / 1000)
    }
}
