/*
 * Shows an emergency-governance screen for the contract at Constants.MappingAddress and drives its
 * transactions. It reads the wallet's saved NN, the emergency end time, the wallet's NN balance,
 * its allowance to the mapping contract and that contract's total NN. It then lets the user
 * approve, deposit, withdraw or switch the emergency state. Each write runs in two stages: a
 * prepare method encodes the call into encodedFunction and estimates mGasLimit on an IO thread,
 * then a send method submits that same data once a password dialog has decrypted the wallet into
 * mCredentials. Because those fields are shared, a prepare method must finish before its matching
 * send runs. A successful send stores mTxHash, saves a message and opens the transaction detail
 * screen.
 */
package com.vallatia.supernest.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation

import com.bumptech.glide.Glide
import com.gs.keyboard.KeyboardType
import com.gs.keyboard.SecurityConfigure
import com.gs.keyboard.SecurityKeyboard
import com.vallatia.supernest.R
import com.vallatia.supernest.base.BaseActivity
import com.vallatia.supernest.bean.AssetChangeBean
import com.vallatia.supernest.bean.AssetChangeList
import com.vallatia.supernest.constant.Constants
import com.vallatia.supernest.constant.ContractStatus
import com.vallatia.supernest.cumtom.AlertInfoDialog
import com.vallatia.supernest.cumtom.OnMultiClickListener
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

import java.math.BigInteger
import java.util.Arrays

import kotlinx.android.synthetic.main.activity_manager_state.*

import org.web3j.abi.FunctionEncoder
import org.web3j.abi.datatypes.Address
import org.web3j.abi.datatypes.Function
import org.web3j.abi.datatypes.Type
import org.web3j.abi.datatypes.generated.Uint256
import org.web3j.crypto.CipherException
import org.web3j.crypto.Credentials
import org.web3j.protocol.core.methods.request.Transaction

/**
 * Holds the on-chain readings and the in-flight transaction state for one screen; the action codes
 * below tie together tab selection, password-dialog dispatch and the send method.
 */
class ManagerStateActivity : BaseActivity() {
    /**
     * Action codes: passed to invokePasswordInput to pick the send method, and kept in
     * currentAction to pick the layout in switchTabs. switchTabs handles only ACTION_IN and
     * ACTION_OUT, so the other two codes just clear the input there.
     */
    val ACTION_IN = 0
    val ACTION_OUT = 1
    val ACTION_APPROVE = 2
    val ACTION_ACTIVE = 3

    /**
     * Filled one by one by the getData chain; reading any of these before that chain reaches its
     * step throws UninitializedPropertyAccessException.
     */
    lateinit var myNNSaved: String
    lateinit var nnBalance: String
    /**
     * A decimal string of epoch seconds, since countDown compares it with the current time divided
     * by 1000; toLong() there throws if the string is not a whole number.
     */
    private lateinit var emergencyEndTime: String
    lateinit var totalVote: String
    /**
     * True only when the allowance to Constants.MappingAddress is strictly above 10000; it also
     * decides whether approve() grants or revokes, and which status sendApprove records.
     */
    var isApproved: Boolean = false
    /**
     * True when the mapping contract's NN balance, parsed as an Int, is 1000 or more.
     */
    var outOfThousand: Boolean = false
    /**
     * Read from the starting intent and false when the extra is absent; sendActive uses it to
     * record the change as a recovery rather than an activation.
     */
    var isEmergency: Boolean = false

    var currentAction = ACTION_IN

    /**
     * Set in onCreate; its address is the sender in every gas estimate and its walletFile is what
     * the password decrypts for signing.
     */
    private lateinit var currentWallet: HLWallet
    /**
     * Cancelled in sure() once the password is accepted; the code here never assigns it, and
     * sure() throws UninitializedPropertyAccessException if it is still unset.
     */
    lateinit var dialog: TransactionDialogBuilder.TransactionDialog
    var countDownTimer: CountDownTimer? = null
    /**
     * Set only after the password decrypts the wallet file, and read by every send method.
     */
    private lateinit var mCredentials: Credentials
    /**
     * Gas estimate from the most recent prepare step, null until one completes; all four actions
     * share it, so a later prepare overwrites an earlier one.
     */
    var mGasLimit: BigInteger? = null
    /**
     * ABI-encoded call data from the most recent prepare step, reused unchanged by the send step
     * so the signed data matches what was estimated.
     */
    private lateinit var encodedFunction: String
    /**
     * Kept as a field so sure() can read the typed password from the dialog that contains it.
     */
    private lateinit var inputWalletPswDialog: InputWalletPswDialog
    /**
     * Hash returned by the last successful send; paddingTransaction reads it.
     */
    lateinit var mTxHash: String

    /**
     * currentWallet is set before getData runs, because getData reads currentWallet.address at
     * once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manager_state)
        initToolbar()
        isEmergency = intent.getBooleanExtra("isEmergency", false)
        currentWallet = HLWalletManager.shared().getCurrentWallet(this)

        initView()
        getData()
    }

    /**
     * Runs five contract reads in sequence on an IO thread, each flatMap storing one result before
     * it starts the next query; the final Flowable.just(1) only signals that every field is set.
     * If a read fails, the later steps do not run and their fields stay unset. Example: an
     * allowance of 10001 sets isApproved but 10000 does not; a total of "999" leaves outOfThousand
     * false, while "1000" sets it.
     */
    @SuppressLint("CheckResult")
    private fun getData() {
        IBContractUtil.checkEmergencyPerson(
            TransferUtil.getWeb3j(),
            currentWallet.address
        ).flatMap {
            myNNSaved = it
            IBContractUtil.getUrgentEndTime(TransferUtil.getWeb3j(), currentWallet.address)
        }.flatMap {
            emergencyEndTime = it
            IBContractUtil.getTokenBalance(
                TransferUtil.getWeb3j(),
                currentWallet.address,
                Constants.NN_ADDRESS
            )
        }.flatMap {
            nnBalance = it
            // Allowance over the NN token that the wallet has given to Constants.MappingAddress.
            IBContractUtil.ERC20Allowance(
                TransferUtil.getWeb3j(),
                Constants.NN_ADDRESS,
                currentWallet.address,
                Constants.MappingAddress
            )
        }.flatMap {
            isApproved = it > BigInteger("10000")
            // Same balance query as before, but with the mapping contract as the holder, giving
            // the total NN deposited there.
            IBContractUtil.getTokenBalance(
                TransferUtil.getWeb3j(),
                Constants.MappingAddress,
                Constants.NN_ADDRESS
            )
        }.flatMap {
            totalVote = it
            // parseInt throws NumberFormatException for a decimal value or one outside Int range;
            // inside flatMap this reaches the subscriber as an error.
            outOfThousand = Integer.parseInt(totalVote) >= 1000
            Flowable.just(1)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                GetDataSubscriber(
                    this, this, true
                )
            )
    }

    /**
     * Needs emergencyEndTime from getData. Example: an end of 1000100 and a current time of
     * 1000000 give 100 s, so the timer runs 100000 ms with a tick every 1000 ms. Zero or less
     * means the emergency period is over: the normal-mode panel is restyled and recover() arms the
     * switch back.
     */
    fun countDown() {
        //判断时间, 开始倒计时
        val currentTimeMillis = System.currentTimeMillis() / 1000
        val countDownSecond = emergencyEndTime.toLong() - currentTimeMillis

        //如果整个过期, 结束倒计时
        if (countDownSecond <= 0) {
            view_frame.background = resources.getDrawable(R.drawable.frame_green)
            tv_normal_mode.setTextColor(resources.getColor(R.color.c13))
            tv_normal_state.setTextColor(resources.getColor(R.color.c13))
            iv_gear.setImageResource(R.drawable.ic_gear_green)
            tv_normal_state.text = "可恢复"
            tv_urgent_state.text = "运行中"
            recover()
            return
        }
        //开始倒计时
        countDownTimer = ManagerStateCountDownTimer(this, countDownSecond, countDownSecond * 1000, 1000)
        countDownTimer?.start()
    }


    /**
     * Makes a click on rl_normal start activeUrgent; one contract call serves both activation and
     * recovery, and sendActive tells them apart by isEmergency.
     */
    fun recover() {
        setOnMultiClickListener(rl_normal, object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                //切换模式
                activeUrgent()
            }
        })
    }


    /**
     * Prepare step for changing the emergency state: encodes changeStateOfEmergency with no
     * arguments and estimates its gas. The nulls leave nonce, gas price and gas limit unset in the
     * estimate request. The result goes to ActiveUrgentSubscriber, and sendActive later submits
     * the same encodedFunction.
     */
    @SuppressLint("CheckResult")
    fun activeUrgent() {
        Flowable.just(1)
            .flatMap {
                //交易预处理
                //生成参数, 计算gasLimit
                val function = Function(
                    "changeStateOfEmergency",
                    Arrays.asList(),
                    Arrays.asList()
                )
                encodedFunction = FunctionEncoder.encode(function)
                val transaction = Transaction.createFunctionCallTransaction(
                    currentWallet.address,
                    null,
                    null,
                    null,
                    Constants.MappingAddress,
                    encodedFunction
                )
                // send() blocks the calling thread, and subscribeOn keeps that thread off the main
                // one.
                val estimateGas = TransferUtil.getWeb3j().ethEstimateGas(transaction).send()
                //计算损耗的gas
                mGasLimit = estimateGas.amountUsed
                Flowable.just(1)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ActiveUrgentSubscriber(this, this, true))
    }

    /**
     * Prepare step for withdrawing: encodes turnOutNestNodeForStateOfEmergency with no amount
     * argument; sendTakeOut later records myNNSaved as the amount taken out.
     */
    @SuppressLint("CheckResult")
    fun takeOut() {
        //交易预处理
        Flowable.just(1)
            .flatMap {
                //取出
                //生成参数, 计算gasLimit
                val function = Function(
                    "turnOutNestNodeForStateOfEmergency",
                    Arrays.asList(),
                    Arrays.asList()
                )
                encodedFunction = FunctionEncoder.encode(function)
                val transaction = Transaction.createFunctionCallTransaction(
                    currentWallet.address,
                    null,
                    null,
                    null,
                    Constants.MappingAddress,
                    encodedFunction
                )
                val estimateGas = TransferUtil.getWeb3j().ethEstimateGas(transaction).send()
                //计算损耗的gas
                mGasLimit = estimateGas.amountUsed
                Flowable.just(1)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(TakeOutSubscriber(this, this, true))
    }

    /**
     * The text is read here, on the main thread, before the work moves to IO. BigInteger(inputNum)
     * throws NumberFormatException for empty, decimal or non-numeric input, and that error reaches
     * DepositInSubscriber. The value is encoded as typed, so "5" becomes Uint256 5 with no decimal
     * scaling.
     */
    fun depositIn() {
        val inputNum = et_input.text.toString().trim()

        //交易预处理
        Flowable.just(1)
            .flatMap {
                //存入
                //生成参数, 计算gasLimit
                val function = Function(
                    "sendNestNodeForStateOfEmergency",
                    Arrays.asList<Type<*>>(Uint256(BigInteger(inputNum))),
                    Arrays.asList()
                )
                encodedFunction = FunctionEncoder.encode(function)
                val transaction = Transaction.createFunctionCallTransaction(
                    currentWallet.address,
                    null,
                    null,
                    null,
                    Constants.MappingAddress,
                    encodedFunction
                )
                val estimateGas = TransferUtil.getWeb3j().ethEstimateGas(transaction).send()
                //计算损耗的gas
                mGasLimit = estimateGas.amountUsed
                Flowable.just(1)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DepositInSubscriber(this, inputNum, this, true))
    }

    /**
     * Prepare step that toggles the allowance on the NN token contract: when not yet approved it
     * grants Constants.MappingAddress the fixed amount below, and otherwise it sets zero to
     * revoke. This call is sent to Constants.NN_ADDRESS, not to the mapping contract like the
     * other actions.
     */
    @SuppressLint("CheckResult")
    fun approve() {
        Flowable.just(1)
            .flatMap {
                val approveCount =
                    if (!isApproved) BigInteger("100000000000000000000000000000000000000")
                    else BigInteger("0")

                //生成参数, 计算gasLimit
                val function = Function(
                    "approve",
                    Arrays.asList<Type<*>>(Address(Constants.MappingAddress), Uint256(approveCount)),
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
                val estimateGas = TransferUtil.getWeb3j().ethEstimateGas(transaction).send()
                //计算损耗的gas
                mGasLimit = estimateGas.amountUsed
                Flowable.just(1)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ApproveSubscriber(this, this, true))

    }


    /**
     * Shows the password dialog with a number-only secure keyboard. Once the wallet decrypts, it
     * sends the transaction prepared earlier for action at the given gas price. An action outside
     * the four codes closes both dialogs but sends nothing.
     */
    fun invokePasswordInput(action: Int, mGasPrice: BigInteger) {
        val sConfig = SecurityConfigure().setDefaultKeyboardType(KeyboardType.NUMBER)
        val dialog: CenterDialog = CenterDialog(R.layout.dlg_input_wallet_pwd, this)
        // The keyboard is bound to the dialog's content view, so it serves the password field
        // inside that dialog.
        SecurityKeyboard(this, dialog.getContentView(), sConfig)

        inputWalletPswDialog = InputWalletPswDialog(dialog, object : InputWalletPswDialog.BtnListener {
            override fun sure() {
                //解密钱包, 获取凭证
                try {
                    // A wrong password raises CipherException: a toast is shown and the return
                    // leaves both dialogs open so the user can retry.
                    val walletPsd = inputWalletPswDialog.walletPsd

                    mCredentials = Credentials.create(
                        LWallet.decrypt(
                            walletPsd,
                            currentWallet.walletFile
                        )
                    )
                } catch (e: CipherException) {
                    ToastUtils.showShort(getString(R.string.current_psd_error))
                    return
                }
                // The qualified name reaches the transaction dialog field, while the plain dialog
                // on the next line is the local password dialog that shadows it.
                this@ManagerStateActivity.dialog.cancel()
                dialog.dismiss()
                //发送交易
                when (action) {
                    ACTION_APPROVE -> sendApprove(mGasPrice)
                    ACTION_IN -> sendDeposit(mGasPrice)
                    ACTION_OUT -> sendTakeOut(mGasPrice)
                    ACTION_ACTIVE -> sendActive(mGasPrice)
                }
            }
        })
    }

    /**
     * Signs and sends encodedFunction to the mapping contract with zero value. On success it
     * records myNNSaved as the withdrawn NN and opens the detail screen; the failure override here
     * does nothing.
     */
    @SuppressLint("CheckResult")
    private fun sendTakeOut(mGasPrice: BigInteger) {
        //发送交易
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
            .subscribe(object : HLSubscriber<String>(this, true) {
                override fun success(data: String) {
                    // Must be set before paddingTransaction, which passes it on.
                    mTxHash = data
                    val assetChangeList = AssetChangeList()
                    assetChangeList.assetChangeBeans
                        .add(AssetChangeBean("取出", myNNSaved, Constants.NN_ADDRESS, 0, "NN"))
                    val json = Singleton.gson().toJson(assetChangeList)
                    paddingTransaction(ContractStatus.MESSAGE_STSTUS_DEPOSIT_OUT, Constants.MappingAddress, json)
                }

                override fun failure(error: HLError) {

                }
            })
    }

    /**
     * Sends the same way as sendTakeOut, but leaves the asset-change list empty. The status is
     * recover when the screen was opened in emergency mode, and activate otherwise.
     */
    @SuppressLint("CheckResult")
    private fun sendActive(mGasPrice: BigInteger) {
        //发送交易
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
            .subscribe(object : HLSubscriber<String>(this, true) {
                override fun success(data: String) {
                    mTxHash = data
                    val assetChangeList = AssetChangeList()
                    val json = Singleton.gson().toJson(assetChangeList)

                    paddingTransaction(
                        if (isEmergency) ContractStatus.MESSAGE_STSTUS_RECOVER else ContractStatus.MESSAGE_STSTUS_ACTIVE,
                        Constants.MappingAddress,
                        json
                    )
                }

                override fun failure(error: HLError) {

                }
            })
    }

    @SuppressLint("CheckResult")
    private fun sendDeposit(mGasPrice: BigInteger) {
        // The input is read again only to hand it to DepositSubscriber; the amount actually sent
        // is the one depositIn encoded.
        val inputNum = et_input.text.toString().trim()
        //发送交易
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
            .subscribe(DepositSubscriber(this, inputNum, this, true))
    }

    /**
     * Clears the input and restyles the two tabs for currentAction. On the deposit tab the button
     * says deposit when approved, and otherwise becomes an enabled approve button. The withdraw
     * tab hides the input and always enables its button.
     */
    fun switchTabs() {
        et_input.setText("")
        when (currentAction) {
            ACTION_IN -> {
                tv_in_port.setTextColor(resources.getColor(R.color.c10))
                tv_in_port.backgroundTintList = resources.getColorStateList(R.color.c4)
                tv_out_port.setTextColor(resources.getColor(R.color.c5))
                tv_out_port.backgroundTintList = resources.getColorStateList(R.color.c2)

                ll_input.visibility = View.VISIBLE
                et_input.visibility = View.VISIBLE

                if (isApproved) {
                    btn_action.text = "存入"
                } else {
                    btn_action.background = resources.getDrawable(R.drawable.button_approve_2)
                    btn_action.setTextColor(resources.getColor(R.color.c7))
                    btn_action.text = "授权"
                    btn_action.isEnabled = true
                }
            }
            ACTION_OUT -> {
                tv_out_port.setTextColor(resources.getColor(R.color.c10))
                tv_out_port.backgroundTintList = resources.getColorStateList(R.color.c4)
                tv_in_port.setTextColor(resources.getColor(R.color.c5))
                tv_in_port.backgroundTintList = resources.getColorStateList(R.color.c2)

                ll_input.visibility = View.GONE
                et_input.visibility = View.GONE

                btn_action.text = "取出"
                btn_action.background = resources.getDrawable(R.drawable.btn_selector)
                btn_action.setTextColor(resources.getColor(R.color.selector_button_text))
                btn_action.isEnabled = true
            }
        }
    }

    private fun initToolbar() {
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    private fun initView() {
        // The address shown is the NN token contract. A tap copies it and a long press opens it in
        // the explorer; returning true consumes the long press so no click follows it.
        tv_address.text =
            CommomUtil.splitWalletAddress(Constants.NN_ADDRESS)
        tv_address.setOnClickListener {
            CommomUtil.copyText(this, Constants.NN_ADDRESS)
            ToastUtils.showShort(getString(R.string.copy_success))
        }
        tv_address.setOnLongClickListener {
            CommomUtil.navigateToEthScan(this, true, Constants.NN_ADDRESS)
            return@setOnLongClickListener true
        }
        iv_info.setOnClickListener {
            showInfoDialog(
                "治理模式",
                "NEST DAO 有「普通治理」和「紧急治理」 2 种模式\nNN 持有者可以通过共同存入超过 1000 枚 NN 来激活紧急治理模式，该模式下可以发布紧急投票合约，得票率超过 51% 可立刻执行"
            )
        }
        tv_about.text =
            "1. 当 NEST 系统遇到重大问题，如 NEST 矿池被盗取、系统收益合约 NEST 被盗取或其他严重问题时，NN 持有人可激活紧急治理模式\n\n2. 紧急治理模式持续3天，3天后任何人可恢复成正常模式\n\n3. 紧急治理模式下，可以发起紧急投票，得票率超过 51% 的治理合约可以立刻执行生效\n\n4. 紧急投票中，投票 NEST 持仓数据来自 n-1 期系统收益分配时合约持仓快照（ n = 当前最新一期系统收益分配 ）\n\n5. 紧急投票中，总流通量数据来自（ 计算得票率 ）n-1 期系统收益分配时总流通量（ n= 当前最新一期系统收益分配 ）\n"
    }

    private fun showInfoDialog(title: String, content: String) {
        AlertInfoDialog(this)
            .title(title)
            .content(content)
            .show()
    }

    fun loadGif() {
        Glide.with(this).load(R.drawable.gif_warning).into(iv_gif)
    }

    @SuppressLint("CheckResult")
    private fun sendApprove(mGasPrice: BigInteger) {
        // Sends through ERC20Approve to the NN token contract. On success the label and the status
        // follow isApproved: a grant when it is false, a cancel when it is true.
        IBContractUtil.ERC20Approve(
            this,
            TransferUtil.getWeb3j(),
            mCredentials,
            Constants.NN_ADDRESS,
            mGasPrice,
            mGasLimit,
            encodedFunction
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HLSubscriber<String>(this, true) {
                override fun success(data: String) {
                    mTxHash = data

                    val method = if (isApproved) getString(R.string.approve_cancel) else getString(R.string.approve)
                    val assetChangeList = AssetChangeList()
                    assetChangeList.assetChangeBeans.add(
                        AssetChangeBean(
                            method,
                            "$method NN",
                            Constants.NN_ADDRESS,
                            0,
                            "NN"
                        )
                    )
                    val json = Singleton.gson().toJson(assetChangeList)
                    paddingTransaction(
                        if (!isApproved) ContractStatus.MESSAGE_STSTUS_APPROVE else ContractStatus.MESSAGE_STSTUS_APPROVE_CANCEL,
                        Constants.MappingAddress,
                        json
                    )
                }

                override fun failure(error: HLError) {

                }
            })
    }

    //保存交易消息并跳转到交易详情
    fun paddingTransaction(
        txStatusValue: Int,
        contractAddress: String,
        assetChangeListJson: String
    ) {
        // id -1 and the numeric codes go to saveMessageAndPush unchanged; the detail screen then
        // receives the same hash, status, contract and asset JSON.
        val id = -1L
        saveMessageAndPush(
            id,
            mTxHash,
            2,
            txStatusValue,
            4,
            contractAddress,
            assetChangeListJson
        )
        startActivity(
            Intent(this, TxRecordDetailActivity::class.java)
                .putExtra("txHash", mTxHash)
                .putExtra("navigateType", 2)
                .putExtra("assetChangeListJson", assetChangeListJson)
                .putExtra("contractAddress", contractAddress)
                .putExtra("msgStatus", txStatusValue)
        )
    }

    /**
     * Spins iv_gear about its own centre at a steady speed, one turn every 2000 ms, repeating
     * until its animation is cleared.
     */
    fun startRotate() {
        val animation = RotateAnimation(
            0f, 359f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
            RotateAnimation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            interpolator = LinearInterpolator()
            repeatCount = Animation.INFINITE
            duration = 2000
        }
        iv_gear.startAnimation(animation)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the countdown so no further ticks run against a destroyed activity; setting it
        // to null means a later call skips the cancel.
        countDownTimer?.cancel()
        countDownTimer = null
    }

}
