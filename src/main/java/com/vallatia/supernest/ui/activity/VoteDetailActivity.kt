/*
 * Shows one vote contract and runs four on-chain actions on it: vote, cancel a vote, take back NN
 * and execute. Setup reads the contract address, start block and emergency flag from the Intent,
 * then loads the implementation address, saved NEST and vote info on an IO thread. Each action
 * takes two steps. An estimate method encodes a web3j function call into encodedFunction and
 * stores its gas estimate in mGasLimit; later invokePasswordInput decrypts the wallet and calls
 * the matching send method, which reuses both fields. A successful send stores the hash in
 * mTxHash, records a message and opens TxRecordDetailActivity.
 */
package com.vallatia.supernest.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.gs.keyboard.KeyboardType
import com.gs.keyboard.SecurityConfigure
import com.gs.keyboard.SecurityKeyboard
import com.vallatia.supernest.R
import com.vallatia.supernest.base.BaseActivity
import com.vallatia.supernest.bean.AssetChangeBean
import com.vallatia.supernest.bean.AssetChangeList
import com.vallatia.supernest.constant.Constants
import com.vallatia.supernest.constant.ContractStatus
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
import com.vallatia.supernest.utils.TextUtil
import com.vallatia.supernest.utils.ToastUtils
import com.vallatia.supernest.utils.TransactionDialogBuilder
import com.vallatia.supernest.utils.TransferUtil
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.math.BigInteger
import kotlinx.android.synthetic.main.activity_vote_detail.*
import org.web3j.abi.FunctionEncoder
import org.web3j.abi.TypeReference
import org.web3j.abi.datatypes.Address
import org.web3j.abi.datatypes.Function
import org.web3j.abi.datatypes.Type
import org.web3j.crypto.CipherException
import org.web3j.crypto.Credentials
import org.web3j.protocol.core.methods.request.Transaction
import org.web3j.utils.Convert

class VoteDetailActivity : BaseActivity() {

    lateinit var contractAddress: String
    lateinit var blockNum: String
    /**
     * Chooses which saved-NEST query initData runs: the previous one for emergency votes, the
     * current one otherwise. It stays false when the Intent has no such extra.
     */
    private var isEmergency = false

    /**
     * Action codes that invokePasswordInput compares against. Any other value makes the confirm
     * button close the dialogs without sending anything.
     */
    val VOTE = 0
    val CANCEL = 1
    val BACK_NN = 2
    val EXECUTE = 3
    private lateinit var currentBlockNum: BigInteger
    private lateinit var mCredentials: Credentials
    private lateinit var currentWallet: HLWallet
    private lateinit var inputWalletPswDialog: InputWalletPswDialog
    /**
     * Shared between the estimate methods and the send methods. Each estimate overwrites it, so a
     * send always uses the call data of the most recent estimate, whichever action that was.
     */
    private lateinit var encodedFunction: String
    lateinit var myNNVote: String
    var implementAddress: String? = null
    lateinit var savedNest: String
    private lateinit var mTxHash: String
    /**
     * Stays null until an estimate completes, and is passed unchanged to sendTransaction as the
     * gas limit.
     */
    var mGasLimit: BigInteger? = null
    /**
     * Cancelled in the password confirm handler, so it must be assigned before the user confirms,
     * or the lateinit access throws.
     */
    lateinit var dialog: TransactionDialogBuilder.TransactionDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vote_detail)
        initToolbar()
        contractAddress = intent.getStringExtra("contractAddress")
        blockNum = intent.getStringExtra("blockNum")
        isEmergency = intent.getBooleanExtra("isEmergency", false)
        currentWallet = HLWalletManager.shared().getCurrentWallet(this)

        tv_vote_address.text = CommomUtil.splitWalletAddress(contractAddress)

        initView()
        initData()
    }

    private fun initToolbar() {
        toolbar.setNavigationOnClickListener { finish() }
    }

    private fun initView() {
        // Returning true consumes the long press, so the click listener below does not also open
        // the explorer when the finger lifts.
        tv_vote_address.setOnLongClickListener {
            CommomUtil.copyText(this, contractAddress)
            ToastUtils.showShort(getString(R.string.copy_success))
            true
        }
        tv_vote_address.setOnClickListener {
            CommomUtil.navigateToEthScan(this, true, contractAddress)
        }
    }

    private fun initData() {
        // Three lookups run in sequence, each starting only after the previous one emits:
        // implementation address, then saved NEST, then vote info. Only the vote info reaches
        // InitDataSubscriber; the first two are kept in fields.
        val initDataFlowable = IBContractUtil.checkImplementAddress(TransferUtil.getWeb3j(), currentWallet.address, contractAddress)
                .flatMap {
                    implementAddress = it
                    if (isEmergency)
                        IBContractUtil.getPreviousSavedNest(TransferUtil.getWeb3j(), currentWallet.address, Constants.ASSETS_NEST_ADDRESS, contractAddress)
                    else
                        IBContractUtil.getCurrentSavedNest(TransferUtil.getWeb3j(), currentWallet.address, Constants.ASSETS_NEST_ADDRESS)
                }
                .flatMap {
                    // Converts wei to whole units as a plain string. For example
                    // 1500000000000000000 wei becomes "1.5"; toPlainString avoids exponent
                    // notation such as 1.5E+1.
                    savedNest = Convert.fromWei(it.toString(), Convert.Unit.ETHER).toPlainString()
                    IBContractUtil.getVoteInfo(TransferUtil.getWeb3j(), currentWallet.address, contractAddress)
                }
        // The chain's network calls run on the IO scheduler, and the subscriber's callbacks run on
        // the main thread, where views can be touched.
        initDataFlowable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(InitDataSubscriber(this, this, true))
    }


    fun executeVote() {
        // Flowable.just(1) only carries the blocking web3j calls onto the IO thread through
        // subscribeOn; the emitted 1 is never read.
        val noDataFlowable = Flowable.just(1)
                .flatMap {
                    // Encodes startChange with contractAddress as its one argument. The
                    // transaction targets the fixed address literal below, not contractAddress
                    // itself.
                    val function = Function(
                            "startChange",
                            listOf<Type<*>>(Address(contractAddress)),
                            emptyList())

                    encodedFunction = FunctionEncoder.encode(function)
                    // Nonce, gas price and gas limit are null because this request only estimates
                    // gas. Only from, to and data matter here.
                    val tx = Transaction.createFunctionCallTransaction(
                            currentWallet.address, null, null, null,
                            "0x7Hx3747Y8692Jp4045z2B2L265353p863J041fnr", encodedFunction)
                    // send() blocks the IO thread. An exception it throws inside flatMap reaches
                    // the subscriber as an error instead of crashing the app.
                    val ethEstimateGas = TransferUtil.getWeb3j().ethEstimateGas(tx).send()
                    mGasLimit = ethEstimateGas.amountUsed
                    Flowable.just(1)
                }

        noDataFlowable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ExecuteVoteSubscriber(this, this, true))
    }

    fun getBackNN() {
        val noDataFlowable = Flowable.just(1)
                .flatMap {
                    val inputParameters = emptyList<Type<*>>()
                    val outputParameters = emptyList<TypeReference<*>>()
                    // turnOutNestNode takes no arguments and, unlike vote and execute, is sent to
                    // contractAddress itself.
                    val function = Function("turnOutNestNode", inputParameters, outputParameters)
                    encodedFunction = FunctionEncoder.encode(function)

                    val tx = Transaction.createFunctionCallTransaction(currentWallet.address, null, null, null, contractAddress, encodedFunction)
                    val ethEstimateGas = TransferUtil.getWeb3j().ethEstimateGas(tx).send()
                    mGasLimit = ethEstimateGas.amountUsed

                    return@flatMap Flowable.just(1)
                }
        noDataFlowable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(GetBackNNSubscriber(this, this, true))
    }

    fun cancle() {
        val noDataFlowable = Flowable.just(1)
                .flatMap {
                    val inputParameters = emptyList<Type<*>>()
                    val outputParameters = emptyList<TypeReference<*>>()
                    // nestVoteCancel is also a no-argument call sent straight to contractAddress,
                    // built the same way as getBackNN.
                    val function = Function("nestVoteCancel", inputParameters, outputParameters)
                    encodedFunction = FunctionEncoder.encode(function)

                    val tx = Transaction.createFunctionCallTransaction(currentWallet.address, null, null, null, contractAddress, encodedFunction)
                    val ethEstimateGas = TransferUtil.getWeb3j().ethEstimateGas(tx).send()
                    mGasLimit = ethEstimateGas.amountUsed

                    return@flatMap Flowable.just(1)
                }
        noDataFlowable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CancelSubscriber(this, this, true))
    }

    fun vote() {
        val noDataFlowable = Flowable.just(1)
                .flatMap {
                    // Same shape as executeVote, but encodes nestVote. contractAddress is the
                    // argument, and the fixed literal is the target.
                    val function = Function(
                            "nestVote",
                            listOf<Type<*>>(Address(contractAddress)),
                            emptyList())

                    encodedFunction = FunctionEncoder.encode(function)
                    val tx = Transaction.createFunctionCallTransaction(
                            currentWallet.address, null, null, null,
                            "0x7Hx3747Y8692Jp4045z2B2L265353p863J041fnr", encodedFunction)
                    val ethEstimateGas = TransferUtil.getWeb3j().ethEstimateGas(tx).send()
                    mGasLimit = ethEstimateGas.amountUsed
                    Flowable.just(1)
                }

        noDataFlowable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(VoteDetailVoteSubscriber(this, this, true))
    }

    fun getDestroyNest() {
        val noDataFlowable = Flowable.just(1)
                .flatMap {
                    // get() blocks until the node answers. This is acceptable only because
                    // subscribeOn moves the work to the IO thread.
                    val blockNumber = TransferUtil.getWeb3j().ethBlockNumber().sendAsync().get()
                    currentBlockNum = blockNumber.blockNumber // 当前节点最新区块高度
                    // currentBlockNum must be set before success() runs. That holds because the
                    // assignment happens earlier in this same chain.
                    return@flatMap IBContractUtil.getAverageBlockNest(TransferUtil.getWeb3j(), currentWallet.address)
                }
        noDataFlowable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HLSubscriber<String>() {
                    override fun success(data: String) {
                        // The number of blocks since the vote started. Example: current block 1100
                        // and blockNum "1000" give 100.
                        val subtract = BigDecimal(currentBlockNum).subtract(BigDecimal(blockNum))
                        // Amount times block count, divided by 100, then divided by 10^18.
                        // Example: data "2000000000000000000" with 100 blocks gives 2e20, then
                        // 2e18, then "2". Dividing by powers of ten always ends, so the exact
                        // BigDecimal divide cannot throw.
                        val bigDecimalDestroy = BigDecimal(data).multiply(subtract).divide(BigDecimal("100")).divide(BigDecimal("10").pow(18)).toPlainString()
                        val tvDestroy = findViewById<TextView>(R.id.tv_destroy)
                        tvDestroy.text = "$bigDecimalDestroy NEST"
                    }

                    override fun failure(error: HLError) {
                        // On failure the error is only logged, and tv_destroy keeps its previous
                        // text.
                        KLog.e("=== $error")
                    }
                })
    }

    fun invokePasswordInput(action: Int, mGasPrice: BigInteger) {
        // Limits the secure keyboard attached to the password dialog to digits by default.
        val securityConfigure = SecurityConfigure().setDefaultKeyboardType(KeyboardType.NUMBER)
        val dialog = CenterDialog(R.layout.dlg_input_wallet_pwd, this@VoteDetailActivity)
        SecurityKeyboard(this@VoteDetailActivity, dialog.contentView, securityConfigure)
        inputWalletPswDialog = InputWalletPswDialog(dialog, object : InputWalletPswDialog.BtnListener {
            override fun sure() {
                val walletPsd = inputWalletPswDialog.getWalletPsd()
                try {
                    // A wrong password raises CipherException. The toast is shown and the handler
                    // returns early, so both dialogs stay open and nothing is sent.
                    mCredentials = Credentials.create(LWallet.decrypt(walletPsd, currentWallet.walletFile))
                } catch (e: CipherException) {
                    ToastUtils.showShort(getString(R.string.current_psd_error))
                    return
                }

                // The local val named dialog shadows the field, so the qualified this@ reference
                // is needed to cancel the activity's transaction dialog instead of this
                // CenterDialog.
                this@VoteDetailActivity.dialog.cancel()
                dialog.dismiss()
                // Dispatches to the send method for the action. mGasPrice is passed through, while
                // gas limit and call data come from the earlier estimate.
                if (action == VOTE)
                    sendVote(mGasPrice)
                else if (action == CANCEL)
                    sendCancel(mGasPrice)
                else if (action == BACK_NN)
                    sendBackNN(mGasPrice)
                else if (action == EXECUTE)
                    sendExecuteVote(mGasPrice)
            }
        })
    }

    private fun sendExecuteVote(mGasPrice: BigInteger) {
        // Sends zero value to the fixed literal with the stored startChange data. mCredentials has
        // been set by the password handler just before this call.
        IBContractUtil.sendTransaction(TransferUtil.getWeb3j(), mCredentials, mGasPrice, mGasLimit, "0x7Hx3747Y8692Jp4045z2B2L265353p863J041fnr", BigInteger("0"), this.encodedFunction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HLSubscriber<String>(this, true) {
                    override fun success(data: String?) {
                        data?.let {
                            // The hash is saved before paddingTransaction because that method
                            // reads mTxHash rather than taking the hash as a parameter.
                            mTxHash = it
                            // 生成交易记录
                            val assetChangeList = AssetChangeList()
                            // Execute, cancel and vote all record an empty asset change list. Only
                            // take-back-NN adds an entry.
                            val assetChangeListJson = Singleton.gson().toJson(assetChangeList)
                            paddingTransaction(ContractStatus.MESSAGE_STSTUS_EXECUTE_VOTE, contractAddress, assetChangeListJson)
                        }
                    }

                    // Failure adds no handling here beyond whatever HLSubscriber itself does.
                    override fun failure(error: HLError) {
                    }

                })
    }

    private fun sendBackNN(mGasPrice: BigInteger) {
        IBContractUtil.sendTransaction(TransferUtil.getWeb3j(), mCredentials, mGasPrice, mGasLimit, contractAddress, BigInteger("0"), this.encodedFunction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HLSubscriber<String>(this, true) {
                    override fun success(data: String?) {
                        data?.let {
                            mTxHash = it
                            // 生成交易记录
                            val assetChangeList = AssetChangeList()
                            // Records myNNVote as the NN amount being taken back. That lateinit
                            // field must hold a value by now, or this success callback throws.
                            assetChangeList.assetChangeBeans.add(AssetChangeBean("取回", myNNVote, Constants.NN_ADDRESS, 0, "NN"))
                            val assetChangeListJson = Singleton.gson().toJson(assetChangeList)
                            paddingTransaction(ContractStatus.MESSAGE_STSTUS_BACK_NN, contractAddress, assetChangeListJson)
                        }
                    }

                    override fun failure(error: HLError) {
                    }

                })
    }

    private fun sendCancel(mGasPrice: BigInteger) {
        IBContractUtil.sendTransaction(TransferUtil.getWeb3j(), mCredentials, mGasPrice, mGasLimit, contractAddress, BigInteger("0"), this.encodedFunction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HLSubscriber<String>(this, true) {
                    override fun success(data: String?) {
                        data?.let {
                            mTxHash = it
                            // 生成交易记录
                            val assetChangeList = AssetChangeList()
                            val assetChangeListJson = Singleton.gson().toJson(assetChangeList)
                            // Cancel records its message under contractAddress, as take-back-NN
                            // does.
                            paddingTransaction(ContractStatus.MESSAGE_STSTUS_CANCEL_VOTE, contractAddress, assetChangeListJson)
                        }
                    }

                    override fun failure(error: HLError) {

                    }

                })
    }

    private fun sendVote(mGasPrice: BigInteger) {
        IBContractUtil.sendTransaction(TransferUtil.getWeb3j(), mCredentials, mGasPrice, mGasLimit, "0x7Hx3747Y8692Jp4045z2B2L265353p863J041fnr", BigInteger("0"), this.encodedFunction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HLSubscriber<String>(this, true) {
                    override fun success(data: String?) {
                        data?.let {
                            mTxHash = it
                            // 生成交易记录
                            val assetChangeList = AssetChangeList()
                            val assetChangeListJson = Singleton.gson().toJson(assetChangeList)
                            // The vote record is filed under the fixed literal address rather than
                            // the vote contract, and the detail screen opens with that same
                            // address.
                            paddingTransaction(ContractStatus.MESSAGE_STSTUS_VOTE, "0x7Hx3747Y8692Jp4045z2B2L265353p863J041fnr", assetChangeListJson)
                        }
                    }

                    override fun failure(error: HLError) {

                    }

                })
    }

    fun paddingTransaction(txStatusValue: Int, contractAddress: String, assetChangeListJson: String) {
        // 生成交易状态消息并推送，然后跳转到交易详情
        saveMessageAndPush(-1, mTxHash, 1, txStatusValue, 4, contractAddress, assetChangeListJson)
        // Called only after mTxHash is set. The message is saved first, then the detail screen
        // opens with the same hash, status, address and asset JSON.
        val intent = Intent(this, TxRecordDetailActivity::class.java)
        intent.putExtra("txHash", mTxHash)
        // navigateType is a fixed 2 for every action on this screen.
        intent.putExtra("navigateType", 2)
        intent.putExtra("assetChangeListJson", assetChangeListJson)
        intent.putExtra("contractAddress", contractAddress)
        intent.putExtra("msgStatus", txStatusValue)
        startActivity(intent)
    }

    /**
     * Fills the title and five rule lines for normal votes. Rules 2 and 3 pass
     * TextUtil.makeSomeRed a substring of their text, while the others are set as plain text.
     */
    fun setNormalRules() {
        val toolbarTitle = findViewById<TextView>(R.id.tv_title)
        toolbarTitle.text = "社区投票规则"
        val tvRules1 = findViewById<TextView>(R.id.tv_rules1)
        tvRules1.text = "1. 投票由 NEST Node 守护者节点发起，投票合约内质押至少100 个NN Token，期间节点的 NEST 收益将进行销毁"

        val tvRules2 = findViewById<TextView>(R.id.tv_rules2)
        // The second string must appear inside the first, because it names the part of the rule
        // text to mark.
        TextUtil.makeSomeRed(tvRules2, "2. NEST 持有人可以使用当前存入系统收益合约的 NEST来进行投票，投票周期为7天", "当前存入系统收益合约的 NEST")

        val tvRules3 = findViewById<TextView>(R.id.tv_rules3)
        TextUtil.makeSomeRed(tvRules3, "3.在投票周期结束前，投票可取消；投票周期结束后，若得票率超过51%，则该投票可执行通过", "投票周期结束后，若得票率超过51%，则该投票可执行通过")

        val tvRules4 = findViewById<TextView>(R.id.tv_rules4)
        tvRules4.text = "4. 处于已投票状态时，在系统收益合约进行 NEST 存取前，需要先取消投票"

        val tvRules5 = findViewById<TextView>(R.id.tv_rules5)
        tvRules5.text = "5. 在进行投票前，请务必检查或者通过社区了解该合约是否开源，修改内容是否符合你的意愿"
    }

    /**
     * Emergency variant of setNormalRules. It uses a different title, rules 2 to 4 differ, only
     * rule 2 marks a substring, and rules 1 and 5 are identical.
     */
    fun setEmergencyRules() {
        val toolbarTitle = findViewById<TextView>(R.id.tv_title)
        toolbarTitle.text = "社区紧急投票规则"
        val tvRules1 = findViewById<TextView>(R.id.tv_rules1)
        tvRules1.text = "1. 投票由 NEST Node 守护者节点发起，投票合约内质押至少100 个NN Token，期间节点的 NEST 收益将进行销毁"

        val tvRules2 = findViewById<TextView>(R.id.tv_rules2)
        TextUtil.makeSomeRed(tvRules2, "2. NEST 持有人可以使用n-1期系统收益分配时合约的 NEST 存入数量快照(n=当前最新一期系统收益分配)来进行投票，投票周期为7天", "n-1期系统收益分配时合约的 NEST 存入数量快照(n=当前最新一期系统收益分配)")

        val tvRules3 = findViewById<TextView>(R.id.tv_rules3)
        tvRules3.text = "3.在投票周期结束前，投票可取消；若得票率超过51%，则该投票可立即执行通过"

        val tvRules4 = findViewById<TextView>(R.id.tv_rules4)
        tvRules4.text = "4. 处于已投票状态时，在系统收益合约进行取出 NEST 操作前，需要先取消投票"

        val tvRules5 = findViewById<TextView>(R.id.tv_rules5)
        tvRules5.text = "5. 在进行投票前，请务必检查或者通过社区了解该合约是否开源，修改内容是否符合你的意愿"
    }

}
