package unnamed

import com.vallatia.supernest.utils.TransactionDialogBuilder

import java.math.BigInteger

/**
 * Passes the gas limit picked in the dialog to the APPROVE password step.
 */
class ApproveSuccessClickListener(val subscriber: ApproveSubscriber) : TransactionDialogBuilder.OnClickListener {
    override fun onClick(gasLimt: BigInteger) {
        subscriber.fragment.invokePasswordInput(subscriber.fragment.APPROVE, gasLimt)
    }

}
