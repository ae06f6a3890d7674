package unnamed

import android.content.Context

import com.vallatia.supernest.R
import com.vallatia.supernest.bean.AssetChangeBean
import com.vallatia.supernest.bean.AssetChangeList
import com.vallatia.supernest.constant.Constants
import com.vallatia.supernest.constant.ContractStatus
import com.vallatia.supernest.manager.HLError
import com.vallatia.supernest.manager.HLSubscriber
import com.vallatia.supernest.utils.KLog
import com.vallatia.supernest.utils.Singleton

import java.math.BigDecimal

/**
 * 取出：收到交易哈希后记录待确认的取出交易
 */
class SendOutPortSubscriber(
    private val abonusFragment: AbonusFragment,
    private val textInput: String,
    context: Context?,
    showLoading: Boolean
) : HLSubscriber<String?>(context, showLoading) {
    /**
     * Runs when the request returns a transaction hash; the withdrawn amount comes from textInput,
     * not from the response.
     */
    override fun success(data: String?) {
        if (data != null) {
            // The hash is stored on the fragment before paddingTransaction runs, so the fragment
            // already holds it when the pending record is made.
            abonusFragment.mTxHash = data
            // For example, a typed "1.5" becomes "1500000000000000000"; non-numeric text makes the
            // BigDecimal constructor throw NumberFormatException.
            val assetChangeList = AssetChangeList()
            // A single entry: the typed amount in its smallest unit (18 decimals), symbol NEST,
            // as the deposit records it.
            assetChangeList.assetChangeBeans
                .add(
                    AssetChangeBean(
                        abonusFragment.getString(R.string.withdraw),
                        BigDecimal(textInput).multiply(BigDecimal("10").pow(18)).toPlainString(),
                        Constants.ASSETS_NEST_ADDRESS, 18, "NEST"
                    )
                )
            // Gson serializes the one-entry list into the JSON string passed as
            // paddingTransaction's third argument.
            val assetChangeListJson = Singleton.gson().toJson(assetChangeList)
            abonusFragment.paddingTransaction(
                ContractStatus.MESSAGE_STSTUS_DEPOSIT_OUT,
                abonusFragment.nestAbonus,
                assetChangeListJson
            )
        } else {
            // A null hash is only logged, and the fragment is left unchanged.
            KLog.e("取出失败")
        }
    }

    /**
     * Errors are ignored here.
     */
    override fun failure(error: HLError) {}
}
