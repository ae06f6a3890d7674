/*
 * Creates and opens keystore files by delegating to web3j's Wallet.
 */
package com.vallatia.supernest.manager;

import org.web3j.crypto.CipherException;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.Wallet;
import org.web3j.crypto.WalletFile;

/**
 * keystore 加解密 (web3j Wallet, 轻量 scrypt 参数)
 */
public class LWallet {

    public static WalletFile create(String password, ECKeyPair ecKeyPair) throws CipherException {
        return Wallet.createLight(password, ecKeyPair);
    }

    /**
     * 密码错误时抛出 CipherException
     */
    public static ECKeyPair decrypt(String password, WalletFile walletFile) throws CipherException {
        // The password is checked during decryption; a wrong one is reported as CipherException.
        return Wallet.decrypt(password, walletFile);
    }
}
