package unnamed

import com.vallatia.supernest.utils.TransactionDialogBuilder

import java.math.BigInteger

/**
 * Passes the gas price picked in the dialog to the OUT_PORT password step.
 */
class OutPortFailureClickListener(private val subscriber: OutPortSubscriber) : TransactionDialogBuilder.OnClickListener {
    override fun onClick(gasPrice: BigInteger) {
        subscriber.fragment.invokePasswordInput(subscriber.fragment.OUT_PORT, gasPrice)
    }

}
