package com.vallatia.supernest.ui.activity

import android.view.View
import com.vallatia.supernest.bean.VoteContractBean

internal class VoteActionClickListener(
    private val subscriber: InitDataSubscriber,
    private val result: VoteContractBean,
) : View.OnClickListener {

    /**
     * Only the exact string "0" leads to vote(); "0.0" or "" leads to cancle(). result is the bean
     * given at construction.
     */
    override fun onClick(v: View?) {
        // No vote of mine yet: vote, otherwise cancel the existing vote
        if (result.getMyVoteAmount() == "0") {
            subscriber.activity.vote()
        } else {
            subscriber.activity.cancle()
        }
    }

}
