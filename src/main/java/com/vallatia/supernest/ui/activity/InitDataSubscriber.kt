/*
 * Fills the vote detail screen from a loaded VoteContractBean. success first copies the activity's
 * contract address and block number onto the bean. It then sets the states of the buttons, result
 * icon and progress ring from the emergency, effective and change flags and from whether the end
 * time has passed. Next it writes the end time, burned amount, vote totals and a truncated
 * percentage toward the threshold, and attaches click listeners that receive this subscriber and
 * the bean. Every read and write goes through the activity's views and fields, so those views and
 * savedNest must be ready before success runs.
 */
package com.vallatia.supernest.ui.activity

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.vallatia.supernest.R
import com.vallatia.supernest.bean.VoteContractBean
import com.vallatia.supernest.cumtom.RoundProgressBar
import com.vallatia.supernest.manager.HLError
import com.vallatia.supernest.manager.HLSubscriber
import com.vallatia.supernest.utils.CommomUtil
import com.vallatia.supernest.utils.DateUtils
import com.vallatia.supernest.utils.KLog
import com.vallatia.supernest.utils.ToastUtils

import java.math.BigDecimal
import java.math.RoundingMode

import org.web3j.utils.Convert

/**
 * 投票详情数据加载回调，按投票状态刷新页面
 */
class InitDataSubscriber(val activity: VoteDetailActivity, context: Context, isShow: Boolean) : HLSubscriber<VoteContractBean>(context, isShow) {
    /**
     * Same object as activity; every view lookup and field read below goes through it.
     */
    private val detailActivity = activity
    override fun success(result: VoteContractBean) {
        detailActivity.findViewById<TextView>(R.id.tv_address).text =
                CommomUtil.splitWalletAddress(detailActivity.implementAddress)
        result.let {
            // Copies the activity's contract address and block number into the bean, so the same
            // bean passed to VoteActionClickListener below holds them.
            it.contractAddress = detailActivity.contractAddress
            it.blockNum = detailActivity.blockNum
            // 当前时间是否已超过投票截止时间
            val isEnd = (System.currentTimeMillis() / 1000) > it.endTime.toLong()
            detailActivity.myNNVote = it.myNNVote
            // String comparison: any value other than exactly "0" enables the get-back button, and
            // the open-vote branches below turn it back off, so this order matters.
            if (it.myNNVote != "0") {
                detailActivity.findViewById<TextView>(R.id.tv_get_back).background = detailActivity.resources.getDrawable(R.drawable.frame_yellow)
                detailActivity.findViewById<TextView>(R.id.tv_get_back).setTextColor(detailActivity.resources.getColor(R.color.c10))
                detailActivity.findViewById<TextView>(R.id.tv_get_back).isEnabled = true
            }
            // Emergency votes get an enabled execute button as soon as they are effective and
            // unchanged, whatever the end time; the normal branch below enables execute only after
            // the end.
            if (it.isStateOfEmergency) {
                detailActivity.setEmergencyRules()
                val cardView = detailActivity.findViewById<LinearLayout>(R.id.ll_card)
                val layoutParams = cardView.layoutParams as ViewGroup.MarginLayoutParams
                // Adds a 20-pixel top margin to the card, leaving room for the warning text made
                // visible next.
                layoutParams.setMargins(0, 20, 0, 0)
                detailActivity.findViewById<TextView>(R.id.tv_waring).visibility = View.VISIBLE
                if (!isEnd && !it.isEffective) {
                    // Voting needs a positive savedNest, so "0" disables the action and "12.5"
                    // enables it; the NN get-back stays locked while the vote is open.
                    detailActivity.findViewById<Button>(R.id.btn_action).isEnabled = BigDecimal(detailActivity.savedNest).compareTo(BigDecimal("0")) > 0
                    detailActivity.findViewById<TextView>(R.id.tv_get_back).background = detailActivity.resources.getDrawable(R.drawable.frame_gray)
                    detailActivity.findViewById<TextView>(R.id.tv_get_back).setTextColor(detailActivity.resources.getColor(R.color.c5))
                    detailActivity.findViewById<TextView>(R.id.tv_get_back).isEnabled = false
                    detailActivity.findViewById<RoundProgressBar>(R.id.progress_bar).setColor(detailActivity.resources.getColor(R.color.c11))
                } else if (it.isEffective && !it.isChange) {
                    detailActivity.findViewById<Button>(R.id.btn_execute).isEnabled = true
                    detailActivity.findViewById<Button>(R.id.btn_execute).visibility = View.VISIBLE
                    detailActivity.findViewById<RoundProgressBar>(R.id.progress_bar).setColor(detailActivity.resources.getColor(R.color.c10))
                } else if (it.isEffective && it.isChange) {
                    detailActivity.findViewById<ImageView>(R.id.iv_result).visibility = View.VISIBLE
                    detailActivity.findViewById<ImageView>(R.id.iv_result).setImageResource(R.drawable.ic_successed_cn)
                    detailActivity.findViewById<RoundProgressBar>(R.id.progress_bar).setColor(detailActivity.resources.getColor(R.color.c13))
                } else if (isEnd && !it.isEffective) {
                    detailActivity.findViewById<ImageView>(R.id.iv_result).visibility = View.VISIBLE
                    detailActivity.findViewById<ImageView>(R.id.iv_result).setImageResource(R.drawable.ic_failed_cn)
                    detailActivity.findViewById<RoundProgressBar>(R.id.progress_bar).setColor(detailActivity.resources.getColor(R.color.c5))
                }
            } else {
                detailActivity.setNormalRules()
                if (!isEnd && !it.isEffective) {
                    detailActivity.findViewById<Button>(R.id.btn_action).isEnabled = BigDecimal(detailActivity.savedNest).compareTo(BigDecimal("0")) > 0
                    detailActivity.findViewById<TextView>(R.id.tv_get_back).background = detailActivity.resources.getDrawable(R.drawable.frame_gray)
                    detailActivity.findViewById<TextView>(R.id.tv_get_back).setTextColor(detailActivity.resources.getColor(R.color.c5))
                    detailActivity.findViewById<TextView>(R.id.tv_get_back).isEnabled = false
                    detailActivity.findViewById<RoundProgressBar>(R.id.progress_bar).setColor(detailActivity.resources.getColor(R.color.c11))
                } else if (!isEnd && it.isEffective) {
                    detailActivity.findViewById<Button>(R.id.btn_execute).visibility = View.VISIBLE
                    detailActivity.findViewById<TextView>(R.id.tv_execute_tips).visibility = View.VISIBLE
                    detailActivity.findViewById<RoundProgressBar>(R.id.progress_bar).setColor(detailActivity.resources.getColor(R.color.c10))
                } else if (isEnd && it.isEffective && !it.isChange) {
                    detailActivity.findViewById<Button>(R.id.btn_execute).isEnabled = true
                    detailActivity.findViewById<Button>(R.id.btn_execute).visibility = View.VISIBLE
                    detailActivity.findViewById<TextView>(R.id.tv_execute_tips).visibility = View.VISIBLE
                    detailActivity.findViewById<RoundProgressBar>(R.id.progress_bar).setColor(detailActivity.resources.getColor(R.color.c10))
                } else if (isEnd && it.isEffective && it.isChange) {
                    detailActivity.findViewById<ImageView>(R.id.iv_result).visibility = View.VISIBLE
                    detailActivity.findViewById<ImageView>(R.id.iv_result).setImageResource(R.drawable.ic_successed_cn)
                    detailActivity.findViewById<RoundProgressBar>(R.id.progress_bar).setColor(detailActivity.resources.getColor(R.color.c13))
                } else if (isEnd && !it.isEffective) {
                    detailActivity.findViewById<ImageView>(R.id.iv_result).visibility = View.VISIBLE
                    detailActivity.findViewById<ImageView>(R.id.iv_result).setImageResource(R.drawable.ic_failed_cn)
                    detailActivity.findViewById<RoundProgressBar>(R.id.progress_bar).setColor(detailActivity.resources.getColor(R.color.c5))
                }
            }
            detailActivity.findViewById<TextView>(R.id.tv_time).text = DateUtils.timedate(it.endTime)
            // 未返回烧毁数量时单独查询
            if (it.destroyNest == "0") {
                detailActivity.getDestroyNest()
            } else {
                // fromWei with ETHER divides by 10^18, so "1500000000000000000" shows as 1.5 NEST;
                // toPlainString avoids exponent notation.
                detailActivity.findViewById<TextView>(R.id.tv_destroy).text = "${Convert.fromWei(it.destroyNest, Convert.Unit.ETHER).toPlainString()} NEST"
            }
            detailActivity.findViewById<TextView>(R.id.tv_vote_amount).text = "${Convert.fromWei(it.currentVoteAmount, Convert.Unit.ETHER)} 票"
            // 投票进度百分比 = 当前票数 / (流通量 / 0.51)
            val circulation = BigDecimal(it.circulation)
            val currentVoteAmount = BigDecimal(it.currentVoteAmount)
            val coefficient = BigDecimal("0.51")
            // The threshold is circulation / 0.51 truncated to a whole number, so 51000 gives
            // 100000; a circulation below 0.51 makes it 0, and the division on the next line then
            // throws ArithmeticException.
            val threshold = circulation.divide(coefficient, 0, RoundingMode.DOWN)
            // The ratio is kept to two decimals rounded down, then multiplied by 100 and cut to an
            // integer: 12345 / 100000 = 0.12345, which becomes 0.12 and then 12, so the percent is
            // never rounded up.
            val progress = currentVoteAmount.divide(threshold, 2, RoundingMode.DOWN).multiply(BigDecimal("100")).setScale(0, RoundingMode.DOWN).toString()
            detailActivity.findViewById<RoundProgressBar>(R.id.progress_bar).setProgress(progress.toFloat())
            // Shown as the raw string, without the wei conversion used for the other amounts.
            detailActivity.findViewById<TextView>(R.id.tv_nn_amount).text = it.myNNVote
            // A myVoteAmount of exactly "0" means no vote yet, so the screen shows the spendable
            // savedNest and labels the action "vote"; otherwise it shows the amount already cast
            // in NEST and labels the action "cancel".
            if (it.myVoteAmount == "0") {
                detailActivity.findViewById<TextView>(R.id.tv_my_vote_amount_text).text = "可投票数（NEST）"
                detailActivity.findViewById<TextView>(R.id.tv_my_vote_amount).text = detailActivity.savedNest
                detailActivity.findViewById<Button>(R.id.btn_action).text = "投票"
            } else {
                detailActivity.findViewById<TextView>(R.id.tv_my_vote_amount_text).text = "已投票数（NEST）"
                detailActivity.findViewById<TextView>(R.id.tv_my_vote_amount).text = Convert.fromWei(it.myVoteAmount, Convert.Unit.ETHER).toPlainString()
                detailActivity.findViewById<Button>(R.id.btn_action).text = "取消"
            }
            // Listeners are attached on every success, replacing earlier ones;
            // VoteActionClickListener gets the bean stamped above.
            detailActivity.findViewById<Button>(R.id.btn_action).setOnClickListener(VoteActionClickListener(this, it))
            detailActivity.findViewById<TextView>(R.id.tv_get_back).setOnClickListener(BackNNClickListener(this))
            detailActivity.findViewById<Button>(R.id.btn_execute).setOnClickListener(ExecuteClickListener(this))
            detailActivity.findViewById<TextView>(R.id.tv_address).setOnLongClickListener(CopyAddressLongClickListener(this))
            detailActivity.findViewById<TextView>(R.id.tv_address).setOnClickListener(NavigateToEthScanClickListener(this))
        }
    }

    /**
     * On error it only logs and shows a toast; the views keep their previous state and no
     * listeners are attached by this call.
     */
    override fun failure(error: HLError?) {
        KLog.e("===  $error")
        ToastUtils.showShort(detailActivity.getString(R.string.net_error))
    }

}
