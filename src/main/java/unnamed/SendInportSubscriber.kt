/*
 * Handles the transaction hash returned after a deposit is sent. It stores the hash in
 * fragment.mTxHash and passes the deposit to the fragment's paddingTransaction with status
 * MESSAGE_STSTUS_DEPOSIT_IN, the nestAbonus address and a JSON list of asset changes.
 */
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

class SendInportSubscriber(private val fragment: AbonusFragment, private val textInput: String, context: Context?, showLoading: Boolean) : HLSubscriber<String>(context, showLoading) {
    override fun success(data: String?) {
        // A null hash only logs an error; nothing is stored or passed on.
        if (data != null) {
            KLog.w("存入Hash$data")
            fragment.mTxHash = data
            val assetChangeList = AssetChangeList()
            // Scales the typed amount to 18-decimal base units as a plain string, so "1.5" becomes
            // "1500000000000000000". textInput must parse as a BigDecimal, or the constructor
            // throws NumberFormatException.
            assetChangeList.assetChangeBeans.add(AssetChangeBean(fragment.getString(R.string.deposit_in), BigDecimal(textInput).multiply(BigDecimal("10").pow(18)).toPlainString(), Constants.ASSETS_NEST_ADDRESS, 18, "NEST"))
            fragment.paddingTransaction(ContractStatus.MESSAGE_STSTUS_DEPOSIT_IN, fragment.nestAbonus, Singleton.gson().toJson(assetChangeList))
        } else {
            KLog.e("存入失败")
        }
    }

    override fun failure(error: HLError?) {}
}
