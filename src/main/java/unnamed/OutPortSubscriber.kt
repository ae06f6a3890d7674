/*
 * Shows the withdraw confirmation dialog when the subscribed request completes, unless the success
 * result says a vote is in progress. The public success casts the result to Boolean and hands it
 * to a private overload, which either shows a toast and stops or builds the dialog from the
 * fragment's input text. Failure skips the vote check, nulls mGasLimit, shows the dialog and logs
 * the error. Both dialogs send the chosen gas price to the password input under OUT_PORT.
 */
package unnamed

import android.content.Context

import com.vallatia.supernest.R
import com.vallatia.supernest.manager.HLError
import com.vallatia.supernest.manager.HLSubscriber
import com.vallatia.supernest.utils.KLog
import com.vallatia.supernest.utils.ToastUtils
import com.vallatia.supernest.utils.TransactionDialogBuilder

class OutPortSubscriber(val fragment: AbonusFragment, context: Context?, showLoading: Boolean) : HLSubscriber<Any>(context, showLoading) {
    override fun success(data: Any?) {
        // The result is typed Any, so the cast selects the private Boolean overload rather than
        // recursing into this method.
        success(data as Boolean?)
    }

    private fun success(isVoting: Boolean?) {
        // A true flag blocks the withdrawal: the user gets a toast asking them to cancel the vote
        // first, and no dialog is built.
        if (isVoting!!) {   //正在投票中不可取出
            ToastUtils.showShort("检测到您有一笔投票正在进行中，需先取消投票才能进行取出！")
            return
        }
        // Reached only when the flag is false; the amount shown is the trimmed input plus NEST, so
        // "5" becomes "5 NEST".
        val input = fragment.binding.etInput.text.toString().trim { it <= ' ' }
        fragment.dialog = TransactionDialogBuilder()
                .from(fragment.activity)
                .gasLimit(fragment.mGasLimit)
                .showAvailable(false)
                .contractAddress(fragment.nestSave)
                .transferType(fragment.getString(R.string.withdraw))
                .showTurnOut(false)
                .transferAmount(input + " NEST")
                .setClickListener(OutPortSuccessClickListener(this))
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
                .transferType(fragment.getString(R.string.withdraw))
                .showTurnOut(false)
                .transferAmount(input + " NEST")
                .setClickListener(OutPortFailureClickListener(this))
                .builder()
        fragment.dialog.show()
        KLog.e("xxx:失败 " + error?.message)
    }
}
