/*
 * Shows the confirmation dialog for receiving income when the subscribed request completes,
 * whatever its outcome. The amount line is the fragment's availableEth followed by ETH. Both
 * dialogs route the chosen gas price to the password input under GET. Success leaves mGasLimit as
 * it is, while failure nulls it first.
 */
package unnamed

import android.content.Context

import com.vallatia.supernest.R
import com.vallatia.supernest.manager.HLError
import com.vallatia.supernest.manager.HLSubscriber
import com.vallatia.supernest.utils.TransactionDialogBuilder

class GetSubscriber(val fragment: AbonusFragment, context: Context?, showLoading: Boolean) : HLSubscriber<Int>(context, showLoading) {

    override fun success(data: Int?) {
        // The new dialog replaces any earlier one in fragment.dialog, a field the Approve, Get,
        // InPort and OutPort subscribers all write.
        fragment.dialog = TransactionDialogBuilder()
                .from(fragment.activity)
                .gasLimit(fragment.mGasLimit)
                .showAvailable(false)
                .contractAddress(fragment.nestSave)
                .transferType(fragment.getString(R.string.receive_income))
                .showTurnOut(false)
                .transferAmount(fragment.availableEth.toString() + " ETH")
                .setClickListener(GetSuccessClickListener(this))
                .builder()
        fragment.dialog.show()
    }

    override fun failure(error: HLError?) {
        // Drops any earlier gas limit before the failure dialog is built, so the builder gets
        // null.
        fragment.mGasLimit = null
        fragment.dialog = TransactionDialogBuilder()
                .from(fragment.activity)
                .gasLimit(fragment.mGasLimit)
                .showAvailable(false)
                .contractAddress(fragment.nestSave)
                .transferType(fragment.getString(R.string.receive_income))
                .showTurnOut(false)
                .transferAmount(fragment.availableEth.toString() + " ETH")
                .setClickListener(GetFailureClickListener(this))
                .builder()
        fragment.dialog.show()
    }
}
