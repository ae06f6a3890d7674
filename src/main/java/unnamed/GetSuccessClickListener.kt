package unnamed

import com.vallatia.supernest.utils.TransactionDialogBuilder

import java.math.BigInteger

/**
 * Passes the gas price picked in the dialog to the GET password step.
 */
class GetSuccessClickListener(private val subscriber: GetSubscriber) : TransactionDialogBuilder.OnClickListener {
    override fun onClick(gasPrice: BigInteger) {
        subscriber.fragment.invokePasswordInput(subscriber.fragment.GET, gasPrice)
    }

}
