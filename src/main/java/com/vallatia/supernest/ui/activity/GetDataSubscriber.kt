/*
 * Fills in the manager screen once the data request succeeds. It writes the balance and vote
 * labels, then picks the emergency, waiting-for-activation or normal visuals. Last, it wires the
 * tab, amount, action and approval listeners, each built with this subscriber as its link back to
 * the activity. On failure it shows a network-error toast and wires no listeners.
 */
package com.vallatia.supernest.ui.activity

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import com.vallatia.supernest.R
import com.vallatia.supernest.cumtom.AmountEdittext
import com.vallatia.supernest.manager.HLError
import com.vallatia.supernest.manager.HLSubscriber
import com.vallatia.supernest.utils.ToastUtils

class GetDataSubscriber(val activity: ManagerStateActivity, context: Context?, showLoading: Boolean) : HLSubscriber<Int>(context, showLoading) {
    /**
     * The Int payload is not read. Every value shown comes from fields the activity already holds,
     * so those must be set before this subscriber is notified.
     */
    override fun success(data: Int?) {
        activity.switchTabs()
        activity.findViewById<TextView>(R.id.tv_nn_balance).text = "NN Token 余额：${activity.nnBalance}"
        activity.findViewById<TextView>(R.id.tv_my_vote_nn).text = "我存入的NN: ${activity.myNNSaved}"
        activity.findViewById<TextView>(R.id.tv_total_nn).text = activity.totalVote
        // There are three cases. If isEmergency is true, the emergency look is shown and the
        // countdown starts. If only outOfThousand is true, the emergency card shows as waiting for
        // activation and rl_urgent gets a click handler. If both are false, only the rotation
        // starts.
        if (activity.outOfThousand || activity.isEmergency) {
            // Emergency mode is active: pause normal mode and start the countdown
            if (activity.isEmergency) {
                activity.loadGif()
                activity.findViewById<TextView>(R.id.tv_urgent_mode).setTextColor(activity.resources.getColor(R.color.c12))
                activity.findViewById<TextView>(R.id.tv_urgent_state).setTextColor(activity.resources.getColor(R.color.c12))
                activity.findViewById<View>(R.id.view_frame).background = activity.resources.getDrawable(R.drawable.frame_gray)
                activity.findViewById<TextView>(R.id.tv_normal_mode).setTextColor(activity.resources.getColor(R.color.c5))
                activity.findViewById<TextView>(R.id.tv_normal_state).setTextColor(activity.resources.getColor(R.color.c5))
                activity.findViewById<ImageView>(R.id.iv_gear).setImageResource(R.drawable.ic_gear_gray)
                activity.findViewById<TextView>(R.id.tv_normal_state).text = "已暂停"
                activity.countDown()
            } else {
                activity.findViewById<ImageView>(R.id.iv_gif).setImageResource(R.drawable.ic_waring_card)
                activity.findViewById<TextView>(R.id.tv_urgent_mode).setTextColor(activity.resources.getColor(R.color.c10))
                activity.findViewById<TextView>(R.id.tv_urgent_state).setTextColor(activity.resources.getColor(R.color.c10))
                activity.findViewById<TextView>(R.id.tv_urgent_state).text = "待激活"
                activity.startRotate()
                // Only this branch attaches ActiveUrgentClickListener to rl_urgent, via the
                // activity's multi-click helper.
                activity.setOnMultiClickListener(activity.findViewById<RelativeLayout>(R.id.rl_urgent), ActiveUrgentClickListener(this))
            }
        } else {
            activity.startRotate()
        }
        // The in and out tab listeners, amount watcher and action button are attached on every
        // successful load, whichever mode branch ran above.
        activity.findViewById<TextView>(R.id.tv_in_port).setOnClickListener(InTabClickListener(this))

        activity.findViewById<TextView>(R.id.tv_out_port).setOnClickListener(OutTabClickListener(this))
        activity.findViewById<AmountEdittext>(R.id.et_input).addTextChangedListener(ActionAmountWatcher(this))
        activity.setOnMultiClickListener(activity.findViewById<Button>(R.id.btn_action), ActionClickListener(this))
        // The label text and the switch's checked state both follow isApproved. The switch is
        // enabled here, once the data has loaded.
        activity.findViewById<TextView>(R.id.tv_approve_state).text = if (activity.isApproved) "已授权" else "未授权"
        activity.findViewById<Switch>(R.id.switch_button).isEnabled = true
        activity.findViewById<Switch>(R.id.switch_button).isChecked = activity.isApproved
        activity.setOnMultiClickListener(activity.findViewById<Switch>(R.id.switch_button), ApproveSwitchClickListener(this))
    }

    override fun failure(error: HLError?) {
        ToastUtils.showShort(activity.getString(R.string.net_error))
    }
}
