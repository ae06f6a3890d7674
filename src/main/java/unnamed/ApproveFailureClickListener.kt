package unnamed

import com.vallatia.supernest.utils.TransactionDialogBuilder

import java.math.BigInteger

/**
 * Passes the gas limit picked in the dialog to the APPROVE password step.
 */
class ApproveFailureClickListener(private val subscriber: ApproveSubscriber) : TransactionDialogBuilder.OnClickListener {
    override fun onClick(gaslimt: BigInteger) {
        subscriber.fragment.invokePasswordInput(subscriber.fragment.APPROVE, gaslimt)
    }

}
