/*
 * Shows the approval confirmation dialog when the subscribed request completes, whatever its
 * outcome. Both callbacks build the same dialog from the fragment's gas limit and nestSave
 * address. The label depends on the fragment's isApprove flag. Only failure clears mGasLimit
 * first. The dialog goes into fragment.dialog, and its click listener hands the chosen gas price
 * to the fragment's password input under APPROVE.
 */
package unnamed

import android.content.Context

import com.vallatia.supernest.R
import com.vallatia.supernest.manager.HLError
import com.vallatia.supernest.manager.HLSubscriber
import com.vallatia.supernest.utils.TransactionDialogBuilder

class ApproveSubscriber(val fragment: AbonusFragment, context: Context?, showLoading: Boolean) : HLSubscriber<Int>(context, showLoading) {
    override fun success(data: Int?) {
        // With isApprove false, the dialog shows the approve string and "approve NEST"; with it
        // true, it shows the cancel string instead. Success keeps the current mGasLimit.
        fragment.dialog = TransactionDialogBuilder()
                .from(fragment.activity)
                .gasLimit(fragment.mGasLimit)
                .showAvailable(false)
                .contractAddress(fragment.nestSave)
                .transferType(if (!fragment.isApprove) fragment.getString(R.string.approve) else fragment.getString(R.string.approve_cancel))
                .showTurnOut(false)
                .transferAmount(if (!fragment.isApprove) fragment.getString(R.string.approve) + " NEST" else fragment.getString(R.string.approve_cancel) + " NEST")
                .setClickListener(ApproveSuccessClickListener(this))
                .builder()
        fragment.dialog.show()
    }

    override fun failure(error: HLError?) {
        // Clears the gas limit so the failure dialog is built with null rather than any value left
        // from an earlier request.
        fragment.mGasLimit = null
        fragment.dialog = TransactionDialogBuilder()
                .from(fragment.activity)
                .gasLimit(fragment.mGasLimit)
                .showAvailable(false)
                .contractAddress(fragment.nestSave)
                .transferType(if (!fragment.isApprove) fragment.getString(R.string.approve) else fragment.getString(R.string.approve_cancel))
                .showTurnOut(false)
                .transferAmount(if (!fragment.isApprove) fragment.getString(R.string.approve) + " NEST" else fragment.getString(R.string.approve_cancel) + " NEST")
                .setClickListener(ApproveFailureClickListener(this))
                .builder()
        fragment.dialog.show()
    }
}
