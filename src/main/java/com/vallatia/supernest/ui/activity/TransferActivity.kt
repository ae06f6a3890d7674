/*
 * Activity that sends ETH or an ERC-20 token from the current wallet to an address that is typed
 * in or scanned from a QR code. On creation it loads the balances and the network gas price; for
 * tokens it first estimates a gas limit. A slider then scales the gas price to give the fee. Each
 * edit of the amount, the address or the slider re-runs balance checks that set three flags, and
 * the next button is enabled only while all three hold. Next opens a confirmation popup and then a
 * password dialog; the decrypted credentials sign the transaction, and on success a record is
 * saved and a detail screen opens.
 */
package com.vallatia.supernest.ui.activity

import android.Manifest
import android.arch.lifecycle.Lifecycle
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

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
import com.vallatia.supernest.utils.PopupWindowUtil
import com.vallatia.supernest.utils.Singleton
import com.vallatia.supernest.utils.SnackbarUtil
import com.vallatia.supernest.utils.TransferUtil
import com.vallatia.supernest.zxinglibrary.android.CaptureActivity
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal
import java.math.BigInteger

import kotlinx.android.synthetic.main.activity_transfer.*

import org.web3j.abi.FunctionEncoder
import org.web3j.abi.TypeReference
import org.web3j.abi.datatypes.Type
import org.web3j.abi.datatypes.generated.Uint256
import org.web3j.crypto.CipherException
import org.web3j.crypto.Credentials
import org.web3j.protocol.core.methods.request.Transaction
import org.web3j.utils.Convert

class TransferActivity : BaseActivity() {
    private var mTokenName: String? = null
    private var mTokenAddress: String? = null
    private var mETHBalance: String? = null
    /**
     * For an ETH transfer this holds the ETH balance too, so checkTokenBalance and balanceCheck
     * read one field for both cases.
     */
    private var mTokenBalance: String? = null
    /**
     * Set only in the password dialog's sure callback and passed to both signing paths in
     * invokeTransfer.
     */
    private var mCredentials: Credentials? = null
    private var mWallet: HLWallet? = null
    private var popupWindow: PopupWindow? = null
    /**
     * Assigned only in the success callbacks, right before paddingTransaction reads it; reading it
     * earlier would throw UninitializedPropertyAccessException.
     */
    private lateinit var mTxHash: String
    /**
     * Network gas price in wei, raised to at least 1 Gwei; the slider scales from this base.
     */
    private var gasPrice: BigInteger? = null
    private var inputWalletPswDialog: InputWalletPswDialog? = null
    /**
     * Gives the password dialog's security keyboard a number layout by default.
     */
    private val securityConfigure: SecurityConfigure =
        SecurityConfigure().setDefaultKeyboardType(KeyboardType.NUMBER)
    /**
     * Trimmed amount text; it stays null until the first edit, and the checks treat null and "" as
     * no amount.
     */
    private var mAmount: String? = null
    private var isTokenEnough = false
    private var isGasEnough = false

    private var isAddressLengthEnough = false
    private lateinit var mAddress: String

    private var isKnow = false
    /**
     * 21000 is the standard gas limit for a plain ETH transfer; for tokens initData replaces it
     * with an estimate.
     */
    private var mGasLimit: BigInteger? = BigInteger.valueOf(21000L)
    /**
     * Price actually sent: gasPrice × (1 + progress/10), computed in updateSeekBar.
     */
    private var mGasPrice: BigInteger? = null
    /**
     * Fee in ETH, mGasLimit × mGasPrice; it is shown on screen and in the confirmation popup.
     */
    private var gas: BigDecimal? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer)
        //头部返回
        toolbar.setNavigationOnClickListener { finish() }
        mTokenName = intent.getStringExtra(Constants.ASSETS_NAME)
        mTokenAddress = intent.getStringExtra(Constants.ASSETS_ADDRESS)
        // Read once here; later code uses mWallet!!, so a null current wallet would throw there.
        mWallet = HLWalletManager.shared().getCurrentWallet(this)
        // initData only starts asynchronous loads whose results arrive on the main thread after
        // onCreate returns, so the listeners registered below are in place by then.
        initData()
        seek_bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Each slider move recomputes price and fee and re-runs the ETH check; progress 0
                // keeps the base price.
                updateSeekBar(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        iv_scan.setOnClickListener {
            //扫描二维码
            AndPermission.with(this)
                .runtime()
                .permission(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .onGranted(Action {
                    val intent = Intent(this@TransferActivity, CaptureActivity::class.java)
                    // Request code 111 is the one onActivityResult accepts.
                    startActivityForResult(intent, 111)
                })
                .onDenied(Action {
                    // When permission is refused, the app's system settings page opens in a new
                    // task so access can be granted there, and a snackbar explains the request.
                    val packageURI = Uri.parse("package:" + packageName)
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    val snackbar = SnackbarUtil.DefaultSnackbar(
                        ll_root,
                        getString(R.string.request_permissions)
                    )
                    snackbar.show()
                })
                .start()
        }
        transfer_amount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The name is compared ignoring case. Clearing the field runs this watcher again
                // with empty text, so mAmount becomes "" and checkTokenBalance clears
                // isTokenEnough.
                if (s != null && s.toString().contains(".") && mTokenName.equals("NN", true)) {
                    transfer_amount.text = SpannableStringBuilder.valueOf("")
                    Toast.makeText(this@TransferActivity, "NN Token 只支持整数转账！", Toast.LENGTH_SHORT).show()
                    return
                }
                mAmount = transfer_amount.text.toString().trim()
                checkTokenBalance()
            }
        })
        target_address.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // 42 is "0x" plus 40 hex digits; only the trimmed length is tested, and each edit
                // also re-runs the balance checks.
                isAddressLengthEnough = s.toString().trim().length == 42
                checkTokenBalance()
            }
        })
        btn_next.setOnClickListener { transferConfirm() }
        // Disabled until updateSeekBar first runs with a loaded gas price, so a drag cannot
        // compute a fee while gasPrice is null.
        seek_bar.isEnabled = false
    }

    private fun transferConfirm() {
        // The popup only summarizes; sending starts from its confirm button.
        popupWindow = PopupWindowUtil.transferPopupWindow(this)
        val mView = popupWindow?.contentView
        val transferType: TextView = mView!!.findViewById(R.id.transfer_type)
        transferType.text = getString(R.string.token_send, mTokenName)
        val amount: TextView = mView.findViewById(R.id.transfer_amount)
        amount.text = mAmount + " " + mTokenName
        val address: TextView = mView.findViewById(R.id.transfer_address)
        address.text = CommomUtil.splitWalletAddress(target_address.text.toString().trim())
        val gasAmount: TextView = mView.findViewById(R.id.gas)
        // gas is the fee from the last updateSeekBar, so the popup shows the fee for the slider's
        // current position.
        gasAmount.text = getString(R.string.eth_amount, gas)
        val buttonConfirm: Button = mView.findViewById(R.id.button_confirm)
        buttonConfirm.setOnClickListener {
            popupWindow!!.dismiss()
            transfer()
        }
        popupWindow!!.showAtLocation(ll_root, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
    }

    private fun transfer() {
        if (null != popupWindow) {
            popupWindow?.dismiss()
        }
        // Password entry dialog; SecurityKeyboard is attached to its content view with the number
        // layout.
        val centerDialog = CenterDialog(R.layout.dlg_input_wallet_pwd, this@TransferActivity)
        SecurityKeyboard(this, centerDialog.contentView, securityConfigure)
        inputWalletPswDialog = InputWalletPswDialog(centerDialog, object : InputWalletPswDialog.BtnListener {
            override fun sure() {
                val walletPsd = inputWalletPswDialog!!.walletPsd
                try {
                    // Decrypts the wallet file with the entered password; a wrong password shows
                    // up as CipherException.
                    mCredentials =
                            Credentials.create(LWallet.decrypt(walletPsd, mWallet!!.walletFile))
                } catch (e: CipherException) {
                    val snackbar = SnackbarUtil.DefaultSnackbar(
                        ll_root,
                        getString(R.string.current_psd_error)
                    )
                    snackbar.show()
                    getStackMsg(e)
                    // Credentials of an earlier send must not carry a wrong password through.
                    return
                }

                if (mCredentials == null) {
                    val snackbar = SnackbarUtil.DefaultSnackbar(
                        ll_root,
                        getString(R.string.current_psd_error)
                    )
                    snackbar.show()
                    return
                }
                // This method closes the dialog only here, after credentials exist; both error
                // paths return with it still showing.
                centerDialog.dismiss()
                invokeTransfer()
            }
        })
    }

    private fun invokeTransfer() {
        // Read again from the field, so the address that is sent is the text at confirm time.
        mAddress = target_address.text.toString().trim()
        //根据币名判断是否执行ETH交易还是Token交易
        if (mTokenName.equals("ETH", true)) {
            // ETH path: sends mAmount as value to mAddress with the slider's price and the 21000
            // limit, since only the token path changes mGasLimit.
            IBContractUtil.rawTransaction(
                this,
                TransferUtil.getWeb3j(),
                mAddress,
                mGasPrice,
                mGasLimit,
                mAmount,
                mWallet,
                mCredentials
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : HLSubscriber<String>(this, true) {
                    override fun success(data: String) {
                        // The hash is stored first because paddingTransaction reads mTxHash.
                        mTxHash = data
                        // One-entry change list, with the amount text plus " ETH", serialized by
                        // the shared Gson and passed both to storage and to the detail screen.
                        val assetChangeListJson = AssetChangeList().apply {
                            getAssetChangeBeans().add(
                                AssetChangeBean(
                                    "转出",
                                    transfer_amount.text.toString()
                                        .trim() + " ETH",
                                    "eth", 18, "NEST"
                                )
                            )
                        }.let {
                            Singleton.gson().toJson(it)
                        }
                        paddingTransaction(
                            ContractStatus.MESSAGE_STSTUS_TRANSFER,
                            target_address.text.toString().trim(), assetChangeListJson
                        )
                    }

                    override fun failure(error: HLError?) {
                        KLog.w(error)
                        if (error?.message != null) {
                            // A message that contains the recipient's hex without "0x", or the
                            // 8-bit alignment text, gets the address-error snackbar; any other
                            // message, and a null one, get the generic failure snackbar.
                            if (error.message!!.contains(mAddress.replace("0x", "")) || error.message!!.contains(
                                    "Bit size must be 8 bit aligned"
                                )
                            ) {
                                val snackbar = SnackbarUtil.DefaultSnackbar(
                                    ll_root, getString(R.string.address_error)
                                )
                                snackbar.show()
                            } else {
                                val snackbar =
                                    SnackbarUtil.DefaultSnackbar(
                                        ll_root,
                                        getString(R.string.transfer_fail)
                                    )
                                snackbar.show()
                            }
                        } else {
                            val snackbar =
                                SnackbarUtil.DefaultSnackbar(ll_root, getString(R.string.transfer_fail))
                            snackbar.show()
                        }
                    }
                })
        } else {
            // Token path: calls the token contract at mTokenAddress with the estimated limit. With
            // from(this) alone, AutoDispose ends a subscription at the event opposite the current
            // state (ON_PAUSE while resumed); this branch names ON_DESTROY.
            IBContractUtil.ERC20Transfer(
                this@TransferActivity,
                TransferUtil.getWeb3j(),
                mCredentials,
                mTokenAddress,
                mAddress,
                mGasPrice,
                mGasLimit,
                mAmount
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(object : HLSubscriber<String>(this@TransferActivity, true) {
                    override fun success(data: String) {
                        mTxHash = data
                        val assetChangeListJson = AssetChangeList().apply {
                            // The fourth argument is 18 for a token named exactly "NEST"
                            // (case-sensitive) and 0 for any other.
                            getAssetChangeBeans().add(
                                AssetChangeBean("转出",
                                    transfer_amount.text.toString()
                                        .trim() + " " + mTokenName, "eth",
                                    if (mTokenName.equals("NEST")) 18 else 0, mTokenName)
                            )
                        }.let {
                            Singleton.gson().toJson(it)
                        }
                        paddingTransaction(
                            ContractStatus.MESSAGE_STSTUS_TRANSFER,
                            target_address.text.toString().trim(), assetChangeListJson
                        )
                    }

                    override fun failure(error: HLError?) {
                        KLog.w(error)
                        KLog.e("===: $error")
                        if (error?.message != null) {
                            // Same classification as the ETH path: recipient hex or alignment text
                            // give the address error, otherwise the generic failure.
                            if (error.message!!.contains(mAddress.replace("0x", "")) || error.message!!.contains("Bit size must be 8 bit aligned")) {
                                val snackbar = SnackbarUtil.DefaultSnackbar(
                                    ll_root, getString(R.string.address_error)
                                )
                                snackbar.show()
                            } else {
                                val snackbar =
                                    SnackbarUtil.DefaultSnackbar(
                                        ll_root,
                                        getString(R.string.transfer_fail)
                                    )
                                snackbar.show()
                            }
                        } else {
                            val snackbar =
                                SnackbarUtil.DefaultSnackbar(ll_root, getString(R.string.transfer_fail))
                            snackbar.show()
                        }
                    }
                })
        }
    }

    private fun initData() {
        tv_transfer_type.text = mTokenName
        // Balance loading differs by path: ETH loads its balance and gas price at once, while
        // tokens estimate the gas limit first.
        if (mTokenName.equals("ETH", true)) {
            getEthBalance()
        } else {
            //估算 Token 转账所需的 gas limit
            val estimateGasLimit = Flowable.just(1)
                .flatMap {
                    // Encodes a transfer(address, uint256) call with a fixed recipient and amount
                    // 1; it is built only to estimate gas and is never sent.
                    val function = org.web3j.abi.datatypes.Function(
                        "transfer",
                        listOf<Type<*>>(
                            org.web3j.abi.datatypes.Address("0x1234567890abcdef1234567890abcdef12345678"),
                            Uint256(1L)
                        ),
                        listOf(object : TypeReference<Type<*>>() {

                        })
                    )
                    val data = FunctionEncoder.encode(function)
                    // The throw reaches failure, which still loads balances, and mGasLimit keeps
                    // 21000.
                    if (Constants.INVALID_ADDRESS == mTokenAddress) throw Exception(
                        "to为0x0000000000000000000000000000000000000000"
                    )
                    // Nonce, gas price and gas limit are null, so the request carries only sender,
                    // token contract and call data.
                    val transaction = Transaction.createFunctionCallTransaction(
                        mWallet!!.address,
                        null,
                        null,
                        null,
                        mTokenAddress,
                        data
                    )
                    val ethEstimateGas = TransferUtil.getWeb3j().ethEstimateGas(transaction).send()
                    // This replaces the 21000 default, so the fee shown for a token transfer uses
                    // the estimated limit. The estimate's amount 1 has one non-zero byte; a real
                    // amount has up to 32, each 12 gas dearer in call data than a zero byte.
                    mGasLimit = ethEstimateGas.amountUsed.add(BigInteger.valueOf(32 * 12L))
                    return@flatMap Flowable.just(1)
                }
            estimateGasLimit.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : HLSubscriber<Int>(this, true) {
                    override fun success(data: Int?) {
                        // Both outcomes load balances, so a failed estimate still fills the
                        // screen, with the default limit.
                        getTokenBalance()
                    }

                    override fun failure(error: HLError?) {
                        getTokenBalance()
                    }
                })
        }

    }

    private fun getEthBalance() {
        val ethBanlance = IBContractUtil.getEthBanlance(TransferUtil.getWeb3j(), mWallet!!.address)
        val ethGasPrice = IBContractUtil.getEthGasPrice(TransferUtil.getWeb3j())
        // zip emits only once both requests have answered; the array is [balance, price as decimal
        // string].
        Flowable.zip(ethBanlance, ethGasPrice, BiFunction<String, BigInteger, Array<String>> { t1, t2 -> arrayOf(t1, t2.toString()) })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : HLSubscriber<Array<String>>(this, true) {
                override fun success(data: Array<String>?) {
                    //可用余额
                    mETHBalance = CommomUtil.decimalTo4Point(data!![0])
                    // The same value goes into mTokenBalance so that the amount check for ETH sees
                    // the ETH balance.
                    mTokenBalance = CommomUtil.decimalTo4Point(data[0])
                    available_amount.text = getString(R.string.available_amount, mTokenName, mETHBalance)
                    eth_available_amount.text =
                        getString(R.string.available_amount, mTokenName, mETHBalance)
                    // Going through BigDecimal drops any fraction of a wei before the floor check.
                    var basePrice = BigDecimal(data[1]).toBigInteger()
                    // Floor at 1 Gwei: a reported 0.5 Gwei (500000000 wei) is raised to 1000000000
                    // wei.
                    if (basePrice < BigInteger.valueOf(1000000000L)) basePrice = BigInteger("1000000000")
                    gasPrice = basePrice
                    // This first fee calculation uses progress 20, three times the base price, but
                    // does not move the slider itself. The call also enables the seek bar.
                    updateSeekBar(20)
                }

                override fun failure(error: HLError?) {
                    KLog.i("异常：" + error + " ")
                    // On failure updateSeekBar never runs, so the seek bar stays disabled and the
                    // fee stays unset.
                    btn_next.isEnabled = false
                }
            })
    }

    private fun getTokenBalance() {
        val tokenBalance = IBContractUtil.getTokenBalance(
            TransferUtil.getWeb3j(),
            mWallet!!.address, mTokenAddress
        )
        val ethBanlance = IBContractUtil.getEthBanlance(TransferUtil.getWeb3j(), mWallet!!.address)
        val ethGasPrice = IBContractUtil.getEthGasPrice(TransferUtil.getWeb3j())
        // Emits [token balance, ETH balance, gas price] only after all three requests answer.
        Flowable.zip(
            tokenBalance, ethBanlance, ethGasPrice,
            Function3<String, String, BigInteger, Array<String>> { t1, t2, t3 -> arrayOf(t1, t2, t3.toString()) })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : HLSubscriber<Array<String>>(this, true) {
                override fun success(data: Array<String>?) {
                    mTokenBalance = CommomUtil.decimalTo4Point(data?.get(0))
                    mETHBalance = CommomUtil.decimalTo4Point(data?.get(1))
                    eth_available_amount.text =
                        getString(R.string.available_amount, "ETH", mETHBalance)
                    available_amount.text =
                        getString(R.string.available_amount, mTokenName, mTokenBalance)
                    // Floored at 1 Gwei like the ETH path, then the fee is computed with the limit
                    // estimated in initData.
                    var basePrice = BigInteger(data?.get(2))
                    if (basePrice < BigInteger("1000000000")) basePrice = BigInteger("1000000000")//GasPrice 不低于 1 Gwei
                    gasPrice = basePrice
                    updateSeekBar(20)
                }

                override fun failure(error: HLError?) {
                    KLog.i("异常：" + error + " ")
                    btn_next.isEnabled = false
                }
            })
    }

    private fun updateSeekBar(progress: Int) {
        // Integer maths: with gasPrice 2000000000 and progress 20, 2e9·20/10 + 2e9 = 6e9 wei,
        // shown as 6 Gwei; progress 5 with 1e9 gives 1.5e9, and the division truncates.
        mGasPrice =
            gasPrice?.multiply(BigInteger("$progress"))?.divide(BigInteger("10"))?.add(gasPrice)
        show_gas_prise.text =
                "${Convert.fromWei(BigDecimal(mGasPrice), Convert.Unit.GWEI)}" + " Gwei"
        // With limit 21000 and price 6e9 wei: 1.26e14 wei = 0.000126 ETH.
        gas =
                Convert.fromWei(mGasLimit?.multiply(mGasPrice).toString(), Convert.Unit.ETHER)
        gas_amount.text = getString(R.string.eth_amount, gas)
        // Because the fee changed, the ETH check runs again; the label is then moved to match the
        // slider.
        checkETHBalance()
        synchronizeSeekText(progress)
        seek_bar.isEnabled = true
    }

    private fun synchronizeSeekText(progress: Int) {
        show_gas_prise.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val labelWidth = show_gas_prise.measuredWidth
        show_gas_prise.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val barWidth = seek_bar.measuredWidth
        //显示 gas price 的 TextView 的布局参数
        val layoutParams =
            show_gas_prise.layoutParams as RelativeLayout.LayoutParams
        // The label moves from 0 to barWidth − labelWidth as progress goes to max; with max 100,
        // bar 600, label 120 and progress 50: 300 − 60 = 240.
        layoutParams.leftMargin =
                (progress.toDouble() / seek_bar.max * barWidth - labelWidth * progress.toDouble() / seek_bar.max).toInt() //让文字跟随滑块位置移动
        show_gas_prise.layoutParams = layoutParams
    }

    private fun checkETHBalance() {
        var balance = 0.0
        var fee = 0.0
        var amount = 0.0
        try {
            // If a value is missing or unparsable, the steps after it are skipped and their values
            // stay 0. The amount comes last, so an empty amount makes the ETH check reduce to
            // balance ≥ fee and still checks the fee of a token transfer.
            fee = gas!!.toDouble()
            balance = mETHBalance!!.toDouble()
            amount = mAmount!!.toDouble()
        } catch (e: Exception) {
            getStackMsg(e)
        }
        val enough: Boolean
        // ETH: balance 0.01 covers amount 0.005 plus fee 0.000126. Token: an ETH balance of 0.0001
        // is below the fee 0.000126, so isGasEnough is false.
        if (mTokenName == "ETH") {
            enough = balance >= amount + fee
        } else {
            enough = balance >= fee
        }
        eth_available_amount.isEnabled = enough
        isGasEnough = enough
        prepareTransfer()
    }

    private fun checkTokenBalance() {
        // With no balance loaded or no amount, isTokenEnough clears and the button state is
        // refreshed.
        if (mTokenBalance == null || mTokenBalance == "" || mAmount == "" || mAmount == null) {
            isTokenEnough = false
            prepareTransfer()
        } else {
            if (balanceCheck()) {
                isTokenEnough = true
                available_amount.isEnabled = true
                // For ETH both labels show the same balance, so both show the result.
                if (mTokenName == "ETH") {
                    eth_available_amount.isEnabled = true
                }
            } else {
                isTokenEnough = false
                available_amount.isEnabled = false
                if (mTokenName == "ETH") {
                    eth_available_amount.isEnabled = false
                }
            }
            prepareTransfer()
        }
    }

    private fun balanceCheck(): Boolean {
        var balance = 0.0
        var fee = 0.0
        var amount = 0.0
        try {
            amount = mAmount!!.toDouble()
            fee = gas!!.toDouble()
            balance = mTokenBalance!!.toDouble()
        } catch (e: NumberFormatException) {
            getStackMsg(e)
        }
        // Tokens compare the amount alone, since the fee is paid in ETH and checked separately;
        // for ETH, balance 0.01 against amount 0.0099 plus fee 0.000126 gives false.
        return if (mTokenName == "ETH") balance >= amount + fee
        else balance >= amount
    }

    private fun getStackMsg(e: Exception): String {
        // Joins each stack frame's text, one per line.
        val sb = StringBuffer()
        val stackArray = e.stackTrace
        for (i in stackArray.indices) {
            val element = stackArray[i]
            sb.append(element.toString() + "\n")
        }
        return sb.toString()
    }

    private fun prepareTransfer() {
        //余额、gas、地址都满足时才可点击下一步
        mAddress = target_address.text.toString().trim()
        btn_next.isEnabled = isTokenEnough && isGasEnough && isAddressLengthEnough
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // setText fires the address watcher, so the length flag and button update just as
                // for typed text.
                val scannedText = data.getStringExtra("codedContent")
                target_address.setText(scannedText)
            } else {
                val snackbar = SnackbarUtil.DefaultSnackbar(
                    ll_root,
                    getString(R.string.scan_cancel)
                )
                snackbar.show()
            }
        }
    }

    fun paddingTransaction(
        txStatusValue: Int,
        contractAddress: String,
        assetChangeListJson: String
    ) {
        // mTxHash must already hold the hash from the success callback; both callers pass the
        // recipient address as contractAddress.
        saveMessageAndPush(
            -1L,
            mTxHash,
            1,
            txStatusValue,
            4,
            contractAddress, assetChangeListJson
        )
        // The detail screen gets the same hash, status and change-list JSON that were just saved.
        startActivity(Intent(this, TxRecordDetailActivity::class.java).apply {
            putExtra("txHash", mTxHash)
            putExtra("navigateType", 2)
            putExtra("assetChangeListJson", assetChangeListJson)
            putExtra("contractAddress", contractAddress)
            putExtra("msgStatus", txStatusValue)
        })
    }


}
