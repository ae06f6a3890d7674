/*
 * Shows a wallet's stake in a dividend contract and builds, estimates, signs and sends deposit,
 * withdrawal, claim and approval transactions for it. On each resume, getAbonusInfo resolves the
 * contract addresses through the mapping contract and reads a nine-value tuple into fields;
 * fillInfo then renders them, wires the buttons and starts the countdown, whose end triggers
 * another load. Each action first encodes its call into encodedFunction and estimates gas into
 * mGasLimit on an IO thread. invokePasswordInput decrypts the wallet into mCredentials and
 * dispatches to a send method that reuses those two fields. A successful send stores mTxHash, and
 * paddingTransaction records it and opens the detail screen.
 */
package unnamed

import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.gs.keyboard.KeyboardType
import com.gs.keyboard.SecurityConfigure
import com.gs.keyboard.SecurityKeyboard
import com.vallatia.supernest.R
import com.vallatia.supernest.base.BaseFragment
import com.vallatia.supernest.bean.AssetChangeBean
import com.vallatia.supernest.bean.AssetChangeList
import com.vallatia.supernest.constant.Constants
import com.vallatia.supernest.constant.ContractStatus
import com.vallatia.supernest.contract.MappingContract
import com.vallatia.supernest.cumtom.OnMultiClickListener
import com.vallatia.supernest.databinding.FragmentAbonusLayoutBinding
import com.vallatia.supernest.dialog.CenterDialog
import com.vallatia.supernest.dialog.InputWalletPswDialog
import com.vallatia.supernest.manager.HLError
import com.vallatia.supernest.manager.HLSubscriber
import com.vallatia.supernest.manager.HLWallet
import com.vallatia.supernest.manager.HLWalletManager
import com.vallatia.supernest.manager.LWallet
import com.vallatia.supernest.ui.activity.OldProfitActivity
import com.vallatia.supernest.ui.activity.TxRecordDetailActivity
import com.vallatia.supernest.utils.CommomUtil
import com.vallatia.supernest.utils.IBContractUtil
import com.vallatia.supernest.utils.KLog
import com.vallatia.supernest.utils.Singleton
import com.vallatia.supernest.utils.SnackbarUtil
import com.vallatia.supernest.utils.ToastUtils
import com.vallatia.supernest.utils.TransactionDialogBuilder
import com.vallatia.supernest.utils.TransferUtil
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.Locale

import org.web3j.abi.FunctionEncoder
import org.web3j.abi.datatypes.Address
import org.web3j.abi.datatypes.Function
import org.web3j.abi.datatypes.Type
import org.web3j.abi.datatypes.generated.Uint256
import org.web3j.crypto.CipherException
import org.web3j.crypto.Credentials
import org.web3j.protocol.core.methods.request.Transaction
import org.web3j.tuples.generated.Tuple9
import org.web3j.tx.ReadonlyTransactionManager
import org.web3j.utils.Convert

/**
 * Most lateinit fields below are only filled by a successful getAbonusInfo, so fillInfo and every
 * action read them only after that first load has completed.
 */
class AbonusFragment : BaseFragment() {
    lateinit var binding: FragmentAbonusLayoutBinding
    /**
     * Action codes. All four are also the option values passed to invokePasswordInput; any value
     * other than IN_PORT, OUT_PORT and GET sends the approval.
     */
    val IN_PORT = 0
    val OUT_PORT = 1
    val APPROVE = 2
    val GET = 3
    /**
     * Current tab. Only IN_PORT and OUT_PORT are ever assigned, by the two tab clicks; the action
     * button and the text watcher branch on it.
     */
    private var action = IN_PORT
    /**
     * Must be assigned before a password is confirmed, because sure() cancels it and reading an
     * unset lateinit field throws.
     */
    lateinit var dialog: TransactionDialogBuilder.TransactionDialog

    /**
     * nestSave, nestTokenAddress and nestAbonus are resolved by name from the mapping contract on
     * every load. nestAbonus is the target of the deposit, withdrawal and claim calls, and
     * nestSave is the spender in approve().
     */
    lateinit var nestSave: String
    lateinit var nestAbonus: String
    private lateinit var nestTokenAddress: String


    private var subscribe: Disposable? = null
    /**
     * Negation of the ninth tuple value. It gates btnGet together with the time window and a
     * positive availableEth.
     */
    private var allowAbonus = false
    private var isTimeForReceive = false    //是否到了领取时间
    /**
     * Written by the estimation step of whichever action ran last and read unchanged by the send
     * methods. An estimate must therefore come before the send for the same action, or the wrong
     * call data is signed.
     */
    private lateinit var encodedFunction: String
    lateinit var availableEth: BigDecimal //可领取的eth的数量
    private lateinit var nestAmount: BigDecimal
    lateinit var mTxHash: String
    /**
     * The node's eth_estimateGas result for encodedFunction. It is null until the first estimate
     * and is passed as-is to the send calls.
     */
    var mGasLimit: BigInteger? = null
    /**
     * True when the stored allowance is at least 100000000 whole units. approve() reads it to
     * choose between granting and revoking, and sendApprove reads it to label the record.
     */
    var isApprove = false
    /**
     * Unix seconds from tuple values 1 and 2. countDown compares them with the current time in
     * seconds.
     */
    private var nextAbonusTime: Long = 0
    private var nowAbonusTime: Long = 0
    /**
     * Tuple value 8 truncated to whole units. It is the upper bound the text watcher accepts for a
     * deposit.
     */
    private lateinit var nestBalance: BigDecimal
    private lateinit var levelBalance: BigDecimal
    private lateinit var savedNest: BigDecimal //原存入的 nest
    private lateinit var authorizedValue: BigDecimal //授权的 nest
    private lateinit var ethAmount: BigDecimal
    private lateinit var nestCirculation: BigDecimal //活跃总额
    lateinit var currentWallet: HLWallet
    private lateinit var mCredentials: Credentials
    /**
     * Cancelled before each replacement and in onDestroy, so at most one countdown ticks at a
     * time.
     */
    private var countDownTimer: CountDownTimer? = null
    private lateinit var inputWalletPswDialog: InputWalletPswDialog
    /**
     * Only inflates the layout and links to the old-profit screen; everything that needs chain
     * data is wired later in fillInfo.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_abonus_layout, container, false)
        binding.tvOldAbonus.setOnClickListener { startActivity(Intent(context, OldProfitActivity::class.java)) }
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // The wallet is re-read on every resume, so a wallet switched elsewhere is picked up
        // before the reload.
        currentWallet = HLWalletManager.shared().getCurrentWallet(activity)
        getAbonusInfo()
    }

    /**
     * The lock covers only building and subscribing the chain; the flatMap body runs later on an
     * IO thread, outside it.
     */
    @Synchronized
    fun getAbonusInfo() {
        // Reads the wallet's balance at the fixed token address first, then converts it to ether
        // units cut to 8 decimals, e.g. 1234567890123456789 wei becomes 1.23456789.
        IBContractUtil.getLevelBalance(TransferUtil.getWeb3j(), currentWallet.address, "0xd0e4827a0998ae0b0b89edd9ebc4e05e18b5f833").flatMap {
            levelBalance = Convert.fromWei(it.toString(), Convert.Unit.ETHER).setScale(8, RoundingMode.DOWN)

            // ReadonlyTransactionManager cannot sign, so these gas values are only needed to
            // satisfy load and spend nothing on these lookups.
            val gasPrice = Convert.toWei("3", Convert.Unit.GWEI).toBigInteger()
            val gasLimit = BigInteger.valueOf(1000000)
            val readonlyTransactionManager = ReadonlyTransactionManager(TransferUtil.getWeb3j(), currentWallet.address)
            val mapping = MappingContract.load(Constants.MappingAddress, TransferUtil.getWeb3j(), readonlyTransactionManager, gasPrice, gasLimit)

            // sendAsync().get() blocks, which is acceptable here because this code runs on the IO
            // scheduler. nestTokenAddress must be resolved before the getAbonusInfo call below
            // uses it.
            nestSave = mapping.checkAddress("nest.v3.tokenSave").sendAsync().get()
            nestTokenAddress = mapping.checkAddress("nest").sendAsync().get()
            nestAbonus = mapping.checkAddress("nest.v3.tokenAbonus").sendAsync().get()
            IBContractUtil.getAbonusInfo(TransferUtil.getWeb3j(), currentWallet.address, nestTokenAddress)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
                .subscribe(object : HLSubscriber<Tuple9<BigInteger, BigInteger, BigInteger, BigInteger, BigInteger, BigInteger, BigInteger, BigInteger, Boolean>>() {
            override fun success(data: Tuple9<BigInteger, BigInteger, BigInteger, BigInteger, BigInteger, BigInteger, BigInteger, BigInteger, Boolean>?) {
                // A null tuple leaves the fields and the screen unchanged.
                if (data == null) return
                nextAbonusTime = data.value1.toLong()
                nowAbonusTime = data.value2.toLong()
                ethAmount = Convert.fromWei(data.value3.toString(), Convert.Unit.ETHER).setScale(8, RoundingMode.DOWN)
                nestCirculation = Convert.fromWei(data.value4.toString(), Convert.Unit.ETHER)
                // Scale 0 with DOWN drops the fraction, e.g. 12.9 becomes 12. Values 7 and 8 are
                // handled the same way.
                savedNest = Convert.fromWei(data.value5.toString(), Convert.Unit.ETHER).setScale(0, RoundingMode.DOWN)
                availableEth = Convert.fromWei(data.value6.toString(), Convert.Unit.ETHER).setScale(8, RoundingMode.DOWN)
                authorizedValue = Convert.fromWei(data.value7.toString(), Convert.Unit.ETHER).setScale(0, RoundingMode.DOWN)
                nestBalance = Convert.fromWei(data.value8.toString(), Convert.Unit.ETHER).setScale(0, RoundingMode.DOWN)
                allowAbonus = !data.value9
                // Runs only after every field above is set, since fillInfo reads all of them.
                fillInfo()
            }

            // On failure, fillInfo is not called and the fields keep whatever values they had
            // before.
            override fun failure(error: HLError?) {
                KLog.e("=== $error")
                ToastUtils.showShort(getString(R.string.net_error))
            }
        })


    }

    /**
     * Runs after each load. The setOn…Listener calls replace the handlers set by the previous run.
     */
    private fun fillInfo() {
        binding.tvContractAddress.text = CommomUtil.splitWalletAddress(nestAbonus)
        binding.tvContractAddress.setOnClickListener { CommomUtil.navigateToEthScan(context, true, nestAbonus) }
        // Returning true consumes the long press, so no click follows the copy.
        binding.tvContractAddress.setOnLongClickListener {
            CommomUtil.copy(context, nestAbonus)
            true
        }
        // When the wallet has something to claim, the pool figure comes from tuple value 3;
        // otherwise the pool balance is fetched separately.
        if (availableEth.signum() != 0) binding.dividingPool.text = ethAmount.toPlainString() else getPoolBalance()
        binding.tvAvailableEth.text = availableEth.toPlainString()
        binding.tvLevelBalance.text = levelBalance.toPlainString()
        // toLong drops the fraction before grouping, e.g. 1234567.9 becomes "1,234,567".
        binding.tvTotalCirculateNest.text = valueDisplay(nestCirculation.toLong())
        binding.tvSavedNest.text = savedNest.toPlainString()
        // The guard avoids dividing by zero. Example: 250 saved of 1000 gives 0.2500, times 100 is
        // 25.0000, and after stripping zeros "25%".
        if (nestCirculation != BigDecimal("0")) {
            binding.tvMyRate.text = savedNest.divide(nestCirculation, 4, RoundingMode.DOWN).multiply(BigDecimal("100")).stripTrailingZeros().toString() + '%'
        }
        binding.tvNestAmout.text = "可存入 NEST: $nestBalance"
        binding.tvInPort.setOnClickListener {
            action = IN_PORT
            switchTab()
        }
        binding.tvOutPort.setOnClickListener {
            action = OUT_PORT
            switchTab()
        }
        // The allowance is compared in whole units after conversion, e.g. an allowance of 5×10^25
        // wei is 50000000 and counts as not approved.
        isApprove = authorizedValue >= BigDecimal("100000000")
        binding.switchButton.isChecked = isApprove
        // The button is enabled whatever the input is, because it sends an approval rather than an
        // amount.
        if (!isApprove) {
            binding.btnAction.isEnabled = true
            binding.btnAction.text = "授权"
            binding.btnAction.background = resources.getDrawable(R.drawable.button_approve_2)
            binding.btnAction.setTextColor(resources.getColor(R.color.c7))
            binding.tvApproveState.text = "未授权"
        } else {
            // Disabled until the text watcher accepts a typed amount.
            binding.btnAction.isEnabled = false
            binding.btnAction.text = if (action == IN_PORT) "存入" else "取出"
            binding.btnAction.background = resources.getDrawable(R.drawable.btn_selector)
            binding.btnAction.setTextColor(resources.getColor(R.color.selector_button_text))
            binding.tvApproveState.text = "已授权"
        }
        setOnMultiClickListener(binding.btnGet, object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                get()
            }
        })
        // On the deposit tab the button deposits or approves, depending on isApprove. On the
        // withdrawal tab it always withdraws, whatever the approval state.
        setOnMultiClickListener(binding.btnAction, object : OnMultiClickListener() {
            override fun onMultiClick(p0: View?) {
                if (action == IN_PORT) {
                    if (isApprove) {
                        inPort()
                    } else {
                        approve()
                    }
                } else if (action == OUT_PORT) {
                    outPort()
                }
            }
        })
        binding.switchButton.isEnabled = true
        setOnMultiClickListener(binding.switchButton, object : OnMultiClickListener() {
            override fun onMultiClick(p0: View?) {
                // The toggle is reset to the current state, so it changes only when a later load
                // reports a new allowance; approve() then grants or revokes.
                binding.switchButton.isChecked = isApprove
                approve()
            }
        })

        // Restarted on every load, so the countdown always uses the freshly read times.
        countDown()
        binding.etInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Validates the typed amount against the limit of the current tab, and sets both the
            // button state and the hint colour.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    val input = it.toString().trim()
                    if (input.isNotEmpty()) {
                        if (action == IN_PORT) {
                            // The typed amount may equal the balance; only a larger amount, or
                            // no number (e.g. "."), disables the button and turns the hint to c12.
                            val gt = input.toBigDecimalOrNull()?.let { nestBalance >= it } ?: false
                            binding.btnAction.isEnabled = gt
                            binding.tvNestAmout.setTextColor(resources.getColor(if (gt) R.color.c10 else R.color.c12))
                        } else if (action == OUT_PORT) {
                            // Example: with savedNest 100, typing "100.5" gives false, which
                            // disables the button and turns the hint to c12.
                            val gt = input.toBigDecimalOrNull()?.let { savedNest >= it } ?: false
                            binding.btnAction.isEnabled = gt
                            binding.tvNestAmout.setTextColor(resources.getColor(if (gt) R.color.c10 else R.color.c12))
                        }
                    } else {
                        binding.btnAction.isEnabled = false
                        binding.tvNestAmout.setTextColor(resources.getColor(R.color.c10))
                    }

                }
                // A null sequence is treated like empty input.
                if (s == null) {
                    binding.btnAction.isEnabled = false
                    binding.tvNestAmout.setTextColor(resources.getColor(R.color.c10))
                }
            }

        })
    }


    /**
     * Estimates gas for takeOut, then queries the vote state; the estimate sits in the fields, and
     * the vote result reaches OutPortSubscriber. Convert.toWei throws on text that is not a
     * number, so this relies on the button being enabled only for a parsed amount.
     */
    private fun outPort() {
        // The typed amount scaled to wei, e.g. "1.5" becomes 1500000000000000000.
        val outputAmount = Convert.toWei(binding.etInput.text.toString().trim(), Convert.Unit.ETHER).toBigInteger()
        Flowable.just(1).flatMap {
            val function = Function("takeOut", listOf<Type<*>>(Uint256(outputAmount), Address("0xd0e4827a0998ae0b0b89edd9ebc4e05e18b5f833")), emptyList())
            this@AbonusFragment.encodedFunction = FunctionEncoder.encode(function)
            val transaction = Transaction.createFunctionCallTransaction(
                    this@AbonusFragment.currentWallet.address,
                    null, null, null,
                    this@AbonusFragment.nestAbonus,
                    this@AbonusFragment.encodedFunction)
            // Gas price, gas limit and value are null, so the node estimates the call as sent from
            // the wallet to nestAbonus.
            val send = TransferUtil.getWeb3j().ethEstimateGas(transaction).send()
            this@AbonusFragment.mGasLimit = send.amountUsed
            // Emits one item so the chain continues; the useful results are the fields set above.
            Flowable.just(1)
        }.flatMap {
            // 判断nest投票状态
            IBContractUtil.checkVoteNow(TransferUtil.getWeb3j(), currentWallet.address)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
                .subscribe(OutPortSubscriber(this@AbonusFragment, activity, true))
    }

    /**
     * Deposits are refused while isTimeForReceive is true; a snackbar is shown and nothing is
     * estimated.
     */
    private fun inPort() {
        if (isTimeForReceive) {
            SnackbarUtil.DefaultSnackbar(binding.root, getString(R.string.earning_tips)).show()
            return
        }
        val inputAmount = Convert.toWei(binding.etInput.text.toString().trim(), Convert.Unit.ETHER).toBigInteger()
        Flowable.just(1).flatMap {
            val function = Function("depositIn", listOf<Type<*>>(Uint256(inputAmount), Address("0xd0e4827a0998ae0b0b89edd9ebc4e05e18b5f833")), emptyList())
            this@AbonusFragment.encodedFunction = FunctionEncoder.encode(function)
            val transaction = Transaction.createFunctionCallTransaction(
                    this@AbonusFragment.currentWallet.address,
                    null, null, null,
                    this@AbonusFragment.nestAbonus,
                    this@AbonusFragment.encodedFunction)
            val send = TransferUtil.getWeb3j().ethEstimateGas(transaction).send()
            this@AbonusFragment.mGasLimit = send.amountUsed
            Flowable.just(1)
        }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
            .subscribe(InPortSubscriber(this@AbonusFragment, activity, true))
    }

    /**
     * The claim call takes only the fixed token address and no amount, and it is estimated the
     * same way as the other actions.
     */
    private fun get() {
        Flowable.just(1).flatMap {
            val function = Function("getAbonus", listOf(Address("0xd0e4827a0998ae0b0b89edd9ebc4e05e18b5f833")), emptyList())
            this@AbonusFragment.encodedFunction = FunctionEncoder.encode(function)
            val transaction = Transaction.createFunctionCallTransaction(
                    this@AbonusFragment.currentWallet.address,
                    null, null, null,
                    this@AbonusFragment.nestAbonus,
                    this@AbonusFragment.encodedFunction)
            val send = TransferUtil.getWeb3j().ethEstimateGas(transaction).send()
            this@AbonusFragment.mGasLimit = send.amountUsed
            Flowable.just(1)
        }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
            .subscribe(GetSubscriber(this@AbonusFragment, activity, true))
    }

    /**
     * now is in seconds. When the current period has not started yet or the next one has passed,
     * the claim window is shown and the timer counts down to nowAbonusTime. Otherwise it counts
     * down to nextAbonusTime.
     */
    private fun countDown() {
        val now = System.currentTimeMillis() / 1000
        if (nowAbonusTime > now || nextAbonusTime < now) {
            binding.tvTimeTag.text = getString(R.string.collection_dividend)
            binding.tvTimeTag.setTextColor(resources.getColor(R.color.c12))
            binding.tvTime.setTextColor(resources.getColor(R.color.c12))
            isTimeForReceive = true
        } else {
            binding.tvTimeTag.text = getString(R.string.to_dividend)
            binding.tvTimeTag.setTextColor(resources.getColor(R.color.c7))
            binding.tvTime.setTextColor(resources.getColor(R.color.c10))
            isTimeForReceive = false
        }
        // Example: now=1000, nowAbonusTime=1600 gives 600 s in the claim state. now=1000,
        // nowAbonusTime=800, next=1300 gives 300 s. A span of zero or less makes the timer finish
        // at once, which reloads.
        val totalSeconds = if (isTimeForReceive) nowAbonusTime - now else nextAbonusTime - now
        // Claiming needs all three: the claim window, the contract flag, and a positive claimable
        // amount.
        binding.btnGet.isEnabled = isTimeForReceive && allowAbonus && availableEth > BigDecimal("0")
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(totalSeconds * 1000, 1000) {
            override fun onTick(millisLeft: Long) {
                if (binding.tvTime != null) {
                    binding.tvTime.run {
                        val l = millisLeft / 1000
                        val s = l % 60
                        val m = l / 60
                        // Prints hours:minutes seconds, e.g. 3725000 ms gives l=3725, s=5, m=62,
                        // which prints "01:02 05".
                        text = String.format(Locale.getDefault(), "%02d:%02d %02d", m / 60, m % 60, s)
                    }
                }
            }

            // Reloads only while the fragment is attached; the reload calls fillInfo, which starts
            // a new countdown.
            override fun onFinish() {
                activity?.run {
                    getAbonusInfo()
                }
            }

        }
        countDownTimer!!.start()
    }

    private fun switchTab() {
        // Clearing the text fires the watcher, which disables the button. The unapproved deposit
        // branch enables it again, because an approval needs no amount.
        binding.etInput.setText("")
        if (action == IN_PORT) {
            binding.tvInPort.setTextColor(resources.getColor(R.color.c10))
            binding.tvInPort.backgroundTintList = resources.getColorStateList(R.color.c4)
            binding.tvOutPort.setTextColor(resources.getColor(R.color.c5))
            binding.tvOutPort.backgroundTintList = resources.getColorStateList(R.color.c2)
            if (isApprove) {
                binding.tvNestAmout.text = "可存入 NEST: $nestBalance"
                binding.btnAction.text = "存入"
            } else {
                binding.btnAction.background = resources.getDrawable(R.drawable.button_approve_2)
                binding.btnAction.setTextColor(resources.getColor(R.color.c7))
                binding.btnAction.text = "授权"
                binding.btnAction.isEnabled = true
            }
        } else {
            binding.tvOutPort.setTextColor(resources.getColor(R.color.c10))
            binding.tvOutPort.backgroundTintList = resources.getColorStateList(R.color.c4)
            binding.tvInPort.setTextColor(resources.getColor(R.color.c5))
            binding.tvInPort.backgroundTintList = resources.getColorStateList(R.color.c2)
            binding.tvNestAmout.text = "可取出 NEST: $savedNest"
            binding.btnAction.text = "取出"
            binding.btnAction.background = resources.getDrawable(R.drawable.btn_selector)
            binding.btnAction.setTextColor(resources.getColor(R.color.selector_button_text))
        }
    }

    private fun approve() {
        Flowable.just(1)
            .flatMap {
                // Grants a large allowance when not yet approved and sets it to zero when
                // approved. The call goes to the fixed token address, with nestSave as spender.
                val value = if (!isApprove) BigInteger("100000000000000000000000000000000000000") else BigInteger("0")
                val function = Function("approve", listOf(Address(nestSave), Uint256(value)), listOf())
                this@AbonusFragment.encodedFunction = FunctionEncoder.encode(function)
                val transaction = Transaction.createFunctionCallTransaction(
                        this@AbonusFragment.currentWallet.address,
                        null, null, null,
                        "0xd0e4827a0998ae0b0b89edd9ebc4e05e18b5f833",
                        this@AbonusFragment.encodedFunction)
                val send = TransferUtil.getWeb3j().ethEstimateGas(transaction).send()
                this@AbonusFragment.mGasLimit = send.amountUsed
                Flowable.just(1)
            }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(ApproveSubscriber(this@AbonusFragment, activity, true))
    }

    /**
     * Shows the password dialog with a numeric secure keyboard. mGasPrice comes from the caller,
     * while mGasLimit and encodedFunction come from the last estimate. Option codes other than GET
     * fall through to the same branches as the action codes.
     */
    fun invokePasswordInput(option: Int, mGasPrice: BigInteger) {
        val configure = SecurityConfigure().setDefaultKeyboardType(KeyboardType.NUMBER)
        val dialog = CenterDialog(R.layout.dlg_input_wallet_pwd, activity)
        SecurityKeyboard(activity, dialog.contentView, configure)
        inputWalletPswDialog = InputWalletPswDialog(dialog, object : InputWalletPswDialog.BtnListener {
            override fun sure() {
                val walletPsd = inputWalletPswDialog.walletPsd
                try {
                    mCredentials = Credentials.create(LWallet.decrypt(walletPsd, currentWallet.walletFile))
                } catch (e: CipherException) {
                    ToastUtils.showShort(getString(R.string.current_psd_error))
                    return
                }

                // Both dialogs are closed only after the credentials were created successfully.
                this@AbonusFragment.dialog.cancel()
                dialog.dismiss()

                if (option == IN_PORT) {
                    sendInport(mGasPrice)
                } else if (option == OUT_PORT) {
                    sendOutPort(mGasPrice)
                } else if (option == GET) {
                    sendGet(mGasPrice)
                } else {
                    sendApprove(mGasPrice)
                }
            }
        })
    }

    /**
     * Signs and sends the claim to nestAbonus. On success it records availableEth converted back
     * to wei, e.g. 0.5 becomes 500000000000000000. A null hash or a failure does nothing here.
     */
    private fun sendGet(mGasPrice: BigInteger) {
        Flowable.just(1).flatMap {
            IBContractUtil.getEarn(activity, TransferUtil.getWeb3j(),
                    mCredentials, mGasPrice, mGasLimit, nestAbonus, encodedFunction)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HLSubscriber<String>(activity, true) {
                override fun success(data: String?) {
                    if (data != null) {
                        mTxHash = data
                        val assetChangeList = AssetChangeList()
                        assetChangeList.assetChangeBeans.add(AssetChangeBean("领取金额", availableEth.multiply(BigDecimal("10").pow(18)).toBigInteger().toString(),
                                "0xethereum", 18, "ETH"))
                        val toJson = Singleton.gson().toJson(assetChangeList)

                        paddingTransaction(ContractStatus.MESSAGE_STSTUS_GET_EARN, nestAbonus, toJson)
                    }
                }

                override fun failure(error: HLError?) {

                }
            })
    }

    /**
     * The amount sent on chain is the one encoded during outPort's estimate; s, read now from the
     * field, goes only to SendOutPortSubscriber.
     */
    private fun sendOutPort(mGasPrice: BigInteger) {
        val s = binding.etInput.text.toString().trim()
        val outputAmount = Convert.toWei(s, Convert.Unit.ETHER).toBigInteger()
        Flowable.just(1).flatMap {
            IBContractUtil.retrieve(activity, TransferUtil.getWeb3j(),
                    mCredentials, mGasPrice, mGasLimit, encodedFunction, nestAbonus)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(SendOutPortSubscriber(this@AbonusFragment, s, activity, true))
    }

    /**
     * Passes the re-read amount along with the encoded deposit call and the estimated limit to
     * depositIn, with nestAbonus as the target.
     */
    private fun sendInport(mGasPrice: BigInteger) {
        val s = binding.etInput.text.toString().trim()
        val inputAmount = Convert.toWei(s, Convert.Unit.ETHER).toBigInteger()

        Flowable.just(1).flatMap {

            IBContractUtil.depositIn(activity, TransferUtil.getWeb3j(), mCredentials,
                    inputAmount, mGasPrice, mGasLimit, this@AbonusFragment.encodedFunction, nestAbonus)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(SendInportSubscriber(this@AbonusFragment, s, activity, true))

    }

    /**
     * Shows the pool balance cut to 8 decimals. On failure the previous text stays.
     */
    private fun getPoolBalance() {
        IBContractUtil.getAbonusBalance(TransferUtil.getWeb3j(), currentWallet.address)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
            .subscribe(object : HLSubscriber<BigInteger>() {
                override fun success(data: BigInteger?) {
                    val poolBalance = Convert.fromWei(data.toString(), Convert.Unit.ETHER).setScale(8, BigDecimal.ROUND_DOWN)
                    binding.dividingPool.text = poolBalance.toPlainString()
                }

                override fun failure(error: HLError?) {

                }
            })
    }

    /**
     * Signs the approval call against the fixed token address. isApprove still holds the state
     * from before the send, so a not-yet-approved wallet gets the approve label and
     * MESSAGE_STSTUS_APPROVE, and an approved one gets the cancel pair; the record uses nestSave.
     */
    private fun sendApprove(mGasPrice: BigInteger) {
        val activity = this.activity
        IBContractUtil.ERC20Approve(activity, TransferUtil.getWeb3j(), mCredentials, "0xd0e4827a0998ae0b0b89edd9ebc4e05e18b5f833", mGasPrice, mGasLimit, encodedFunction)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HLSubscriber<String>(activity, true) {
                override fun success(data: String) {
                    mTxHash = data
                    val option = if (!isApprove) getString(R.string.approve) else getString(R.string.approve_cancel)

                    val assetChangeList = AssetChangeList()
                    assetChangeList.assetChangeBeans.add(AssetChangeBean(option, "$option NEST", "0xd0e4827a0998ae0b0b89edd9ebc4e05e18b5f833", 18, "NEST"))
                    val toJson = Singleton.gson().toJson(assetChangeList)

                    val type = if (isApprove) ContractStatus.MESSAGE_STSTUS_APPROVE_CANCEL else ContractStatus.MESSAGE_STSTUS_APPROVE
                    paddingTransaction(type, nestSave, toJson)
                }

                override fun failure(error: HLError) {

                }
            })
    }

    /**
     * 跳转交易记录详情
     */
    fun paddingTransaction(txStatusValue: Int, contractAddress: String,
                           assetChangeListJson: String) {
        // Requires mTxHash to be set first. The hash, status and contract are saved, and the same
        // values are then passed to TxRecordDetailActivity.
        saveMessageAndPush(-1L, mTxHash, 1, txStatusValue, 4, contractAddress, assetChangeListJson)

        val intent = Intent(activity, TxRecordDetailActivity::class.java)
        intent.putExtra("txHash", mTxHash)
        intent.putExtra("navigateType", 2)
        intent.putExtra("assetChangeListJson", assetChangeListJson)
        intent.putExtra("contractAddress", contractAddress)
        intent.putExtra("msgStatus", txStatusValue)
        startActivity(intent)
    }

    /**
     * Uses the default locale's grouping symbol, e.g. 1234567 becomes "1,234,567" where the
     * separator is a comma.
     */
    private fun valueDisplay(value: Long): String {
        return DecimalFormat("#,###").format(value)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the timer stops onFinish from starting a reload after the fragment is
        // destroyed.
        countDownTimer?.cancel()
        countDownTimer = null
    }
}
