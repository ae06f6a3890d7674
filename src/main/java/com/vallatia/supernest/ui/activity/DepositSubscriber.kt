package com.vallatia.supernest.ui.activity

import android.content.Context

import com.vallatia.supernest.bean.AssetChangeBean
import com.vallatia.supernest.bean.AssetChangeList
import com.vallatia.supernest.constant.ContractStatus
import com.vallatia.supernest.manager.HLError
import com.vallatia.supernest.manager.HLSubscriber
import com.vallatia.supernest.utils.Singleton

class DepositSubscriber(private val activity: ManagerStateActivity, private val amount: String, context: Context?, showMessage: Boolean) : HLSubscriber<String>(context, showMessage) {

    override fun success(data: String) {
        // The hash is stored before the pending entry is recorded.
        activity.mTxHash = data
        val assetChangeList = AssetChangeList()
        // The pending entry carries one asset change, the deposited amount in NN, serialized to
        // JSON.
        assetChangeList.assetChangeBeans.add(AssetChangeBean("存入", "$amount NN", "0xc028e81e11f374f7c1a3be6b8d2a815fa3e96e6e", 0, "NN"))
        val jsonObject = Singleton.gson().toJson(assetChangeList)
        val status = ContractStatus.MESSAGE_STSTUS_DEPOSIT_IN
        val nNestAddr = "0x6Cd5698E8854Fb6879d6B1C694223b389B465dea"
        activity.paddingTransaction(status, nNestAddr, jsonObject)
    }

    override fun failure(error: HLError) {

    }
}
