/*
 * Shows the node-vote page for one vote contract and lets the current wallet approve NN spending,
 * stake NN as a vote, or take staked NN back. initData chains four on-chain reads (implementation
 * address, NN balance, allowance, vote info) on an IO thread and hands the result to
 * InitDataSubscriber, which fills the views and wires the switch, the vote button and the
 * take-back link. Each action has two stages. First vote, approve or getBack stores the encoded
 * call in encodedFunction and a gas estimate in mGasLimit, and a subscriber shows a confirmation
 * dialog. Then the chosen gas price leads to invokePasswordInput, which decrypts mCredentials and
 * calls the matching send method; on success paddingTransaction records the hash and opens the
 * transaction detail page.
 */
package com.vallatia.supernest.ui.activity

import android.os.Bundle
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView

import com.gs.keyboard.KeyboardType
import com.gs.keyboard.SecurityConfigure
import com.gs.keyboard.SecurityKeyboard
import com.vallatia.supernest.R
import com.vallatia.supernest.base.BaseActivity
import com.vallatia.supernest.bean.AssetChangeBean
import com.vallatia.supernest.bean.AssetChangeList
import com.vallatia.supernest.bean.VoteContractBean
import com.vallatia.supernest.constant.Constants
import com.vallatia.supernest.constant.ContractStatus
import com.vallatia.supernest.cumtom.OnMultiClickListener
import com.vallatia.supernest.dialog.CenterDialog
import com.vallatia.supernest.dialog.InputWalletPswDialog
import com.vallatia.supernest.manager.HLError
import com.vallatia.supernest.manager.HLSubscriber
import com.vallatia.supernest.manager.HLWallet
import com.vallatia.supernest.manager.HLWalletManager
import com.vallatia.supernest.manager.LWallet
import com.vallatia.supernest.utils.CommomUtil
import com.vallatia.supernest.utils.DateUtils
import com.vallatia.supernest.utils.IBContractUtil
import com.vallatia.supernest.utils.Singleton
import com.vallatia.supernest.utils.ToastUtils
import com.vallatia.supernest.utils.TransactionDialogBuilder
import com.vallatia.supernest.utils.TransferUtil

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.math.BigInteger

import kotlinx.android.synthetic.main.activity_n_n_vote.*

import org.web3j.abi.FunctionEncoder
import org.web3j.abi.TypeReference
import org.web3j.abi.datatypes.Address
import org.web3j.abi.datatypes.Function
import org.web3j.abi.datatypes.Type
import org.web3j.abi.datatypes.generated.Uint256
import org.web3j.crypto.CipherException
import org.web3j.crypto.Credentials
import org.web3j.protocol.core.methods.request.Transaction

/**
 * NN Vote page
 */
class NNVoteActivity : BaseActivity() {

    /**
     * Wallet selected in HLWalletManager when the page is created; its address is the sender for
     * every read and transaction here, and its wallet file is what the typed password decrypts.
     */
    private lateinit var currentWallet: HLWallet

    /**
     * Vote contract address from the launching intent; it is the first argument of nestNodeVote
     * and the target of turnOutNestNode.
     */
    lateinit var contractAddress: String
    /**
     * Set only in initData: true when the NN allowance for Constants.MappingAddress is at least
     * 100000 raw units. It picks the button label, whether approve() grants or revokes, and which
     * label and status the approve record gets.
     */
    var isApprove: Boolean = false
    /**
     * Gas limit from the latest estimate, written on the IO thread by vote, approve or getBack and
     * read by the dialog and the send methods; after a failed estimate it is null for vote and
     * approve, 500000 for take back.
     */
    var mGasLimit: BigInteger? = null

    /**
     * Action codes carried through the dialog's click listener to invokePasswordInput, which uses
     * them to pick the send method.
     */
    val ACTION_APPROVE = 0
    val ACTION_GET_BACK = 1
    val ACTION_VOTE = 2

    /**
     * Rebuilt on each invokePasswordInput call; the sure() callback reads the typed password back
     * through this field.
     */
    private lateinit var inputWalletPswDialog: InputWalletPswDialog

    /**
     * Confirmation dialog built by the latest VoteSubscriber, ApproveSubscriber or
     * GetBackSubscriber; invokePasswordInput cancels it after a correct password.
     */
    lateinit var dialog: TransactionDialogBuilder.TransactionDialog

    /**
     * Credentials decrypted from the local wallet, used for signing
     */
    private lateinit var mCredentials: Credentials

    /**
     * ABI call data written by a prepare step and sent unchanged by the matching send step; a
     * later prepare call overwrites it.
     */
    private lateinit var encodedFunction: String

    /**
     * Hash of the last sent transaction; each success handler sets it before calling
     * paddingTransaction, which reads it.
     */
    lateinit var mTxHash: String

    /**
     * This wallet's staked NN in the vote, as returned by getVoteInfo; shown on the page, used as
     * the take-back amount, and compared with "0" to enable take back.
     */
    lateinit var myNNVote: String

    /**
     * Address from checkImplementAddress; shown shortened in tv_address, copied on long press and
     * opened on the explorer on click. Null until the first step of initData completes.
     */
    var implementAddress: String? = null

    /**
     * NN balance string from getTokenBalance; checkButtonState compares typed amounts with it, and
     * the text watcher that calls that check is added only after initData has set it.
     */
    lateinit var nnBalance: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_n_n_vote)
        toolbar.setNavigationOnClickListener { finish() }
        contractAddress = intent.getStringExtra("contractAddress")
        currentWallet = HLWalletManager.shared().getCurrentWallet(this)


        // Returning true consumes the long press, so the click handler below does not also open
        // the explorer.
        tv_address.setOnLongClickListener {
            CommomUtil.copyText(this@NNVoteActivity, implementAddress)
            ToastUtils.showShort(getString(R.string.copy_success))
            true
        }
        tv_address.setOnClickListener {
            CommomUtil.navigateToEthScan(this@NNVoteActivity, true, implementAddress)
        }

        // The vote controls get their listeners only when this load finishes, in
        // InitDataSubscriber.success.
        initData()
    }

    private fun initData() {
        // Each flatMap stores the previous result in a field before starting the next call, so by
        // the time the VoteContractBean reaches InitDataSubscriber, implementAddress, nnBalance
        // and isApprove are all set. The chain runs on Schedulers.io, the subscriber on the main
        // thread, and an error at any step goes to InitDataSubscriber.failure.
        IBContractUtil.checkImplementAddress(TransferUtil.getWeb3j(), currentWallet.address, contractAddress)
                .flatMap {
                    implementAddress = it
                    IBContractUtil.getTokenBalance(TransferUtil.getWeb3j(), currentWallet.address, Constants.NN_ADDRESS)
                }
                .flatMap {
                    nnBalance = it
                    IBContractUtil.ERC20Allowance(TransferUtil.getWeb3j(), Constants.NN_ADDRESS, currentWallet.address, Constants.MappingAddress)
                }
                .flatMap {
                    // Example: an allowance of 99999 gives false and the button shows the approve
                    // label; 100000 or more gives true and the button shows vote.
                    isApprove = it >= BigInteger("100000")
                    IBContractUtil.getVoteInfo(TransferUtil.getWeb3j(), currentWallet.address, contractAddress)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(InitDataSubscriber(this, this, true))
    }

    fun checkButtonState(s: CharSequence?) {
        // Three cases on the trimmed text: non-empty and at most nnBalance enables the button with
        // colour c10; non-empty and above the balance disables it and colours the balance c12;
        // empty or null disables it with c10. Example: balance "50", input " 20 " enables; "60"
        // disables and turns c12.
        btn_vote.isEnabled = if (s != null && s.toString().trim().isNotEmpty() && s.toString().trim().toBigDecimal() <= nnBalance.toBigDecimal()) {
            tv_nn_balance.setTextColor(resources.getColor(R.color.c10))
            true
        } else if (s != null && s.toString().trim().isNotEmpty() && s.toString().trim().toBigDecimal() > nnBalance.toBigDecimal()) {
            tv_nn_balance.setTextColor(resources.getColor(R.color.c12))
            false
        } else {
            tv_nn_balance.setTextColor(resources.getColor(R.color.c10))
            false
        }
    }


    fun vote() {
        // Read on the main thread before the work moves to Schedulers.io; the text is parsed as a
        // whole number into Uint256.
        val nnAmount = et_nn_amount.text.toString().trim()
        // Flowable.just(1) only wraps the blocking encode-and-estimate work so it runs off the
        // main thread; the emitted value itself is never used.
        Flowable.just(1)
                .flatMap {
                    val function = Function(
                            "nestNodeVote",
                            listOf<Type<*>>(Address(contractAddress), Uint256(BigInteger(nnAmount))),
                            emptyList<TypeReference<*>>()
                    )
                    encodedFunction = FunctionEncoder.encode(function)
                    // Nonce, gas price and gas limit are passed as null, so the estimate depends
                    // only on sender, target and call data. The target is MappingAddress, not the
                    // vote contract.
                    val transaction = Transaction.createFunctionCallTransaction(currentWallet.address, null, null, null, Constants.MappingAddress,
                            encodedFunction)
                    // send() blocks; if it throws, the Flowable errors and VoteSubscriber.failure
                    // clears mGasLimit before showing the dialog.
                    val ethEstimateGas = TransferUtil.getWeb3j().ethEstimateGas(transaction).send()
                    mGasLimit = ethEstimateGas.amountUsed
                    Flowable.just(1)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(VoteSubscriber(this, this, true))
    }

    fun approve() {
        Flowable.just(1)
                .flatMap {
                    // Toggles the allowance: not approved grants MappingAddress a large fixed
                    // amount, approved sets it to 0, which revokes it.
                    val amount = if (!isApprove) BigInteger("100000000000000000000000000000000000000") else BigInteger("0")
                    val function = Function(
                            "approve",
                            listOf<Type<*>>(Address(Constants.MappingAddress), Uint256(amount)),
                            emptyList<TypeReference<*>>()
                    )
                    encodedFunction = FunctionEncoder.encode(function)
                    // The approve call goes to the NN token contract itself, unlike vote, which
                    // targets MappingAddress.
                    val transaction = Transaction.createFunctionCallTransaction(currentWallet.address, null, null, null, Constants.NN_ADDRESS,
                            encodedFunction)
                    val ethEstimateGas = TransferUtil.getWeb3j().ethEstimateGas(transaction).send()
                    mGasLimit = ethEstimateGas.amountUsed
                    Flowable.just(1)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ApproveSubscriber(this, this, true))

    }

    fun getBack() {
        Flowable.just(1)
                .flatMap {
                    // turnOutNestNode takes no arguments and is sent to the vote contract itself.
                    val function = Function(
                            "turnOutNestNode",
                            emptyList<Type<Any>>(),
                            emptyList<TypeReference<*>>()
                    )
                    encodedFunction = FunctionEncoder.encode(function)
                    val transaction = Transaction.createFunctionCallTransaction(currentWallet.address, null, null, null, contractAddress,
                            encodedFunction)
                    val ethEstimateGas = TransferUtil.getWeb3j().ethEstimateGas(transaction).send()
                    mGasLimit = ethEstimateGas.amountUsed
                    Flowable.just(1)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(GetBackSubscriber(this, this, true))
    }

    /**
     * 输入钱包密码弹框
     */
    fun invokePasswordInput(action: Int, mGasPrice: BigInteger) {
        val mLayoutId = R.layout.dlg_input_wallet_pwd
        // The password dialog's secure keyboard opens on the number layout by default.
        val configure = SecurityConfigure()
                .setDefaultKeyboardType(KeyboardType.NUMBER)

        val centerDialog = CenterDialog(mLayoutId, this@NNVoteActivity)
        // Binds the secure keyboard to the dialog's content view; the object is not kept.
        SecurityKeyboard(this@NNVoteActivity, centerDialog.contentView, configure)
        inputWalletPswDialog = InputWalletPswDialog(centerDialog, object : InputWalletPswDialog.BtnListener {
            override fun sure() {
                val walletPsd = inputWalletPswDialog.walletPsd
                // A wrong password throws CipherException; the toast shows and the early return
                // leaves both dialogs open so the user can try again.
                try {
                    mCredentials = Credentials.create(LWallet.decrypt(walletPsd, currentWallet.walletFile))
                } catch (e: CipherException) {
                    ToastUtils.showShort(getString(R.string.current_psd_error))
                    return
                }

                // Both dialogs close only after mCredentials is set, so every send below signs
                // with credentials from this password.
                dialog.cancel()
                centerDialog.dismiss()
                // The send reuses encodedFunction and mGasLimit as last stored, so it pairs with
                // the most recent prepare step.
                if (action == ACTION_APPROVE) {
                    sendApprove(mGasPrice)
                } else if (action == ACTION_GET_BACK) {
                    sendGetBack(mGasPrice)
                } else if (action == ACTION_VOTE) {
                    sendVote(mGasPrice)
                }
            }
        })
    }

    private fun sendVote(mGasPrice: BigInteger) {
        // Read again only for the asset-change record handed to SendVoteSubscriber; the call data
        // was fixed in vote().
        val nnAmount = et_nn_amount.text.toString().trim()
        // Value is 0: only the nestNodeVote call data goes to MappingAddress, with no ether
        // attached.
        IBContractUtil.sendTransaction(
                TransferUtil.getWeb3j(),
                mCredentials,
                mGasPrice,
                mGasLimit,
                Constants.MappingAddress,
                BigInteger("0"),
                encodedFunction
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SendVoteSubscriber(this, nnAmount, this, true))

    }

    private fun sendGetBack(mGasPrice: BigInteger) {
        // Sends the turnOutNestNode data to the vote contract with zero value.
        IBContractUtil.sendTransaction(
                TransferUtil.getWeb3j(),
                mCredentials,
                mGasPrice,
                mGasLimit,
                contractAddress,
                BigInteger("0"),
                encodedFunction
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HLSubscriber<String>(this@NNVoteActivity, true) {
                    override fun success(data: String?) {
                        // Only a non-null hash is recorded and leads to the detail page.
                        if (data != null) {
                            mTxHash = data
                            val assetChangeList = AssetChangeList()
                            // The record uses myNNVote as the amount returned, read when the vote
                            // data loaded.
                            assetChangeList.assetChangeBeans.add(AssetChangeBean("取回NN", myNNVote, Constants.NN_ADDRESS, 0, "NN"))
                            val json = Singleton.gson().toJson(assetChangeList)
                            // Recorded against the vote contract address with the take-back
                            // status.
                            paddingTransaction(ContractStatus.MESSAGE_STSTUS_BACK_NN, contractAddress, json)
                        }
                    }

                    override fun failure(error: HLError?) {
                    }
                })

    }

    private fun sendApprove(mGasPrice: BigInteger) {
        // Signs and sends the prepared approve data to the NN token with the chosen gas price and
        // estimated limit.
        IBContractUtil.ERC20Approve(
                this@NNVoteActivity,
                TransferUtil.getWeb3j(),
                mCredentials,
                Constants.NN_ADDRESS,
                mGasPrice,
                mGasLimit,
                encodedFunction
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HLSubscriber<String>(this@NNVoteActivity, true) {
                    override fun success(data: String) {
                        mTxHash = data
                        // isApprove still holds its value from before this transaction, since only
                        // initData sets it, so the label describes the action just sent: approve
                        // when it was false, cancel when true.
                        val approveResId = if (!isApprove) {
                            R.string.approve
                        } else {
                            R.string.approve_cancel
                        }
                        val approveInfo = getString(approveResId)
                        val assetChangeList = AssetChangeList()
                        assetChangeList.assetChangeBeans.add(AssetChangeBean(
                                approveInfo,
                                approveInfo + " NN",
                                Constants.NN_ADDRESS,
                                0,
                                "NN"
                        ))
                        val json = Singleton.gson().toJson(assetChangeList)
                        // Same choice as the label: the approve status when granting, the cancel
                        // status when revoking.
                        val status = if (!isApprove) ContractStatus.MESSAGE_STSTUS_APPROVE else ContractStatus.MESSAGE_STSTUS_APPROVE_CANCEL
                        paddingTransaction(status, Constants.MappingAddress, json)
                    }

                    override fun failure(error: HLError) {
                    }
                })
    }


    /**
     * Supplement and store transactions, state updates, and page jumps
     *
     * @param txStatusValue   交易状态
     * @param contractAddress 合约地址
     */
    fun paddingTransaction(txStatusValue: Int, contractAddress: String, assetChangeListJson: String) {
        // The id -1 and the fixed 1 and 4 are passed to saveMessageAndPush unchanged for every
        // action on this page.
        val id: Long = -1
        saveMessageAndPush(id, mTxHash, 1, txStatusValue, 4, contractAddress, assetChangeListJson)
        // The detail page gets the same hash, JSON, address and status that were saved, plus
        // navigateType 2.
        val intent = Intent(this, TxRecordDetailActivity::class.java)
        intent.putExtra("txHash", mTxHash)
        intent.putExtra("navigateType", 2)
        intent.putExtra("assetChangeListJson", assetChangeListJson)
        intent.putExtra("contractAddress", contractAddress)
        intent.putExtra("msgStatus", txStatusValue)
        startActivity(intent)
    }

    fun setNormalRules() {
        // Normal rules: a NEST vote over 51% can be triggered after the cycle ends, and votable
        // NEST is the amount currently deposited.
        tv_title.text = "投票规则"
        tv_rules1.text = """1. 投票由 NEST Node 守护者节点发起，发起投票合约需至少质押 10 个 NN Token

2. 投票分为两个阶段，「节点投票」和「社区投票」"""
        tv_rules2.text = "节点投票阶段，NN Token 持有人可以通过质押 NN 进行投票，投票周期为 1 天"
        tv_rules3.text = """> 在投票周期内，当投票数大于等于 100 NN 时，可触发进入到社区投票阶段
> 当投票数小于 100 NN 时，投票周期结束后可取回 NN"""
        tv_rules4.text = "社区投票阶段，NEST 持有人可以使用存入系统收益合约的 NEST 数量来进行投票，投票周期为 7 天"
        tv_rules5.text = """> 若 NEST 投票数超过 51%，在周期结束后可触发执行
> 可投票数量来自于当前存入系统收益 NEST 数量
> 锁定在合约内的 NN 在周期结束后可取回"""
        tv_rules6.text = """3. 投票质押期间，NN 的 NEST 收益将在投票结束后销毁，转入 0x000000...00000001 地址

4. 通过投票的合约可以对 NEST Protocol 关键参数、关联合约进行修改，是一个需要非常谨慎的举动，在发布治理投票前，请确认你的治理合约已经部署并且代码公开"""

    }

    fun setEmergencyRules() {
        // Differs from the normal rules in the title and rules5: a NEST vote over 51% triggers at
        // once, and votable NEST comes from the period n-1 snapshot.
        tv_title.text = "紧急投票规则"
        tv_rules1.text = """1. 紧急投票由 NEST Node 守护者节点发起，发起紧急投票合约需至少质押 10 个 NN Token

2. 紧急投票分为两个阶段，「节点投票」和「社区投票」"""
        tv_rules2.text = "节点投票阶段，NN Token 持有人可以通过质押 NN 进行投票，投票周期为 1 天"
        tv_rules3.text = """> 在投票周期内，当投票数大于等于 100 NN 时，可触发进入到社区投票阶段
> 当投票数小于 100 NN 时，投票周期结束后可取回 NN"""
        tv_rules4.text = "社区投票阶段，NEST 持有人可以使用存入系统收益合约的 NEST 数量来进行投票，投票周期为 7 天"
        tv_rules5.text = """> 若 NEST 投票数超过 51%，可立刻触发执行
> 可投票数量来自于 n-1 期系统收益分配时合约持仓快照（ n = 当前最新一期系统收益分配 ）
> 锁定在合约内的 NN 在周期结束后可取回"""
        // Only the emergency rules colour rules5 with c12; setNormalRules leaves its colour
        // unchanged.
        tv_rules5.setTextColor(resources.getColor(R.color.c12))
        tv_rules6.text = """3. 投票质押期间，NN 的 NEST 收益将在投票结束后销毁，转入 0x000000...00000001 地址

4. 通过投票的合约可以对 NEST Protocol 关键参数、关联合约进行修改，是一个需要非常谨慎的举动，在发布治理投票前，请确认你的治理合约已经部署并且代码公开"""
    }

    /**
     * 节点投票数据加载回调，按投票状态刷新页面
     */
    class InitDataSubscriber(val activity: NNVoteActivity, context: Context?, showLoading: Boolean) : HLSubscriber<VoteContractBean>(context, showLoading) {
        override fun success(result: VoteContractBean) {
            // Stored on the activity so GetBackSubscriber can show it as the take-back amount.
            activity.myNNVote = result.myNNVote
            activity.findViewById<TextView>(R.id.tv_address).text = CommomUtil.splitWalletAddress(activity.implementAddress)
            activity.findViewById<TextView>(R.id.tv_nn_balance).text = "NN Token 余额：${activity.nnBalance}"
            // Progress toward the 100 NN node-vote threshold named in the rules, for example
            // "40/100".
            activity.findViewById<TextView>(R.id.tv_vote_nn).text = "${result.currentNNamount}/100"
            activity.findViewById<TextView>(R.id.tv_nn_amount).text = "${result.myNNVote} NN"
            // Node votes stay open for 900 seconds after createTime, as VoteListAdapter counts them.
            val endTime = result.createTime.toLong() + 900
            activity.findViewById<TextView>(R.id.tv_time).text = DateUtils.timedate(endTime.toString())
            // Compares seconds with seconds. Example: createTime 1000 gives endTime 1900; at 1901
            // s the vote has ended.
            val isEnd = System.currentTimeMillis() / 1000 > endTime
            if (result.isStateOfEmergency) activity.setEmergencyRules() else activity.setNormalRules()

            // Shows authorized or unauthorized from isApprove as read in initData.
            activity.findViewById<TextView>(R.id.tv_approve_state).text = if (activity.isApprove) "已授权" else "未授权"
            val switch = activity.findViewById<Switch>(R.id.switch_button)
            switch.isEnabled = true
            switch.isChecked = activity.isApprove
            // Each tap on the switch starts the approve or revoke flow, chosen by isApprove.
            activity.setOnMultiClickListener(switch, object : OnMultiClickListener() {
                override fun onMultiClick(v: View?) {
                    // Undoes the switch's own toggle; approve() makes the change.
                    switch.isChecked = activity.isApprove
                    activity.approve()
                }
            })

            val etNNAmount = activity.findViewById<EditText>(R.id.et_nn_amount)
            val btnVote = activity.findViewById<Button>(R.id.btn_vote)
            // The vote label when approved, otherwise the approve label, so a single button serves
            // both steps.
            btnVote.text = if (activity.isApprove) "投票" else "授权"
            // Until approved the button stays on for the approve step; the amount is checked only after.
            if (isEnd) btnVote.isEnabled = false else if (activity.isApprove) activity.checkButtonState(etNNAmount.text) else btnVote.isEnabled = true
            // The watcher only rechecks the amount while the vote is open and approved; otherwise
            // the state set above stays.
            etNNAmount.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (!isEnd && activity.isApprove) activity.checkButtonState(s)
                }
            })
            // The click follows isApprove as it was when the page loaded, calling vote when
            // approved and approve otherwise.
            activity.setOnMultiClickListener(btnVote, object : OnMultiClickListener() {
                override fun onMultiClick(v: View?) {
                    if (activity.isApprove) activity.vote() else activity.approve()
                }
            })

            // NN staked in the vote can be taken back once the node vote has ended.
            val tvGetBack = activity.findViewById<TextView>(R.id.tv_get_back)
            // Enabled only once the vote has ended and this wallet has NN staked; for example
            // myNNVote "0" keeps it disabled.
            tvGetBack.isEnabled = isEnd && result.myNNVote != "0"
            activity.setOnMultiClickListener(tvGetBack, object : OnMultiClickListener() {
                override fun onMultiClick(v: View?) {
                    activity.getBack()
                }
            })
        }

        override fun failure(error: HLError?) {
            // Any failure in the four-call chain shows a network error toast, and the controls
            // stay unwired.
            ToastUtils.showShort(activity.getString(R.string.net_error))
        }
    }

    /**
     * 投票前的回调，弹出投票交易确认框
     */
    class VoteSubscriber(val activity: NNVoteActivity, context: Context?, showLoading: Boolean) : HLSubscriber<Int>(context, showLoading) {
        override fun success(data: Int?) {
            // Estimation succeeded, so the dialog gets the estimated gas limit.
            showDialog()
        }

        override fun failure(error: HLError?) {
            // The dialog is built without a stale gas limit.
            activity.mGasLimit = null
            showDialog()
        }

        private fun showDialog() {
            // Kept on the activity so invokePasswordInput can cancel it once the password is
            // accepted.
            activity.dialog = TransactionDialogBuilder()
                    .from(activity)
                    .gasLimit(activity.mGasLimit)
                    .showAvailable(false)
                    .contractAddress(Constants.MappingAddress)
                    .transferType("投票")
                    .showTurnOut(false)
                    .transferAmount("${activity.findViewById<EditText>(R.id.et_nn_amount).text.toString().trim()} NN")
                    .setClickListener { gasPrice -> activity.invokePasswordInput(activity.ACTION_VOTE, gasPrice) }
                    .builder()
            activity.dialog.show()
        }
    }

    /**
     * 授权前的回调，按isApprove弹出授权或取消授权确认框
     */
    class ApproveSubscriber(val activity: NNVoteActivity, context: Context?, showLoading: Boolean) : HLSubscriber<Int>(context, showLoading) {
        override fun success(data: Int?) {
            showDialog()
        }

        override fun failure(error: HLError?) {
            // The failed estimate is cleared to null, as in VoteSubscriber.
            activity.mGasLimit = null
            showDialog()
        }

        private fun showDialog() {
            // The same isApprove test as approve() and sendApprove, so dialog, call data and
            // record agree.
            val method = if (!activity.isApprove) activity.getString(R.string.approve) else activity.getString(R.string.approve_cancel)
            activity.dialog = TransactionDialogBuilder()
                    .from(activity)
                    .gasLimit(activity.mGasLimit)
                    .showAvailable(false)
                    .contractAddress(Constants.MappingAddress)
                    .transferType(method)
                    .showTurnOut(false)
                    .transferAmount("$method NN")
                    .setClickListener { gasPrice -> activity.invokePasswordInput(activity.ACTION_APPROVE, gasPrice) }
                    .builder()
            activity.dialog.show()
        }
    }

    /**
     * 取回前的回调，弹出取回NN确认框
     */
    class GetBackSubscriber(val activity: NNVoteActivity, context: Context?, showLoading: Boolean) : HLSubscriber<Int>(context, showLoading) {
        override fun success(data: Int?) {
            showDialog()
        }

        override fun failure(error: HLError?) {
            // Fall back to a fixed gas limit when estimation fails
            activity.mGasLimit = BigInteger("500000")
            showDialog()
        }

        private fun showDialog() {
            // Unlike the other dialogs it shows the transfer amount, which is the staked NN being
            // returned.
            activity.dialog = TransactionDialogBuilder()
                    .from(activity)
                    .gasLimit(activity.mGasLimit)
                    .showAvailable(false)
                    .contractAddress(activity.contractAddress)
                    .transferType("取回")
                    .transferAmount("${activity.myNNVote} NN")
                    .showTurnOut(false)
                    .showTransferAmount(true)
                    .setClickListener { gasPrice -> activity.invokePasswordInput(activity.ACTION_GET_BACK, gasPrice) }
                    .builder()
            activity.dialog.show()
        }
    }

    /**
     * 投票交易发出后的回调，记录交易并跳转到交易详情
     */
    class SendVoteSubscriber(val activity: NNVoteActivity, private val nnAmount: String, context: Context?, showLoading: Boolean) : HLSubscriber<String>(context, showLoading) {
        override fun success(data: String) {
            // Sets the hash before paddingTransaction reads it.
            activity.mTxHash = data
            val assetChangeList = AssetChangeList()
            // The record uses the amount typed at send time, with the vote label and the NN token.
            assetChangeList.assetChangeBeans.add(AssetChangeBean("投票", "$nnAmount NN", Constants.NN_ADDRESS, 0, "NN"))
            val json = Singleton.gson().toJson(assetChangeList)
            // Recorded against MappingAddress, the target of the vote call.
            activity.paddingTransaction(ContractStatus.MESSAGE_STSTUS_VOTE, Constants.MappingAddress, json)
        }

        override fun failure(error: HLError?) {
        }
    }
}
