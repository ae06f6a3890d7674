/*
 * Shows the deposit confirmation dialog when the subscribed request completes, taking the amount
 * from the fragment's input field at that moment. Success keeps mGasLimit; failure nulls it and
 * also logs the error message. Either dialog sends the chosen gas price to the password input
 * under IN_PORT.
 */
package unnamed

import android.content.Context

import com.vallatia.supernest.R
import com.vallatia.supernest.manager.HLError
import com.vallatia.supernest.manager.HLSubscriber
import com.vallatia.supernest.utils.KLog
import com.vallatia.supernest.utils.TransactionDialogBuilder

class InPortSubscriber(val fragment: AbonusFragment, context: Context?, showLoading: Boolean) : HLSubscriber<Int>(context, showLoading) {
    override fun success(data: Int?) {
        // Reads the field when the callback runs, not when the request started, so edits made in
        // between appear in the dialog. Trimming drops characters at or below a space, so " 12 "
        // becomes "12".
        val input = fragment.binding.etInput.text.toString().trim { it <= ' ' }
        fragment.dialog = TransactionDialogBuilder()
                .from(fragment.activity)
                .gasLimit(fragment.mGasLimit)
                .showAvailable(false)
                .contractAddress(fragment.nestSave)
                .transferType(fragment.getString(R.string.deposit))
                .showTurnOut(false)
                .transferAmount("$input NEST")
                .setClickListener(InPortSuccessClickListener(this))
                .builder()
        fragment.dialog.show()
    }

    override fun failure(error: HLError?) {
        val input = fragment.binding.etInput.text.toString().trim { it <= ' ' }
        fragment.mGasLimit = null
        fragment.dialog = TransactionDialogBuilder()
                .from(fragment.activity)
                .gasLimit(fragment.mGasLimit)
                .showAvailable(false)
                .contractAddress(fragment.nestSave)
                .transferType(fragment.getString(R.string.deposit))
                .showTurnOut(false)
                .transferAmount("$input NEST")
                .setClickListener(InPortFailureClickListener(this))
                .builder()
        fragment.dialog.show()
        // The error is logged after the dialog is shown; a null error puts the text "null" in the
        // log line.
        KLog.e("xxx:失败 " + error?.message)
    }
}
