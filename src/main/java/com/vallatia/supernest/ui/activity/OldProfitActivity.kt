/*
 * Reads how much NEST the current wallet still holds in a fixed contract and lets the user
 * withdraw all of it by calling the contract's takeOutPrivate function. A positive balance from
 * initData enables the button. Tapping it estimates gas on an IO thread and then opens a
 * transaction dialog. Choosing a gas price there leads to invokePasswordInput, which decrypts the
 * wallet into mCredentials, and then to sendOutPort. sendOutPort sends the call using the
 * encodedFunction and mGasLimit that the estimation step stored. A returned hash goes into
 * mTxHash, and paddingTransaction records the change and opens the transaction detail screen.
 */
package com.vallatia.supernest.ui.activity

import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import com.gs.keyboard.KeyboardType
import com.gs.keyboard.SecurityConfigure
import com.gs.keyboard.SecurityKeyboard
import com.vallatia.supernest.R
import com.vallatia.supernest.base.BaseActivity
import com.vallatia.supernest.bean.AssetChangeBean
import com.vallatia.supernest.bean.AssetChangeList
import com.vallatia.supernest.constant.Constants
import com.vallatia.supernest.constant.ContractStatus
import com.vallatia.supernest.databinding.ActivityOldProfitBinding
import com.vallatia.supernest.dialog.CenterDialog
import com.vallatia.supernest.dialog.InputWalletPswDialog
import com.vallatia.supernest.manager.HLError
import com.vallatia.supernest.manager.HLSubscriber
import com.vallatia.supernest.manager.HLWallet
import com.vallatia.supernest.manager.HLWalletManager
import com.vallatia.supernest.manager.LWallet
import com.vallatia.supernest.utils.CommomUtil
import com.vallatia.supernest.utils.IBContractUtil
import com.vallatia.supernest.utils.KLog
import com.vallatia.supernest.utils.Singleton
import com.vallatia.supernest.utils.ToastUtils
import com.vallatia.supernest.utils.TransactionDialogBuilder
import com.vallatia.supernest.utils.TransferUtil
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.math.BigInteger
import org.web3j.abi.FunctionEncoder
import org.web3j.abi.TypeReference
import org.web3j.abi.datatypes.Function
import org.web3j.abi.datatypes.Type
import org.web3j.crypto.CipherException
import org.web3j.crypto.Credentials
import org.web3j.protocol.core.methods.request.Transaction

class OldProfitActivity : BaseActivity() {
    internal lateinit var binding:ActivityOldProfitBinding
    /**
     * Transaction dialog built after gas estimation. invokePasswordInput cancels it once the
     * password is accepted, so it must be assigned before the password step can run.
     */
    internal lateinit var dialog: TransactionDialogBuilder.TransactionDialog
    /**
     * Balance in whole NEST, set only by a successful balance query. The click handler, the dialog
     * amount and the asset record all read it, and they are wired up inside that success callback,
     * so none of them runs before it is set.
     */
    internal lateinit var savedNest:BigDecimal
    internal lateinit var currentWallet:HLWallet
    /**
     * Used only as the gas price of the estimation request in the click handler.
     */
    internal var gasPrice: BigInteger? = null
    // mGasLimit 是估算出的 gas 上限
    internal var mGasLimit: BigInteger?=null
    private var mGasPrice: BigInteger? = null
    /**
     * ABI-encoded takeOutPrivate call, written during gas estimation and reused by sendOutPort, so
     * the sent transaction carries the same data that was estimated.
     */
    internal var encodedFunction: String ?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
        initData()
    }
    /**
     * Hash of the sent withdrawal, assigned in sendOutPort's success callback just before
     * paddingTransaction reads it. Reading it any earlier would throw, because it is lateinit.
     */
    private lateinit var mTxHash: String
    /**
     * Assigned only after the typed password decrypts the wallet file, and read by sendOutPort,
     * which is called only after that assignment.
     */
    private lateinit var mCredentials: Credentials


    /**
     * Binds the layout and loads currentWallet before anything else, because initData needs
     * currentWallet.address. A long press on the contract address copies it, and a tap opens it in
     * the block explorer.
     */
    fun initViews(){
        binding= DataBindingUtil.setContentView(this,R.layout.activity_old_profit)
        currentWallet = HLWalletManager.shared().getCurrentWallet(this)
        binding.tvContractAddress.text = CommomUtil.splitWalletAddress("0x526b5n5g576s657706bSqH3e8W6695h752wMykNG")
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.tvContractAddress.setOnLongClickListener {
            CommomUtil.copy(this@OldProfitActivity, "0x526b5n5g576s657706bSqH3e8W6695h752wMykNG")
            true
        }
        binding.tvContractAddress.setOnClickListener {
            CommomUtil.navigateToEthScan(this@OldProfitActivity, true, "0x526b5n5g576s657706bSqH3e8W6695h752wMykNG")
        }
        initData()
    }

    /**
     * Queries the wallet's balance held in the contract on an IO thread and handles the result on
     * the main thread. The click listener is attached only inside success, so a failed query shows
     * a network-error toast and leaves the button without a handler.
     */
    fun initData(){

        IBContractUtil.getOldNestSave(TransferUtil.getWeb3j(),currentWallet.address,"0x526b5n5g576s657706bSqH3e8W6695h752wMykNG")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : HLSubscriber<BigInteger>(this, true) {
                    override fun success(data: BigInteger) {
                        // The raw balance has 18 decimals, all kept: 2_500_000_000_000_000_000
                        // shows as 2.5, since takeOutPrivate withdraws all of it.
                        savedNest=BigDecimal(data).divide(BigDecimal.valueOf(Math.pow(10.0,18.0)), 18, BigDecimal.ROUND_DOWN).stripTrailingZeros()
                        binding.tvSavedNest.text=savedNest.toPlainString()
                        // Withdrawal is enabled for any balance above zero.
                        binding.btnGetBack.isEnabled=savedNest.compareTo(BigDecimal("0"))>0
                        binding.btnGetBack.setOnClickListener {
                            // Flowable.just(1) only serves as a trigger, so that the blocking
                            // send() of the estimation runs on Schedulers.io instead of the main
                            // thread.
                            Flowable.just(1)
                                    .flatMap { integer ->
                                        val inputParameters = emptyList<Type<*>>()
                                        val outputParameters = emptyList<TypeReference<*>>()
                                        // takeOutPrivate has no inputs or outputs, so its encoding
                                        // is just the four-byte function selector.
                                        val function = Function("takeOutPrivate", inputParameters, outputParameters)
                                        encodedFunction = FunctionEncoder.encode(function)

                                        // Nonce and gas limit are passed as null, so the node
                                        // chooses them for the estimate. The call goes from the
                                        // current wallet to the contract and carries the encoded
                                        // function.
                                        val transaction = Transaction.createFunctionCallTransaction(currentWallet.address, null, gasPrice, null, "0x526b5n5g576s657706bSqH3e8W6695h752wMykNG", encodedFunction)
                                        val gas = TransferUtil.getWeb3j().ethEstimateGas(transaction).send()
                                        // The node's estimate becomes the gas limit shown in the
                                        // dialog and the limit later used by sendOutPort.
                                        mGasLimit = gas.amountUsed
                                        Flowable.just(1)
                                    }
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : HLSubscriber<Int>(this@OldProfitActivity, true) {
                                        // Shows the estimated limit and the full balance as the
                                        // withdrawal amount. The dialog's confirm callback passes
                                        // the chosen gas price on to the password step.
                                        override fun success(data: Int?) {
                                            dialog = TransactionDialogBuilder()
                                                    .from(this@OldProfitActivity)
                                                    .gasLimit(mGasLimit)
                                                    .showAvailable(false)
                                                    .contractAddress("0x526b5n5g576s657706bSqH3e8W6695h752wMykNG")
                                                    .transferType(getString(R.string.withdraw))
                                                    .showTurnOut(false)
                                                    .transferAmount(savedNest.toPlainString()+" NEST")
                                                    .setClickListener(object : TransactionDialogBuilder.OnClickListener {
                                                        override fun onClick(gasPrice: BigInteger?) {
                                                            // The !! throws if the dialog reports a null gas
                                                            // price.
                                                            invokePasswordInput(gasPrice!!)
                                                        }
                                                    }).builder()
                                            dialog.show()
                                        }

                                        // On estimation failure, mGasLimit is reset to null so
                                        // that neither the dialog nor a later send reuses an
                                        // estimate from an earlier tap. The dialog is otherwise
                                        // built exactly as in success.
                                        override fun failure(error: HLError?) {
                                            KLog.e("=== $error")
                                            mGasLimit = null
                                            dialog = TransactionDialogBuilder()
                                                    .from(this@OldProfitActivity)
                                                    .gasLimit(mGasLimit)
                                                    .showAvailable(false)
                                                    .contractAddress("0x526b5n5g576s657706bSqH3e8W6695h752wMykNG")
                                                    .transferType(getString(R.string.withdraw))
                                                    .showTurnOut(false)
                                                    .transferAmount(savedNest.toPlainString()+" NEST")
                                                    .setClickListener(object : TransactionDialogBuilder.OnClickListener {
                                                        override fun onClick(gasPrice: BigInteger?) {
                                                            invokePasswordInput(gasPrice!!)
                                                        }
                                                    }).builder()
                                            dialog.show()
                                        }

                                    })

                        }
                        }

                    // Shown when the balance query fails; the button then keeps whatever enabled
                    // state and listener it had before.
                    override fun failure(error: HLError?) {
                        ToastUtils.showShort(getString(R.string.net_error))
                    }

                })
    }

    /**
     * Kept in a field so the sure() callback can read the typed password from the same dialog
     * instance.
     */
    private lateinit var inputWalletPswDialog: InputWalletPswDialog

    /**
     * Opens a password dialog with a secure numeric keyboard. Only a password that decrypts the
     * wallet file closes both dialogs and continues to sendOutPort with the gas price chosen
     * earlier.
     */
    internal fun invokePasswordInput(gasPrice:BigInteger){
        val securityConfigure = SecurityConfigure().setDefaultKeyboardType(KeyboardType.NUMBER)
        val dialog = CenterDialog(R.layout.dlg_input_wallet_pwd, this)
        val keyboard = SecurityKeyboard(this, dialog.contentView, securityConfigure)
        inputWalletPswDialog = InputWalletPswDialog(dialog, object : InputWalletPswDialog.BtnListener {
            override fun sure() {
                val pswStr = inputWalletPswDialog.walletPsd
                try {
                    mCredentials = Credentials.create(LWallet.decrypt(pswStr, currentWallet.walletFile))
                } catch (e: CipherException) {
                    ToastUtils.showShort(getString(R.string.current_psd_error))
                    return
                }
                this@OldProfitActivity.dialog.cancel()
                dialog.dismiss()
                sendOutPort(gasPrice)
            }
        })
    }

    /**
     * Sends the signed contract call on an IO thread through IBContractUtil.retrieve, using the
     * stored credentials, gas limit and encoded function. The parameter shadows the mGasPrice
     * field.
     */
    private fun sendOutPort(mGasPrice: BigInteger) {
        Flowable.just(1)
                .flatMap {
                    IBContractUtil.retrieve(this,TransferUtil.getWeb3j(), mCredentials, mGasPrice, mGasLimit, encodedFunction, "0x526b5n5g576s657706bSqH3e8W6695h752wMykNG")
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HLSubscriber<String>(this, true) {
                    override fun success(data: String?) {
                        // A null hash is only logged, so no record is saved and no navigation
                        // happens.
                        if (null != data) {
                            KLog.w("存入hash$data")
                            mTxHash = data
                            val assetChangeList = AssetChangeList()
                            // The recorded amount is the figure shown on screen, not the raw
                            // balance; 18 is the token's decimal count.
                            assetChangeList.getAssetChangeBeans().add(AssetChangeBean(getString(R.string.withdraw), savedNest.toPlainString(),
                                    Constants.ASSETS_NEST_ADDRESS, 18, "NEST"))
                            // The same serialized list is stored with the message and passed to
                            // the detail screen.
                            val assetChangeListJson = Singleton.gson().toJson(assetChangeList)
                            paddingTransaction(ContractStatus.MESSAGE_STSTUS_DEPOSIT_OUT, "0x526b5n5g576s657706bSqH3e8W6695h752wMykNG", assetChangeListJson)
                        } else {
                            KLog.e("取出失败")
                        }
                    }

                    // Any error from the send path ends here with a generic transfer-failed toast,
                    // and the activity stays where it is.
                    override fun failure(error: HLError?) {
                        ToastUtils.showShort(getString(R.string.transfer_fail))
                    }
                })
    }

    /**
     * 保存交易记录并发出通知，然后跳转到交易详情
     * @param txStatusValue 交易状态
     */
    fun paddingTransaction(txStatusValue: Int, contractAddress: String, assetChangeListJson: String) {
        val id = -1L
        // The record is saved before the detail screen starts, using the hash from sendOutPort's
        // success.
        saveMessageAndPush(id, mTxHash, 1, txStatusValue, 4, contractAddress, assetChangeListJson)
        // The extras repeat the values just saved, so the detail screen receives the same hash,
        // status, contract address and asset list.
        val txRecordIntent = Intent(this@OldProfitActivity, TxRecordDetailActivity::class.java)
        txRecordIntent.putExtra("txHash", mTxHash)
        txRecordIntent.putExtra("navigateType", 2)
        txRecordIntent.putExtra("assetChangeListJson", assetChangeListJson)
        txRecordIntent.putExtra("contractAddress", contractAddress)
        txRecordIntent.putExtra("msgStatus", txStatusValue)
        startActivity(txRecordIntent)
    }
}
