/*
 * Wallet record that is stored as JSON by HLWalletManager. The mnemonic field is transient, so
 * Gson leaves it out of the saved JSON.
 */
package com.vallatia.supernest.manager;

import org.web3j.crypto.WalletFile;

/**
 * 钱包: 地址, 名称和加密后的keystore. 助记词只在创建时放在内存里(transient, 不保存).
 */
public class HLWallet {

    private String address;
    private String walletName;
    private WalletFile walletFile;
    private transient String mnemonic;

    public HLWallet(String walletName, WalletFile walletFile) {
        // The "0x" prefix is added to the keystore's address; comparisons elsewhere use this
        // prefixed form.
        this.address = "0x" + walletFile.getAddress();
        this.walletName = walletName;
        this.walletFile = walletFile;
    }

    public String getAddress() {
        return address;
    }

    public String getWalletName() {
        return walletName;
    }

    public WalletFile getWalletFile() {
        return walletFile;
    }

    public String getMnemonic() {
        return mnemonic;
    }

    public void setMnemonic(String mnemonic) {
        this.mnemonic = mnemonic;
    }
}
