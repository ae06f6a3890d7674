/*
 * Turns numeric message status codes into display text: each code is an index into MESSAGE_STATUS,
 * which holds the matching string resource ID.
 */
package com.vallatia.supernest.constant

import com.vallatia.supernest.R

object ContractStatus {
    /**
     * Codes run from 0 to 14 with no gaps, so each value is also a position in MESSAGE_STATUS.
     * They are plain vals, not compile-time constants.
     */
    val MESSAGE_STSTUS_GET_EARN = 0
    val MESSAGE_STSTUS_DEPOSIT_OUT = 1
    val MESSAGE_STSTUS_DEPOSIT_IN = 2
    val MESSAGE_STSTUS_APPROVE_CANCEL = 3
    val MESSAGE_STSTUS_APPROVE = 4
    val MESSAGE_STSTUS_CREATE_VOTE = 5
    val MESSAGE_STSTUS_VOTE = 6
    val MESSAGE_STSTUS_CANCEL_VOTE = 7
    val MESSAGE_STSTUS_BACK_NN = 8
    val MESSAGE_STSTUS_TUEN_OUT = 9
    val MESSAGE_STSTUS_TRANSFER = 10
    val MESSAGE_STSTUS_GET_NEST = 11
    val MESSAGE_STSTUS_EXECUTE_VOTE = 12
    val MESSAGE_STSTUS_ACTIVE = 13
    val MESSAGE_STSTUS_RECOVER = 14
    /**
     * Order must match the codes above, with 15 entries. For example, code 10 reads index 10,
     * which shows the same transfer_out text as code 9.
     */
    val MESSAGE_STATUS = intArrayOf(
        R.string.receive_income,
        R.string.withdraw,
        R.string.deposit_in,
        R.string.approve_cancel,
        R.string.approve,
        R.string.create_vote,
        R.string.vote,
        R.string.cancel_vote,
        R.string.back_nn,
        R.string.transfer_out,
        R.string.transfer_out,
        R.string.get_nest,
        R.string.execute_vote,
        R.string.active,
        R.string.RECOVER
    )
}
