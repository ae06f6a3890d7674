/*
 * Imports a wallet from a typed private key. The input hints are set in code, and the import tap
 * checks that no field is empty. It then checks the key's length and hex digits, derives a key
 * pair and passes it to HLWalletManager with the name and password. Finally it starts MainActivity
 * as the only activity in the task.
 */
package com.vallatia.supernest.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.vallatia.supernest.R
import com.vallatia.supernest.manager.HLWalletManager
import com.vallatia.supernest.ui.activity.MainActivity
import com.vallatia.supernest.utils.ToastUtils
import org.web3j.crypto.ECKeyPair
import org.web3j.crypto.WalletUtils
import org.web3j.utils.Numeric

/**
 * 私钥导入: 私钥, 钱包名称和新密码
 */
class UnlockPrivateKeyFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_unlock_wallet, container, false)
        val etContent = view.findViewById<EditText>(R.id.et_content)
        val etWalletPsd = view.findViewById<EditText>(R.id.et_wallet_psd)
        etContent.setHint(R.string.private_key_hint)
        etWalletPsd.setHint(R.string.wallet_psd_hint)

        view.findViewById<Button>(R.id.btn_import).setOnClickListener {
            val privateKey = etContent.text.toString().trim()
            val walletName = view.findViewById<EditText>(R.id.et_wallet_name).text.toString().trim()
            // The password is not trimmed, so leading or trailing spaces become part of it, while
            // the key and the name are trimmed.
            val walletPsd = etWalletPsd.text.toString()
            if (privateKey.isEmpty() || walletName.isEmpty() || walletPsd.isEmpty()) {
                ToastUtils.showShort(getString(R.string.input_empty))
                return@setOnClickListener
            }
            // isValidPrivateKey checks the length only
            if (!WalletUtils.isValidPrivateKey(privateKey) || !Numeric.cleanHexPrefix(privateKey).matches(Regex("[0-9a-fA-F]+"))) {
                ToastUtils.showShort(getString(R.string.private_key_error))
                return@setOnClickListener
            }
            // ECKeyPair.create derives the public key from the private key value, and toBigInt
            // also accepts the 0x prefix.
            HLWalletManager.shared().saveWallet(activity, walletName, walletPsd, ECKeyPair.create(Numeric.toBigInt(privateKey)))
            // NEW_TASK together with CLEAR_TASK removes the activities already in the task, so
            // Back from MainActivity does not return to this import screen.
            startActivity(Intent(activity, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
        return view
    }
}
