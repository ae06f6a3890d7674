/*
 * Imports a wallet from pasted keystore JSON. It parses the JSON into a web3j WalletFile, decrypts
 * it with the typed password, saves the key pair under the new name, and restarts the app at the
 * main screen. The layout is shared with the mnemonic import, so only the hints differ.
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
import com.vallatia.supernest.manager.LWallet
import com.vallatia.supernest.ui.activity.MainActivity
import com.vallatia.supernest.utils.ToastUtils
import org.web3j.crypto.CipherException
import org.web3j.crypto.WalletFile
import org.web3j.protocol.ObjectMapperFactory

/**
 * keystore 导入: keystore JSON, 钱包名称和 keystore 的密码(导入后仍用这个密码)
 */
class UnlockKeystoreFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_unlock_wallet, container, false)
        val etContent = view.findViewById<EditText>(R.id.et_content)
        val etWalletPsd = view.findViewById<EditText>(R.id.et_wallet_psd)
        etContent.setHint(R.string.keystore_hint)
        etWalletPsd.setHint(R.string.keystore_psd_hint)

        view.findViewById<Button>(R.id.btn_import).setOnClickListener {
            // The JSON and name are trimmed, but the password is used exactly as typed.
            val keystore = etContent.text.toString().trim()
            val walletName = view.findViewById<EditText>(R.id.et_wallet_name).text.toString().trim()
            val walletPsd = etWalletPsd.text.toString()
            if (keystore.isEmpty() || walletName.isEmpty() || walletPsd.isEmpty()) {
                ToastUtils.showShort(getString(R.string.input_empty))
                return@setOnClickListener
            }
            // Parse errors and decryption errors both surface here. The first matching catch wins,
            // so CipherException must stay above Exception to be reported as a wrong password.
            val ecKeyPair = try {
                LWallet.decrypt(walletPsd, ObjectMapperFactory.getObjectMapper().readValue(keystore, WalletFile::class.java))
            } catch (e: CipherException) {
                ToastUtils.showShort(getString(R.string.current_psd_error))
                return@setOnClickListener
            } catch (e: Exception) {
                // 不是 keystore 的 JSON
                ToastUtils.showShort(getString(R.string.keystore_error))
                return@setOnClickListener
            }
            HLWalletManager.shared().saveWallet(activity, walletName, walletPsd, ecKeyPair)
            // NEW_TASK with CLEAR_TASK removes the import screens, so back cannot return to them.
            startActivity(Intent(activity, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
        return view
    }
}
