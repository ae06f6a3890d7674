/*
 * Shows a list of vote contracts whose rows are filled live from a contract query each time they
 * are bound. From each list entry the adapter uses only the contract address and block number.
 * onBindViewHolder runs IBContractUtil.getVoteInfo on the io scheduler with the current wallet's
 * address. Back on the main thread it fills the VoteHolder's views, picks a state label and
 * colours from the vote's kind, emergency, effective and change flags and its times, and sets a
 * click handler that opens the matching vote screen. handleEndView holds the styling shared by
 * every ended case.
 */
package com.vallatia.supernest.adapter

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.vallatia.supernest.R
import com.vallatia.supernest.bean.VoteContractBean
import com.vallatia.supernest.manager.HLError
import com.vallatia.supernest.manager.HLSubscriber
import com.vallatia.supernest.manager.HLWallet
import com.vallatia.supernest.manager.HLWalletManager
import com.vallatia.supernest.ui.activity.NNVoteActivity
import com.vallatia.supernest.ui.activity.VoteDetailActivity
import com.vallatia.supernest.utils.DateUtils
import com.vallatia.supernest.utils.IBContractUtil
import com.vallatia.supernest.utils.KLog
import com.vallatia.supernest.utils.TransferUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal
import java.math.RoundingMode

class VoteListAdapter(private var context: Context, private var datas: List<VoteContractBean>) : RecyclerView.Adapter<VoteListAdapter.VoteHolder>() {
    /**
     * Read once when the adapter is built, so a later wallet switch does not reach queries made by
     * this adapter.
     */
    private var currentWallet: HLWallet = HLWalletManager.shared().getCurrentWallet(context)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VoteHolder {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_vote_list_normal, parent, false);
        return VoteHolder(view)
    }

    override fun getItemCount(): Int = datas.size
    override fun onBindViewHolder(holder: VoteHolder, position: Int) {
        // Each bind starts a new contract query. Its result is dropped if the holder has been
        // bound to another position by the time it arrives.
        IBContractUtil.getVoteInfo(TransferUtil.getWeb3j(), currentWallet.address, datas[position].contractAddress)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HLSubscriber<VoteContractBean>() {
                    override fun success(result: VoteContractBean) {
                        if (holder.adapterPosition != position) return
                        // The list entry's block number and address replace the queried ones; the
                        // click handler below sends these values on.
                        result.blockNum = datas[position].blockNum
                        result.contractAddress = datas[position].contractAddress
                        // endTime is compared in seconds, and a vote whose endTime equals the
                        // current second still counts as open.
                        val isEnd = (System.currentTimeMillis() / 1000) > result.endTime.toLong()
                        holder.tvTime.text = "截止时间 ${DateUtils.timedate(result.endTime)}"
                        holder.tvRightTime.text = "截止时间 ${DateUtils.timedate(result.endTime)}"
                        holder.tvAddress.text = result.contractAddress
                        // The threshold is circulation divided by 0.51, truncated to a whole
                        // number; a circulation below 0.51 makes it zero, and the next divide then
                        // throws ArithmeticException.
                        val threshold = BigDecimal(result.circulation).divide(BigDecimal("0.51"), 0, RoundingMode.DOWN)
                        // Example: circulation 510 gives threshold 1000; 255 votes give 0.255,
                        // truncated to 0.25, times 100 is 25.00, shown as 25. Truncating to two
                        // places first means the shown percent is always whole and rounded down.
                        val rate = (BigDecimal(result.currentVoteAmount)
                                .divide(threshold, 2, RoundingMode.DOWN))
                                .multiply(BigDecimal("100")).setScale(0, RoundingMode.DOWN).toString()
                        holder.tvrate.text = rate
                        // A recycled holder may still show an earlier vote's look: back to the
                        // layout's own before this vote's state is applied.
                        holder.rlItem.setBackgroundResource(R.drawable.frame_yellow)
                        holder.rlItem.setPadding(0, 0, 0, 0)
                        holder.ivWaring.visibility = View.GONE
                        holder.llRate.visibility = View.VISIBLE
                        holder.tvTime.visibility = View.VISIBLE
                        holder.tvRightTime.visibility = View.GONE
                        holder.tvPercent.text = "%"
                        // Reset here because handleEndView greys the address text on a recycled
                        // holder.
                        holder.tvAddress.setTextColor(context.resources.getColor(R.color.c7))
                        // handleEndView clears this padding and icon again, so ended emergency
                        // votes show neither.
                        if (result.isStateOfEmergency) {
                            holder.rlItem.setPadding(20, 0, 20, 0)
                            holder.ivWaring.visibility = View.VISIBLE
                        }
                        // Nest votes end at endTime; node votes stay open for 900 seconds after createTime
                        if (result.isNestVote) {
                            // For emergency nest votes an effective, unchanged vote is executable
                            // at once, whatever endTime says; the four tests cover every
                            // combination of isEnd, isEffective and isChange, so the state text is
                            // always set.
                            if (result.isStateOfEmergency) {
                                if (!isEnd && !result.isEffective) {
                                    holder.tvState.text = "社区投票"
                                    holder.tvState.setTextColor(context.resources.getColor(R.color.c11))
                                    holder.tvrate.setTextColor(context.resources.getColor(R.color.c11))
                                    holder.tvPercent.setTextColor(context.resources.getColor(R.color.c11))
                                } else if (result.isEffective && !result.isChange) {
                                    holder.tvState.text = "可执行"
                                    holder.tvState.setTextColor(context.resources.getColor(R.color.c10))
                                    holder.tvrate.setTextColor(context.resources.getColor(R.color.c10))
                                    holder.tvPercent.setTextColor(context.resources.getColor(R.color.c10))
                                } else if (result.isEffective && result.isChange) {
                                    // Once an effective vote has isChange set it shows as ended,
                                    // before or after endTime.
                                    handleEndView(holder)
                                } else if (isEnd && result.isEffective == false) {
                                    handleEndView(holder)
                                }
                            } else {
                                // Unlike the emergency case, an effective vote before endTime is
                                // only pending and becomes executable after endTime; the five
                                // tests again cover every flag combination.
                                if (!isEnd && !result.isEffective) {
                                    holder.tvState.text = "社区投票"
                                    holder.tvState.setTextColor(context.resources.getColor(R.color.c11))
                                    holder.tvrate.setTextColor(context.resources.getColor(R.color.c11))
                                    holder.tvPercent.setTextColor(context.resources.getColor(R.color.c11))
                                } else if (!isEnd && result.isEffective) {
                                    holder.tvState.text = "待执行"
                                    holder.tvState.setTextColor(context.resources.getColor(R.color.c6))
                                    holder.tvrate.setTextColor(context.resources.getColor(R.color.c10))
                                    holder.tvPercent.setTextColor(context.resources.getColor(R.color.c10))
                                } else if (isEnd && result.isEffective && !result.isChange) {
                                    holder.tvState.text = "可执行"
                                    holder.tvState.setTextColor(context.resources.getColor(R.color.c10))
                                    holder.tvrate.setTextColor(context.resources.getColor(R.color.c10))
                                    holder.tvPercent.setTextColor(context.resources.getColor(R.color.c10))
                                } else if (isEnd && result.isEffective && result.isChange) {
                                    handleEndView(holder)
                                } else if (isEnd && result.isEffective == false) {
                                    handleEndView(holder)
                                }
                            }
                        } else if (result.createTime.toLong() + 900 > (System.currentTimeMillis() / 1000)) {
                            holder.tvState.text = "节点投票"
                            holder.tvState.setTextColor(context.resources.getColor(R.color.c11))
                            holder.tvrate.setTextColor(context.resources.getColor(R.color.c11))
                            holder.tvPercent.setTextColor(context.resources.getColor(R.color.c11))
                            // Node votes show a count out of 100 instead of the percentage
                            // computed above, replacing the rate text set earlier.
                            holder.tvrate.text = result.currentNNamount
                            holder.tvPercent.text = "/100"
                        } else {
                            handleEndView(holder)
                        }
                        // The listener is set only after a successful query, so until then a
                        // recycled holder keeps the listener from its last bind.
                        holder.itemView.setOnClickListener(object :View.OnClickListener{
                            override fun onClick(v: View?) {
                                // Nest votes open VoteDetailActivity and node votes open
                                // NNVoteActivity; both receive the same three extras.
                                val intent = Intent(context, if (result.isNestVote) VoteDetailActivity::class.java else NNVoteActivity::class.java)
                                intent.putExtra("contractAddress", result.contractAddress)
                                intent.putExtra("blockNum", result.blockNum)
                                intent.putExtra("isEmergency", result.isStateOfEmergency)
                                context.startActivity(intent)
                            }
                        })
                    }

                    // A failed query is only logged, so the holder keeps whatever it showed before
                    // this bind.
                    override fun failure(error: HLError?) {
                        KLog.e("===Item $error")
                    }
                })

    }

    /**
     * Switches a row to the ended look: the rate block and left-hand time are hidden in favour of
     * the right-hand time, texts turn grey, and background, padding and warning icon are cleared.
     * It sets the state text itself, so every caller's state label is covered.
     */
    fun handleEndView(holder: VoteHolder): Unit {
        // A ColorDrawable built with no colour is transparent, which replaces the framed
        // background.
        holder.rlItem.background = ColorDrawable()
        holder.llRate.visibility = View.GONE
        holder.tvRightTime.visibility = View.VISIBLE
        holder.tvTime.visibility = View.GONE
        holder.tvState.text = "已结束"
        holder.tvState.setTextColor(context.resources.getColor(R.color.c5))
        holder.tvRightTime.setTextColor(context.resources.getColor(R.color.c5))
        holder.tvAddress.setTextColor(context.resources.getColor(R.color.c5))
        holder.rlItem.setPadding(0, 0, 0, 0)
        holder.ivWaring.visibility = View.GONE
    }

    /**
     * Looks up each child view once when the holder is made, so binds reuse these references
     * instead of searching the layout again.
     */
    inner class VoteHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        var rlItem: RelativeLayout = itemview.findViewById(R.id.rl_item)
        var llRate: LinearLayout = itemview.findViewById(R.id.ll_rate)
        var tvRightTime: TextView = itemview.findViewById(R.id.tv_right_time)
        var tvTime: TextView = itemview.findViewById(R.id.tv_time)
        var tvState: TextView = itemview.findViewById(R.id.tv_state)
        var tvAddress: TextView = itemview.findViewById(R.id.tv_address)
        var tvrate: TextView = itemview.findViewById(R.id.tv_progress)
        var tvPercent: TextView = itemview.findViewById(R.id.tv_percent)
        var ivWaring: ImageView = itemview.findViewById(R.id.iv_waring)
    }

}
