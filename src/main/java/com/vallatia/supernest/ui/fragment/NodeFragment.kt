/*
 * Shows the current wallet's NN token balance and the NEST amount it can claim from a node
 * contract, and takes the user through claiming it. On each resume, getNNBalance finds the node
 * contract address through the mapping contract and reads the claimable amount and the NN balance
 * in parallel, then fills the screen. The claim button runs a fixed chain: receive encodes the
 * call and estimates gas, showPopupWindow lets the user pick a gas price, invokePasswordInput
 * decrypts the wallet into credentials, and getNest sends the transaction before
 * paddingTransaction records it and opens its detail screen. Each step leaves its result in a
 * field that later steps read, so the steps only work in that order.
 */
package com.vallatia.supernest.ui.fragment

import android.arch.lifecycle.LifecycleOwner
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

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
import com.vallatia.supernest.contract.NestNodeContract
import com.vallatia.supernest.cumtom.OnMultiClickListener
import com.vallatia.supernest.dialog.CenterDialog
import com.vallatia.supernest.dialog.InputWalletPswDialog
import com.vallatia.supernest.manager.HLError
import com.vallatia.supernest.manager.HLSubscriber
import com.vallatia.supernest.manager.HLWallet
import com.vallatia.supernest.manager.HLWalletManager
import com.vallatia.supernest.manager.LWallet
import com.vallatia.supernest.ui.activity.NodeEquityStatementActivity
import com.vallatia.supernest.ui.activity.NodeManagerActivity
import com.vallatia.supernest.ui.activity.TxRecordDetailActivity
import com.vallatia.supernest.utils.CommomUtil
import com.vallatia.supernest.utils.IBContractUtil
import com.vallatia.supernest.utils.KLog
import com.vallatia.supernest.utils.PopupWindowUtil
import com.vallatia.supernest.utils.Singleton
import com.vallatia.supernest.utils.SnackbarUtil
import com.vallatia.supernest.utils.ToastUtils
import com.vallatia.supernest.utils.TransferUtil
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal
import java.math.BigInteger

import org.web3j.abi.FunctionEncoder
import org.web3j.abi.TypeReference
import org.web3j.abi.datatypes.Type
import org.web3j.crypto.CipherException
import org.web3j.crypto.Credentials
import org.web3j.protocol.core.methods.request.Transaction
import org.web3j.tx.ReadonlyTransactionManager
import org.web3j.tx.TransactionManager
import org.web3j.utils.Convert

class NodeFragment : BaseFragment() {
    /**
     * Replaced on every onResume; the claim chain and the ETH balance lookup read its address and
     * wallet file with a non-null assertion.
     */
    private var currentWallet: HLWallet? = null
    private lateinit var nodeAssignmentAddress: String
    /**
     * Claimable NEST as a two-decimal string from getNNBalance, shown in the popup and recorded
     * with the transaction.
     */
    private var availableNest: String? = null
    /**
     * ABI-encoded nodeGet call data, built in receive and sent unchanged by getNest.
     */
    private var encodedFunction: String? = null
    /**
     * Gas estimate from receive; it is used for the fee label and as the gas limit of the claim
     * transaction.
     */
    private var mGasLimit: BigInteger? = null
    /**
     * Node contract address from the latest getNNBalance result; it is the target of the gas
     * estimate and the claim.
     */
    private var nestNodeContractAddress: String? = null
    /**
     * Base gas price in wei, set by getEthPrice to at least 1 Gwei; the seek bar scales it into
     * mGasPrice.
     */
    private var gasPrice: BigInteger? = null
    private var isFirst = true
    private var isKnow = false
    private var inputWalletPswDialog: InputWalletPswDialog? = null
    /**
     * Built from the decrypted wallet after a correct password and used only by getNest to sign.
     */
    private var credentials: Credentials? = null
    /**
     * Gas price the user picked on the seek bar, passed to getNest.
     */
    private var mGasPrice: BigInteger? = null
    /**
     * Hash returned by the claim transaction; paddingTransaction stores it and hands it to the
     * detail screen.
     */
    private var mTxHash: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_node, container, false)
    }

    /**
     * Wires the static controls once; balances are loaded in onResume, not here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val btnReceive = getView()!!.findViewById<Button>(R.id.btn_get)
        setOnMultiClickListener(btnReceive, object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                receive()
            }
        })
        val ivAddNn = getView()!!.findViewById<ImageView>(R.id.iv_node_profit)
        setOnMultiClickListener(ivAddNn, object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                startActivity(Intent(activity, NodeEquityStatementActivity::class.java))
            }
        })
        // A tap passes the shown NN address to CommomUtil.navigateToEthScan and a long press
        // copies it; both read the label text at that moment, which getNNBalance fills in.
        getView()!!.findViewById<TextView>(R.id.tv_nn_address)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    CommomUtil.navigateToEthScan(
                        context,
                        true,
                        getView()!!.findViewById<TextView>(R.id.tv_nn_address).text.toString()
                    )
                }
            })
        getView()!!.findViewById<TextView>(R.id.tv_nn_address)
            .setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    CommomUtil.copy(
                        context,
                        getView()!!.findViewById<TextView>(R.id.tv_nn_address).text.toString()
                    )
                    return true
                }
            });
        getView()!!.findViewById<RelativeLayout>(R.id.rl_node_manager)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    startActivity(Intent(context, NodeManagerActivity::class.java))
                }
            })
    }

    /**
     * Reloads the wallet and balances on every resume, so returning from another screen or
     * switching wallets refreshes the view.
     */
    override fun onResume() {
        super.onResume()
        currentWallet = HLWalletManager.shared().getCurrentWallet(activity)
        getNNBalance(currentWallet)
    }

    /**
     * Zips two background lookups into one array of [node contract address, claimable NEST, NN
     * balance] and applies it on the main thread, tied to the activity lifecycle through
     * AutoDispose.
     */
    private fun getNNBalance(currentWallet: HLWallet?) {
        // These values only satisfy the contract wrapper loaders; the read-only transaction
        // manager below makes calls without sending transactions.
        val gasPrice = Convert.toWei("3", Convert.Unit.GWEI).toBigInteger()
        val gasLimit = BigInteger.valueOf(1000000)

        // just(1) exists only to run the blocking contract reads once inside map on the io
        // scheduler chosen further down.
        val flowable: Flowable<Array<String>> = Flowable.just(1)
            .map(object : Function<Int, Array<String>> {

                @Throws(Exception::class)
                override fun apply(t: Int): Array<String> {
                    val web3j = TransferUtil.getWeb3j()
                    val transactionManager: TransactionManager =
                        ReadonlyTransactionManager(web3j, currentWallet!!.address)
                    val mapping = MappingContract.load(
                        Constants.MappingAddress,
                        TransferUtil.getWeb3j(),
                        transactionManager,
                        gasPrice,
                        gasLimit
                    )

                    // Looks up the node contract address by name in the mapping contract; it is
                    // written to a lateinit field from the worker thread.
                    nodeAssignmentAddress =
                        mapping.checkAddress("nodeAssignment").send()

                    val nodeAssignmentContract =
                        NestNodeContract.load(
                            nodeAssignmentAddress,
                            TransferUtil.getWeb3j(),
                            transactionManager,
                            gasPrice,
                            gasLimit
                        )
                    // get() blocks the worker thread until the call returns, which keeps the whole
                    // map step synchronous.
                    val checkNodeNum: BigInteger = nodeAssignmentContract.checkNodeNum().sendAsync().get()
                    // Converts wei to whole tokens and rounds down to two places, so
                    // 1234567890000000000 wei becomes "1.23".
                    val claimableNest: String = Convert.fromWei(checkNodeNum.toString(), Convert.Unit.ETHER).setScale(2, BigDecimal.ROUND_DOWN).toPlainString()
                    return arrayOf(nodeAssignmentAddress, claimableNest)
                }
            })
        val balance =
            IBContractUtil.getTokenBalance(
                TransferUtil.getWeb3j(),
                currentWallet!!.address,
                Constants.NN_ADDRESS
            )
        // zip waits for both sources and pairs their first items; if either fails, failure runs
        // and the screen is not updated.
        Flowable.zip(
            flowable, balance,
            object : BiFunction<Array<String>, String, Array<String>> {
                override fun apply(t1: Array<String>, t2: String): Array<String> {
                    return arrayOf(t1[0], t1[1], t2)
                }
            }
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity as LifecycleOwner)))
            .subscribe(object : HLSubscriber<Array<String>?>(activity, false) {
                override fun success(data: Array<String>?) {

                    val nn = BigDecimal(data!![2])
                    val nest = BigDecimal(data[1])
                    availableNest = data[1]
                    nestNodeContractAddress = data[0]
                    // The claim button is enabled only when the NN balance is non-zero and
                    // something is claimable.
                    if (nn == BigDecimal.valueOf(0)) {
                        view!!.findViewById<Button>(R.id.btn_get)?.isEnabled =
                                false
                    } else {
                        // BigDecimal equality also compares scale, so zero is given scale 2 to
                        // match the two-decimal claimable value; "0.00" disables the button.
                        view!!.findViewById<Button>(R.id.btn_get)?.isEnabled = nest != BigDecimal.valueOf(0).setScale(2, BigDecimal.ROUND_DOWN)
                    }
                    view!!.findViewById<TextView>(R.id.tv_nn_address).text =
                        Constants.NN_ADDRESS
                    view!!.findViewById<TextView>(R.id.tv_nn_amount).text =
                        data[2]
                    view!!.findViewById<TextView>(R.id.tv_nest_amount).text =
                        data[1]
                }

                // A network or contract error leaves the previous values on screen and shows a
                // toast.
                override fun failure(error: HLError?) {
                    KLog.e("=== $error")
                    ToastUtils.showShort(getString(R.string.net_error))
                }
            })

    }

    /**
     * First step of the claim chain: it builds the nodeGet call and estimates its gas off the main
     * thread, then opens the confirmation popup either way.
     */
    private fun receive() {
        Flowable.just(1).flatMap(object : Function<Int, Flowable<Int>> {
            override fun apply(t: Int): Flowable<Int> {
                val function = org.web3j.abi.datatypes.Function(
                    "nodeGet",
                    emptyList<Type<*>>(),
                    emptyList<TypeReference<*>>()
                )
                // Stored so that getNest sends exactly the data that was estimated.
                encodedFunction = FunctionEncoder.encode(function)

                // Leaves nonce and value null so the node fills defaults for the estimate;
                // gasPrice here is whatever the field holds at that moment.
                val transaction = Transaction.createFunctionCallTransaction(
                    currentWallet!!.address,
                    null,
                    gasPrice,
                    null,
                    nestNodeContractAddress,
                    encodedFunction
                )

                val ethEstimateGas = TransferUtil.getWeb3j()
                    .ethEstimateGas(transaction)
                    .send()

                // amountUsed is the estimate returned by the node and becomes the transaction gas
                // limit.
                mGasLimit = ethEstimateGas.amountUsed

                return Flowable.just(1)

            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity as LifecycleOwner)))
            .subscribe(object : HLSubscriber<Int?>(activity, true) {
                // A failed estimate still shows the popup but with the submit button disabled.
                override fun failure(error: HLError?) {
                    showPopupWindow(false)
                }

                override fun success(data: Int?) {
                    showPopupWindow(true)
                }
            })

    }

    /**
     * Builds the confirmation popup: target address, amount, ETH balance and a gas price slider
     * that is enabled only once a base gas price is known.
     */
    private fun showPopupWindow(available: Boolean) {
        val popupWindow = PopupWindowUtil.contracTransactionPopupWindow(activity)
        val contentview = popupWindow.contentView
        val tvTitle = contentview.findViewById<View>(R.id.transfer_type) as TextView
        val tvAddress = contentview.findViewById<View>(R.id.transfer_address) as TextView
        // Shows a shortened form of the contract address; it stays empty while no address is
        // loaded.
        tvAddress.text = nestNodeContractAddress?.let { dealWithAddress(it) }
        val btnSubmit = contentview.findViewById<Button>(R.id.btn_transaction_sure)
        val tvAmount = contentview.findViewById<View>(R.id.tv_transaction_amount) as TextView
        tvAmount.text = "$availableNest NEST"
        tvTitle.text = "领取NEST"
        btnSubmit.text = "领取NEST"
        val tvEthAmount = contentview.findViewById<TextView>(R.id.tv_gas_amount)
        if (!available) {
            btnSubmit.isEnabled = false
        }
        // Submitting closes the popup and moves on to the password dialog; mGasPrice at this point
        // is the value from the last slider change.
        btnSubmit.setOnClickListener(View.OnClickListener {
            popupWindow.dismiss()
            invokePasswordInput()
        })
        val sGas = contentview.findViewById<SeekBar>(R.id.s_gas)
        val tvGasPrice = contentview.findViewById<TextView>(R.id.tv_gas_price)
        val tvGasTotal = contentview.findViewById<TextView>(R.id.tv_gas_all)
        // Kept disabled until getEthPrice sets gasPrice, because the listener dereferences it.
        sGas.isEnabled = false
        // Loads the ETH balance, then the gas price, which enables the slider and sets its
        // progress.
        getETHAvailable(tvEthAmount, sGas)
        sGas.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Price = base × (1 + progress/10), so progress 20 with a 1 Gwei base gives 3
                // Gwei; the multiplication happens before the integer division to keep precision.
                mGasPrice = gasPrice!!.multiply(BigInteger("$progress")).divide(BigInteger("10"))
                    .add(gasPrice)
                tvGasPrice.text = Convert.fromWei(
                    mGasPrice.toString(),
                    Convert.Unit.GWEI
                ).toString() + " Gwei"
                // Without a gas estimate only the price label updates and the fee total is left
                // unchanged.
                val gasLimit = mGasLimit ?: return
                // Fee in ETH = gas limit × price, so 50000 gas at 3 Gwei shows 0.00015.
                val fromWei = Convert.fromWei(
                    gasLimit.multiply
                        (mGasPrice).toString(),
                    Convert.Unit.ETHER
                )
                tvGasTotal.text = getString(R.string.eth_amount, fromWei)
                // Measures the label with unspecified specs to get its natural width for the new
                // text before positioning it.
                val w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                val h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                tvGasPrice.measure(w, h)
                val tvGasPriceWidth = tvGasPrice.measuredWidth
                val w1 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                val h1 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                tvGasPrice.measure(w1, h1)
                val sw = seekBar.measuredWidth
                // The margin is progress/max × (seek bar width − label width), so it is 0 at the
                // left end and places the label's right edge at the bar's right edge at the
                // maximum.
                val params =
                    tvGasPrice.layoutParams as RelativeLayout.LayoutParams
                // Keep the gas price label above the seek bar thumb
                params.leftMargin =
                    (sw * (progress.toDouble() / seekBar.max) - tvGasPriceWidth * (progress.toDouble() / seekBar.max)).toInt()
                tvGasPrice.layoutParams = params
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // Anchored to the fragment's root layout at the bottom centre of the screen.
        popupWindow.showAtLocation(
            view!!.findViewById<LinearLayout>(R.id.ll_root),
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0
        )
    }

    /**
     * Opens a centred password dialog with a number-first security keyboard; confirming decrypts
     * the current wallet and, only on success, starts the claim.
     */
    private fun invokePasswordInput() {
        val securityConfigure =
            SecurityConfigure().setDefaultKeyboardType(KeyboardType.NUMBER)
        val pwdDialog =
            CenterDialog(R.layout.dlg_input_wallet_pwd, activity)
        SecurityKeyboard(
            activity, pwdDialog.contentView, securityConfigure
        )
        inputWalletPswDialog =
            InputWalletPswDialog(pwdDialog, object : InputWalletPswDialog.BtnListener {
                override fun sure() {
                    val pwd = inputWalletPswDialog!!.walletPsd
                    // A wrong password makes LWallet.decrypt throw CipherException; the dialog
                    // stays open so the user can retry.
                    try {
                        credentials =
                            Credentials.create(
                                LWallet.decrypt(
                                    pwd,
                                    currentWallet!!.walletFile
                                )
                            )
                    } catch (e: CipherException) {
                        SnackbarUtil.DefaultSnackbar(
                            view!!.findViewById<LinearLayout>(R.id.ll_root),
                            getString(R.string.current_psd_error)
                        )
                            .show()
                        return
                    }
                    // A null result is treated the same as a wrong password.
                    if (credentials == null) {
                        SnackbarUtil.DefaultSnackbar(
                            view!!.findViewById<LinearLayout>(R.id.ll_root),
                            getString(R.string.current_psd_error)
                        )
                            .show()
                        return
                    }
                    // Closes the dialog only after credentials exist, because getNest signs with
                    // them.
                    pwdDialog.dismiss()
                    getNest()
                }

            })
    }

    /**
     * Sends the claim with the values gathered by the earlier steps: credentials, the chosen gas
     * price, the estimated gas limit, the node contract address and the encoded call.
     */
    private fun getNest() {
        IBContractUtil.getNest(
            activity,
            TransferUtil.getWeb3j(),
            credentials,
            mGasPrice,
            mGasLimit,
            nestNodeContractAddress,
            encodedFunction
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HLSubscriber<String?>(activity, true) {
                override fun success(data: String?) {
                    // Only a non-null hash is recorded; a null result ends silently.
                    data?.let {
                        mTxHash = data
                        val assetChangeList =
                            AssetChangeList()
                        // Describes the expected balance change as the claimable NEST amount of
                        // the NEST token with 18 decimals; it is serialized with Gson for the
                        // stored record.
                        assetChangeList.assetChangeBeans.add(
                            AssetChangeBean(
                                "领取NEST",
                                "$availableNest NEST",
                                Constants.ASSETS_NEST_ADDRESS,
                                18,
                                "NEST"
                            )
                        )
                        val assetChangeJson =
                            Singleton.gson()
                                .toJson(assetChangeList)
                        paddingTransaction(
                            ContractStatus.MESSAGE_STSTUS_GET_NEST,
                            assetChangeJson
                        )
                    }
                }

                // Failures are only logged, with no message shown to the user.
                override fun failure(error: HLError?) {
                    KLog.e("领取失败 $error")
                }
            })

    }

    /**
     * Saves a pending record for the new transaction through saveMessageAndPush, then opens its
     * detail screen with the same hash, amount, contract address and status.
     */
    private fun paddingTransaction(
        txStatusValue: Int,
        assetChangeListJson: String
    ) {

        saveMessageAndPush(
            -1L,
            mTxHash,
            1,
            txStatusValue,
            4,
            nestNodeContractAddress,
            assetChangeListJson
        )
        // The detail activity receives the hash, the claim amount, the contract address and the
        // status value passed in.
        val intent = Intent(activity, TxRecordDetailActivity::class.java)
        intent.putExtra("txType", "领取")
        intent.putExtra("txHash", mTxHash)
        intent.putExtra("navigateType", 2)
        intent.putExtra("transferAmount", availableNest)
        intent.putExtra("contractAddress", nestNodeContractAddress)
        intent.putExtra("msgStatus", txStatusValue)
        startActivity(intent)
    }



    /**
     * Shows the wallet's ETH balance in the popup and, only after that succeeds, loads the gas
     * price that enables the slider; if the balance lookup fails, the slider stays disabled.
     */
    private fun getETHAvailable(tvAvailableEth: TextView?, seekBar: SeekBar?) {
        val balance = IBContractUtil.getEthBanlance(
            TransferUtil.getWeb3j(),
            currentWallet!!.address
        )
        balance.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HLSubscriber<String?>() {
                override fun failure(error: HLError?) {}
                override fun success(data: String?) {
                    val balanceStr =
                        CommomUtil.decimalTo4Point(data)
                    tvAvailableEth!!.text =
                        getString(R.string.current_token_amount, "ETH", balanceStr)
                    seekBar?.let { getEthPrice(it) }
                }
            })
    }

    /**
     * Sets the base gas price from the node with a floor of 1 Gwei, then enables the slider and
     * sets its progress to 20, which triggers the listener when the value changes.
     */
    private fun getEthPrice(seekBar: SeekBar) {
        val ethGasPrice =
            IBContractUtil.getEthGasPrice(TransferUtil.getWeb3j())
        ethGasPrice.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HLSubscriber<BigInteger?>() {
                override fun failure(error: HLError?) {
                    // If the price lookup fails, 1 Gwei is used so the slider still works.
                    gasPrice = BigInteger("1000000000")
                    seekBar.isEnabled = true
                    seekBar.progress = 20
                }

                override fun success(data: BigInteger?) {
                    KLog.w("EthPrice = $data")
                    // Node prices below 1 Gwei are raised to 1 Gwei, so 0.5 Gwei becomes 1 Gwei
                    // and 20 Gwei stays 20.
                    gasPrice =
                        if (data!!.compareTo(BigInteger("1000000000")) == -1) BigInteger("1000000000") else data
                    seekBar.isEnabled = true
                    seekBar.progress = 20
                }
            })
    }

    /**
     * Addresses longer than 18 characters become the first 8 characters, "...", and the last 8, so
     * a 42-character address shows as 19 characters; shorter strings are returned unchanged.
     */
    private fun dealWithAddress(contractAddress: String): String {
        var nAddress = contractAddress
        if (nAddress.length > 18) {
            nAddress =
                StringBuilder().append(contractAddress.substring(0, 8)).append("...").append(
                    contractAddress.substring(
                        contractAddress.length - 8
                    )
                ).toString()
        }
        return nAddress
    }
}
