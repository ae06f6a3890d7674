/*
 * Lets the current wallet start a governance vote. It first reads the wallet's allowance toward
 * Constants.MappingAddress on the token at Constants.NN_ADDRESS, and the wallet's balance of that
 * token. It then runs either an approve/revoke call or a createVote call. Both actions take the
 * same path: encode the call, estimate gas on an IO thread, show a transaction dialog where the
 * gas price is chosen, ask for the wallet password, send, then record the pending transaction and
 * open its detail screen. The steps hand data to each other through the fields encodedFunction,
 * mGasLimit, mCredentials and mTxHash, so each send must come after its own encode-and-estimate
 * step. isEmergency only changes the titles, the rule text and the card margin.
 */
package com.vallatia.supernest.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout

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
import com.vallatia.supernest.utils.Singleton
import com.vallatia.supernest.utils.ToastUtils
import com.vallatia.supernest.utils.TransactionDialogBuilder
import com.vallatia.supernest.utils.TransferUtil

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal
import java.math.BigInteger

import kotlinx.android.synthetic.main.activity_initiate_vote.*

import org.web3j.abi.FunctionEncoder
import org.web3j.abi.datatypes.Address
import org.web3j.abi.datatypes.Function
import org.web3j.abi.datatypes.generated.Uint256
import org.web3j.crypto.CipherException
import org.web3j.crypto.Credentials
import org.web3j.crypto.WalletUtils
import org.web3j.protocol.core.methods.request.Transaction

/**
 * All network work runs on Schedulers.io() and all view updates on the main thread; the send
 * methods read fields that the preceding estimate step and password step wrote.
 */
class InitiateVoteActivity : BaseActivity() {
    /**
     * Action codes that invokePasswordInput receives and uses to pick sendCreateVote or
     * sendApprove once the password is accepted.
     */
    internal val ACTION_CREATE_VOTE = 1
    internal val ACTION_APPROVE = 0
    /**
     * The gas-price dialog from the latest createVote or approve call; it is cancelled only after
     * the password decrypts.
     */
    internal lateinit var dialog: TransactionDialogBuilder.TransactionDialog
    private lateinit var inputWalletPswDialog: InputWalletPswDialog
    /**
     * Set from the send result before paddingTransaction reads it; reading it before the first
     * successful send would throw, because it is lateinit.
     */
    internal lateinit var mTxHash: String
    /**
     * Filled by the gas estimate, or by a fallback on failure, and passed unchanged to the later
     * send.
     */
    internal var mGasLimit: BigInteger? = null
    private var isEmergency = false
    private lateinit var currentWallet: HLWallet
    /**
     * Computed once in initData; it decides whether the main button creates a vote or approves,
     * and whether approve grants or revokes.
     */
    internal var isApproved = false
    /**
     * ABI-encoded call data built by createVote or approve and reused as the payload of the
     * matching send, so the signed data is exactly what was estimated.
     */
    private lateinit var encodedFunction: String
    /**
     * Set only when the password decrypts the wallet file; the send methods sign with it.
     */
    private lateinit var mCredentials: Credentials

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_initiate_vote)
        // Defaults to false when the extra is missing, which selects the ordinary vote texts.
        isEmergency = intent.getBooleanExtra("isEmergency", false)
        // Must be set before initData, whose allowance and balance queries use this wallet's
        // address.
        currentWallet = HLWalletManager.shared().getCurrentWallet(this)
        initToolbar()
        initView()
        initData()
    }

    private fun initToolbar() {
        toolbar.setNavigationOnClickListener { _ ->
            finish()
        }
        // The title text is fixed here and depends only on the extra read in onCreate.
        toolbar_title.text = if (isEmergency) "发起紧急投票" else "发起普通投票"
    }

    private fun initView() {
        tv_title.text = if (isEmergency) "紧急投票规则" else "投票规则"
        // The emergency variant adds a 10 dp top margin to the card and shows its own rule texts.
        // The ordinary branch keeps the layout margin.
        if (isEmergency) {
            val params = ll_card.layoutParams as FrameLayout.LayoutParams
            params.topMargin = CommomUtil.dip2px(this, 10f)
            tv_rules1.text = "1. 紧急投票由 NEST Node 守护者节点发起，发起紧急投票合约需至少质押 10 个 NN Token\n\n2. 紧急投票分为两个阶段，「节点投票」和「社区投票」"
            tv_rules2.text = "节点投票阶段，NN Token 持有人可以通过质押 NN 进行投票，投票周期为 1 天"
            tv_rules3.text = "> 在投票周期内，当投票数大于等于 100 NN 时，可触发进入到社区投票阶段\n> 当投票数小于 100 NN 时，投票周期结束后可取回 NN"
            tv_rules4.text = "社区投票阶段，NEST 持有人可以使用存入系统收益合约的 NEST 数量来进行投票，投票周期为 7 天"
            tv_rules5.text = "> 若 NEST 投票数超过 51%，可立刻触发执行\n> 可投票数量来自于 n-1 期系统收益分配时合约持仓快照（ n = 当前最新一期系统收益分配 ）\n> 锁定在合约内的 NN 在周期结束后可取回"
            tv_rules5.setTextColor(resources.getColor(R.color.c12))
            tv_rules6.text = "3. 投票质押期间，NN 的 NEST 收益将在投票结束后销毁，转入 0x000000...00000001 地址\n\n4. 通过投票的合约可以对 NEST Protocol 关键参数、关联合约进行修改，是一个需要非常谨慎的举动，在发布治理投票前，请确认你的治理合约已经部署并且代码公开"
        } else {
            tv_rules1.text = "1. 投票由 NEST Node 守护者节点发起，发起投票合约需至少质押 10 个 NN Token\n\n2. 投票分为两个阶段，「节点投票」和「社区投票」"
            tv_rules2.text = "节点投票阶段，NN Token 持有人可以通过质押 NN 进行投票，投票周期为 1 天"
            tv_rules3.text = "> 在投票周期内，当投票数大于等于 100 NN 时，可触发进入到社区投票阶段\n> 当投票数小于 100 NN 时，投票周期结束后可取回 NN"
            tv_rules4.text = "社区投票阶段，NEST 持有人可以使用存入系统收益合约的 NEST 数量来进行投票，投票周期为 7 天"
            tv_rules5.text = "> 若 NEST 投票数超过 51%，在周期结束后可触发执行\n> 可投票数量来自于当前存入系统收益 NEST 数量\n> 锁定在合约内的 NN 在周期结束后可取回"
            tv_rules6.text = "3. 投票质押期间，NN 的 NEST 收益将在投票结束后销毁，转入 0x000000...00000001 地址\n\n4. 通过投票的合约可以对 NEST Protocol 关键参数、关联合约进行修改，是一个需要非常谨慎的举动，在发布治理投票前，请确认你的治理合约已经部署并且代码公开"
        }
    }

    private fun initData() {
        // Chains two reads: the token allowance the wallet has given Constants.MappingAddress,
        // then the wallet's token balance. Only the balance string reaches success; the allowance
        // outcome is kept in isApproved as a side effect.
        IBContractUtil
            .ERC20Allowance(TransferUtil.getWeb3j(), Constants.NN_ADDRESS, currentWallet.address, Constants.MappingAddress)
            .flatMap { allowance: BigInteger ->
                isApproved = allowance >= BigInteger("100")
                IBContractUtil.getTokenBalance(TransferUtil.getWeb3j(), currentWallet.address, Constants.NN_ADDRESS)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HLSubscriber<String>(this, true) {
                // Input listeners are attached only after the balance is known, so every
                // checkButtonState call has a balance to compare against.
                override fun success(nnBalance: String) {
                    tv_nn_balance.text = "NN Token 余额：$nnBalance"
                    // Each keystroke in either field re-runs validation with the balance captured
                    // here; a balance change on chain is not picked up until the screen reloads.
                    et_address.addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                        }

                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                            checkButtonState(nnBalance)
                        }
                    })
                    et_amount.addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                        }

                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                            checkButtonState(nnBalance)
                        }
                    })
                    // The switch becomes usable only after loading succeeds; on failure it stays
                    // in its layout state.
                    switch_button.isEnabled = true
                    switch_button.isChecked = isApproved
                    // When not yet approved, the main button turns into an enabled approve button,
                    // because the contract can't take NN for a vote until the allowance exists.
                    if (!isApproved) {
                        btn_vote.background = resources.getDrawable(R.drawable.button_approve_2)
                        btn_vote.setTextColor(resources.getColor(R.color.c7))
                        btn_vote.text = "授权"
                        btn_vote.isEnabled = true
                    }
                    tv_approve_state.text = if (isApproved) "已授权" else "未授权"
                    // One button serves both steps: with an allowance it creates the vote,
                    // otherwise it starts approval.
                    btn_vote.setOnClickListener {
                        if (isApproved) {
                            createVote()
                        } else {
                            approve()
                        }
                    }
                    // Tapping the switch resets it to the real allowance state at once, so it only
                    // moves after a reload. The tap itself starts approve(), which grants or
                    // revokes depending on isApproved.
                    switch_button.setOnClickListener {
                        switch_button.isChecked = isApproved
                        approve()
                    }
                }

                // On failure no listeners or click handlers are attached, so the inputs and button
                // keep their layout defaults.
                override fun failure(error: HLError?) {
                    ToastUtils.showShort(getString(R.string.net_error))
                }
            })
    }

    internal fun createVote() {
        // Both values are read when the dialog is requested; checkButtonState has already limited
        // them to a 0x-prefixed address and a whole number of at least 10.
        val address = et_address.text.toString().trim()
        val nnAmount = et_amount.text.toString().trim()
        Flowable.just(1)
            .flatMap {
                // The amount is encoded as the whole number typed, with no scaling by token
                // decimals. For example, input "12" becomes Uint256(12).
                val function = Function(
                    "createVote",
                    listOf(
                        Address(address),
                        Uint256(BigInteger(nnAmount))
                    ),
                    emptyList()
                )
                encodedFunction = FunctionEncoder.encode(function)
                // Nonce, gas price and gas limit are left null because this transaction is only
                // used for estimation; it is sent from the wallet to Constants.MappingAddress.
                val transaction = Transaction.createFunctionCallTransaction(
                    currentWallet.address,
                    null,
                    null,
                    null,
                    Constants.MappingAddress,
                    encodedFunction
                )
                // A blocking RPC call; if it throws, the error goes to failure below, which still
                // opens the dialog.
                val ethEstimateGas = TransferUtil.getWeb3j().ethEstimateGas(transaction).send()
                mGasLimit = ethEstimateGas.amountUsed
                Flowable.just(1)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HLSubscriber<Int>(this, true) {
                override fun success(data: Int?) {
                    // Opens the gas-price dialog; the chosen price is forwarded with
                    // ACTION_CREATE_VOTE so the password step knows which send to run.
                    dialog = TransactionDialogBuilder().from(this@InitiateVoteActivity)
                        .gasLimit(mGasLimit)
                        .showAvailable(false)
                        .contractAddress(Constants.MappingAddress)
                        .transferType("发起投票")
                        .showTurnOut(false)
                        .transferAmount("$nnAmount NN")
                        .setClickListener(object : TransactionDialogBuilder.OnClickListener {
                            override fun onClick(mGasPrice: BigInteger) {
                                invokePasswordInput(ACTION_CREATE_VOTE, mGasPrice)
                            }
                        })
                        .builder()
                    dialog.show()
                }

                override fun failure(error: HLError?) {
                    // When estimation fails, a fixed limit of 2000000 is used instead, so the user
                    // can still submit the vote.
                    mGasLimit = BigInteger("2000000")
                    dialog = TransactionDialogBuilder().from(this@InitiateVoteActivity)
                        .gasLimit(mGasLimit)
                        .showAvailable(false)
                        .contractAddress(Constants.MappingAddress)
                        .transferType("发起投票")
                        .showTurnOut(false)
                        .transferAmount("$nnAmount NN")
                        .setClickListener(object : TransactionDialogBuilder.OnClickListener {
                            override fun onClick(mGasPrice: BigInteger) {
                                invokePasswordInput(ACTION_CREATE_VOTE, mGasPrice)
                            }
                        })
                        .builder()
                    dialog.show()
                }
            })
    }

    internal fun approve() {
        Flowable.just(1)
            .flatMap {
                // A large allowance grants the approval, zero revokes it
                val amount = if (!isApproved) {
                    BigInteger("100000000000000000000000000000000000000")
                } else {
                    BigInteger("0")
                }
                // Calls approve(spender, amount) on the token: the spender is
                // Constants.MappingAddress, and the call is sent to Constants.NN_ADDRESS.
                val function = Function(
                    "approve",
                    listOf(
                        Address(Constants.MappingAddress),
                        Uint256(amount)
                    ),
                    emptyList()
                )
                encodedFunction = FunctionEncoder.encode(function)
                val transaction = Transaction.createFunctionCallTransaction(
                    currentWallet.address,
                    null,
                    null,
                    null,
                    Constants.NN_ADDRESS,
                    encodedFunction
                )
                val ethEstimateGas = TransferUtil.getWeb3j().ethEstimateGas(transaction).send()
                mGasLimit = ethEstimateGas.amountUsed
                Flowable.just(1)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HLSubscriber<Int>(this, true) {
                override fun success(data: Int?) {
                    // The label switches between the approve and cancel-approval strings according
                    // to isApproved, matching the amount chosen above.
                    dialog = TransactionDialogBuilder().from(this@InitiateVoteActivity)
                        .gasLimit(mGasLimit)
                        .showAvailable(false)
                        .contractAddress(Constants.MappingAddress)
                        .transferType(if (!isApproved) getString(R.string.approve) else getString(R.string.approve_cancel))
                        .showTurnOut(false)
                        .transferAmount("${if (!isApproved) getString(R.string.approve) else getString(R.string.approve_cancel)} NN")
                        .setClickListener(object : TransactionDialogBuilder.OnClickListener {
                            override fun onClick(mGasPrice: BigInteger) {
                                invokePasswordInput(ACTION_APPROVE, mGasPrice)
                            }
                        })
                        .builder()
                    dialog.show()
                }

                override fun failure(error: HLError?) {
                    // Unlike createVote, a failed approve estimate passes a null limit to the
                    // dialog and later to sendApprove.
                    mGasLimit = null
                    dialog = TransactionDialogBuilder().from(this@InitiateVoteActivity)
                        .gasLimit(mGasLimit)
                        .showAvailable(false)
                        .contractAddress(Constants.MappingAddress)
                        .transferType(if (!isApproved) getString(R.string.approve) else getString(R.string.approve_cancel))
                        .showTurnOut(false)
                        .transferAmount("${if (!isApproved) getString(R.string.approve) else getString(R.string.approve_cancel)} NN")
                        .setClickListener(object : TransactionDialogBuilder.OnClickListener {
                            override fun onClick(mGasPrice: BigInteger) {
                                invokePasswordInput(ACTION_APPROVE, mGasPrice)
                            }
                        })
                        .builder()
                    dialog.show()
                }
            })
    }

    internal fun invokePasswordInput(action: Int, mGasPrice: BigInteger) {
        // The secure keyboard starts in number mode and is attached to the password dialog's
        // content view.
        val keyboardConfigure = SecurityConfigure().setDefaultKeyboardType(KeyboardType.NUMBER)
        val centerDialog = CenterDialog(R.layout.dlg_input_wallet_pwd, this)
        SecurityKeyboard(this, centerDialog.getContentView(), keyboardConfigure)
        inputWalletPswDialog =
            InputWalletPswDialog(centerDialog, object : InputWalletPswDialog.BtnListener {
                override fun sure() {
                    val walletPsd = inputWalletPswDialog.getWalletPsd()
                    // A wrong password makes decryption throw CipherException; only that exception
                    // is caught here.
                    try {
                        mCredentials =
                                Credentials.create(LWallet.decrypt(walletPsd, currentWallet.walletFile))
                    } catch (e: CipherException) {
                        // Returning leaves both the password dialog and the gas dialog open, so
                        // the user can try again.
                        ToastUtils.showShort(getString(R.string.current_psd_error))
                        return
                    }
                    // Both dialogs close only after a successful decrypt, and before the send
                    // starts.
                    dialog.cancel()
                    centerDialog.dismiss()
                    // Any action code other than the two constants closes the dialogs without
                    // sending.
                    if (action == ACTION_APPROVE) {
                        sendApprove(mGasPrice)
                    } else if (action == ACTION_CREATE_VOTE) {
                        sendCreateVote(mGasPrice)
                    }
                }
            })
    }

    private fun sendCreateVote(mGasPrice: BigInteger) {
        // The amount is read again from the field for the record; it goes into the asset-change
        // entry, not into the transaction.
        val nnAmount = et_amount.text.toString().trim()
        // No native value is attached (zero); the vote amount travels inside encodedFunction, and
        // the gas limit is the one from createVote.
        IBContractUtil.sendTransaction(
            TransferUtil.getWeb3j(),
            mCredentials,
            mGasPrice,
            mGasLimit,
            Constants.MappingAddress,
            BigInteger("0"),
            encodedFunction
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HLSubscriber<String>(this, true) {
                override fun success(data: String?) {
                    // Nothing is recorded unless a transaction hash comes back.
                    if (data != null) {
                        // mTxHash has to be set before paddingTransaction, which stores it and
                        // passes it to the detail screen.
                        mTxHash = data
                        val assetChangeList = AssetChangeList()
                        val assetChangeBean = AssetChangeBean(
                            "发起投票",
                            nnAmount,
                            Constants.NN_ADDRESS,
                            0,
                            "NN"
                        )
                        assetChangeList.assetChangeBeans.add(assetChangeBean)
                        val json = Singleton.gson().toJson(assetChangeList)
                        paddingTransaction(
                            ContractStatus.MESSAGE_STSTUS_CREATE_VOTE,
                            Constants.MappingAddress,
                            json
                        )
                    }
                }

                // On failure nothing is recorded and the screen stays as it is.
                override fun failure(error: HLError?) {
                }
            })
    }

    private fun sendApprove(mGasPrice: BigInteger) {
        IBContractUtil.ERC20Approve(
            this,
            TransferUtil.getWeb3j(),
            mCredentials,
            Constants.NN_ADDRESS,
            mGasPrice,
            mGasLimit,
            encodedFunction
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HLSubscriber<String>(this, true) {
                // isApproved is not changed here, so the screen shows the old state until it loads
                // again.
                override fun success(data: String) {
                    mTxHash = data
                    // The grant or revoke label is chosen from the state before this transaction.
                    val approveInfo = if (!isApproved) getString(R.string.approve) else getString(R.string.approve_cancel)
                    val assetChangeList = AssetChangeList()
                    val assetChangeBean = AssetChangeBean(
                        approveInfo,
                        "$approveInfo NN",
                        Constants.NN_ADDRESS,
                        0,
                        "NN"
                    )
                    assetChangeList.assetChangeBeans.add(assetChangeBean)
                    val json = Singleton.gson().toJson(assetChangeList)
                    // Grants are saved as MESSAGE_STSTUS_APPROVE and revokes as
                    // MESSAGE_STSTUS_APPROVE_CANCEL, judged by the state before sending.
                    val msgStatus =
                        if (!isApproved) ContractStatus.MESSAGE_STSTUS_APPROVE else ContractStatus.MESSAGE_STSTUS_APPROVE_CANCEL
                    paddingTransaction(msgStatus, Constants.MappingAddress, json)
                }

                override fun failure(error: HLError) {
                }
            })
    }

    /**
     * Validates both inputs, colours the hint texts and sets the button's enabled state. When
     * isApproved is false the button always stays enabled, because it then acts as the approve
     * button.
     */
    internal fun checkButtonState(nnBalance: String) {
        val address = et_address.text.toString().trim()
        val nnAmount = et_amount.text.toString().trim()
        var btnState = true
        // The wallet itself must hold at least 10; this is checked apart from the typed amount.
        val validBalance = BigDecimal(nnBalance) >= BigDecimal("10")
        // Emptiness is checked first so BigDecimal never parses an empty string. The address must
        // be 0x/0X and 40 hex digits, the amount whole NN between 10 and the balance, inclusive:
        // createVote() can encode nothing else.
        if (!(
            address.isNotEmpty()
            && nnAmount.isNotEmpty()
            && (address.startsWith("0x") || address.startsWith("0X"))
            && WalletUtils.isValidAddress(address)
            && nnAmount.toBigIntegerOrNull() != null
            && BigDecimal(nnAmount) >= BigDecimal("10")
            && BigDecimal(nnAmount) <= BigDecimal(nnBalance)
            )
        ) {
            // Only one hint is highlighted per call. With a balance of 25, input "5" colours and
            // shakes the amount tip, input "30" colours the balance line, and input "10.5" (not a
            // whole number) just resets both colours.
            btnState = false
            // Checking emptiness first keeps BigDecimal from parsing an empty field.
            if (nnAmount.isNotEmpty() && BigDecimal(nnAmount) < BigDecimal("10")) {
                tv_amount_tips.setTextColor(resources.getColor(R.color.c12))
                startShake(tv_amount_tips)
            } else if (nnAmount.isNotEmpty() && BigDecimal(nnAmount) > BigDecimal(nnBalance)) {
                tv_nn_balance.setTextColor(resources.getColor(R.color.c12))
            } else {
                tv_amount_tips.setTextColor(resources.getColor(R.color.c6))
                tv_nn_balance.setTextColor(resources.getColor(R.color.c6))
            }
        } else {
            tv_amount_tips.setTextColor(resources.getColor(R.color.c6))
            tv_nn_balance.setTextColor(resources.getColor(R.color.c6))
        }
        // Disabled only when approved and either an input or the balance fails. For example, with
        // approval, amount 12 and balance 25 the button is enabled, while amount 30 disables it.
        btn_vote.isEnabled = !(isApproved && (!btnState || !validBalance))
    }

    /**
     * Nudges the view 5 px left. With repeatCount 3 and REVERSE it makes four 100 ms passes, about
     * 400 ms, and ends back at its starting position.
     */
    private fun startShake(view: View?) {
        val animation = TranslateAnimation(0f, -5f, 0f, 0f)
        animation.interpolator = OvershootInterpolator()
        animation.duration = 100
        animation.repeatCount = 3
        animation.repeatMode = Animation.REVERSE
        view?.startAnimation(animation)
    }

    fun paddingTransaction(
        txStatusValue: Int,
        contractAddress: String,
        assetChangeListJson: String
    ) {
        // -1 is passed as the message id for this newly submitted transaction.
        val messageId = -1L
        // Stores the pending transaction with its hash, status, contract address and asset-change
        // JSON before leaving the screen. The values 0x01 and 0x04 are passed through as given.
        saveMessageAndPush(
            messageId,
            mTxHash,
            0x01,
            txStatusValue,
            0x04,
            contractAddress,
            assetChangeListJson
        )

        // The detail screen gets the same hash, status and JSON that were just saved, so it can
        // show the transaction without querying again.
        val intent = Intent(this, TxRecordDetailActivity::class.java)
            .putExtra("txHash", mTxHash)
            .putExtra("navigateType", 2)
            .putExtra("assetChangeListJson", assetChangeListJson)
            .putExtra("contractAddress", contractAddress)
            .putExtra("msgStatus", txStatusValue)
        startActivity(intent)
    }
}
