package unnamed

import com.vallatia.supernest.utils.TransactionDialogBuilder

import java.math.BigInteger

/**
 * Passes the gas price picked in the dialog to the APPROVE password step.
 */
class ApproveSuccessClickListener(val subscriber: ApproveSubscriber) : TransactionDialogBuilder.OnClickListener {
    override fun onClick(gasPrice: BigInteger) {
        subscriber.fragment.invokePasswordInput(subscriber.fragment.APPROVE, gasPrice)
    }

}
