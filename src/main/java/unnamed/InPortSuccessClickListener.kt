package unnamed

import com.vallatia.supernest.utils.TransactionDialogBuilder

import java.math.BigInteger

/**
 * Passes the gas price picked in the dialog to the IN_PORT password step.
 */
class InPortSuccessClickListener(private val subscriber: InPortSubscriber) : TransactionDialogBuilder.OnClickListener {
    override fun onClick(gasPrice: BigInteger) {
        subscriber.fragment.invokePasswordInput(subscriber.fragment.IN_PORT, gasPrice)
    }

}
