/*
 * Handles the result of a deposit request. On success it records the returned transaction hash on
 * the activity. It then passes a one-entry asset-change record, as JSON, to the activity's
 * paddingTransaction with the deposit status and MappingAddress.
 */
package com.vallatia.supernest.ui.activity

import android.content.Context

import com.vallatia.supernest.bean.AssetChangeBean
import com.vallatia.supernest.bean.AssetChangeList
import com.vallatia.supernest.constant.Constants
import com.vallatia.supernest.constant.ContractStatus
import com.vallatia.supernest.manager.HLError
import com.vallatia.supernest.manager.HLSubscriber
import com.vallatia.supernest.utils.Singleton

class DepositSubscriber(private val activity: ManagerStateActivity, private val amount: String, context: Context?, showLoading: Boolean) : HLSubscriber<String>(context, showLoading) {

    /**
     * data is stored in mTxHash before paddingTransaction runs, so that call can read it. The
     * amount gets an NN suffix, so an amount of 5 shows as "5 NN".
     */
    override fun success(data: String) {
        activity.mTxHash = data
        val assetChangeList = AssetChangeList()
        assetChangeList.assetChangeBeans.add(AssetChangeBean("存入", "$amount NN", Constants.NN_ADDRESS, 0, "NN"))
        val assetChangeListJson = Singleton.gson().toJson(assetChangeList)
        activity.paddingTransaction(ContractStatus.MESSAGE_STSTUS_DEPOSIT_IN, Constants.MappingAddress, assetChangeListJson)
    }

    override fun failure(error: HLError) {

    }
}
