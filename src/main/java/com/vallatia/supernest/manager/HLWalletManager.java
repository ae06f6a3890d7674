/*
 * Stores wallets in one SharedPreferences file. One key holds the JSON list of wallets and another
 * holds the current wallet's address. Every read parses the list again, and every save rewrites
 * the whole list. Creating a wallet generates a mnemonic and derives a key pair from it;
 * saveWallet then encrypts the key into a keystore, saves it and makes it current, and the
 * mnemonic comes back on the returned wallet. The Gson instance delegates WalletFile to web3j's
 * own Jackson mapping.
 */
package com.vallatia.supernest.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.vallatia.supernest.SuperApplication;
import com.vallatia.supernest.constant.Tag;

import org.web3j.crypto.Bip32ECKeyPair;
import org.web3j.crypto.Bip44WalletUtils;
import org.web3j.crypto.CipherException;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.MnemonicUtils;
import org.web3j.crypto.WalletFile;
import org.web3j.protocol.ObjectMapperFactory;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * 钱包管理: 钱包列表(keystore JSON)和当前钱包地址保存在 SharedPreferences 里 (键见 Tag)
 */
public class HLWalletManager {

    /**
     * A single instance is created at class load and shared by all callers.
     */
    private static final HLWalletManager manager = new HLWalletManager();

    private final Gson gson = new GsonBuilder().registerTypeAdapter(WalletFile.class, new WalletFileAdapter()).create();

    public static HLWalletManager shared() {
        return manager;
    }

    /**
     * The file comes from SuperApplication.instance, not from a caller's context.
     */
    private SharedPreferences preferences() {
        return SuperApplication.instance.getSharedPreferences(Tag.WALLETS, Context.MODE_PRIVATE);
    }

    /**
     * Returns a new mutable list on each call; changes to it are not stored until saved.
     */
    public List<HLWallet> getWallets() {
        String json = preferences().getString(Tag.WALLETS, null);
        if (json == null) {
            return new ArrayList<>();
        }
        return gson.fromJson(json, new TypeToken<List<HLWallet>>() {}.getType());
    }

    /**
     * 没有钱包时返回 null
     */
    public HLWallet getCurrentWallet(Context context) {
        // This returns null both when no address is saved and when the saved address matches no
        // stored wallet.
        String address = preferences().getString(Tag.CURRENT_ADDRESS, null);
        for (HLWallet wallet : getWallets()) {
            if (wallet.getAddress().equals(address)) {
                return wallet;
            }
        }
        return null;
    }

    public void switchCurrentWallet(Context context, HLWallet wallet) {
        preferences().edit().putString(Tag.CURRENT_ADDRESS, wallet.getAddress()).apply();
    }

    /**
     * 用私钥生成 keystore, 保存钱包(同一地址的旧钱包被替换)并设为当前钱包
     */
    public HLWallet saveWallet(Context context, String walletName, String password, ECKeyPair ecKeyPair) throws CipherException {
        // Encryption happens before the list is touched, so a CipherException leaves storage
        // unchanged.
        HLWallet wallet = new HLWallet(walletName, LWallet.create(password, ecKeyPair));
        List<HLWallet> wallets = getWallets();
        // Only the first wallet with the same address is replaced. The new one is appended, so a
        // re-imported wallet moves to the end of the list.
        for (int i = 0; i < wallets.size(); i++) {
            if (wallets.get(i).getAddress().equals(wallet.getAddress())) {
                wallets.remove(i);
                break;
            }
        }
        wallets.add(wallet);
        // apply() writes to disk later, but the in-memory preferences change at once, so the next
        // getWallets already sees the new list.
        preferences().edit().putString(Tag.WALLETS, gson.toJson(wallets)).apply();
        switchCurrentWallet(context, wallet);
        return wallet;
    }

    /**
     * 助记词 -> BIP44 路径 m/44'/60'/0'/0/0 的私钥 -> 保存
     */
    public HLWallet saveMnemonicWallet(Context context, String walletName, String password, String mnemonic) throws CipherException {
        // The BIP39 seed uses an empty passphrase, so the same words always give the same key and
        // address.
        Bip32ECKeyPair master = Bip32ECKeyPair.generateKeyPair(MnemonicUtils.generateSeed(mnemonic, ""));
        return saveWallet(context, walletName, password, Bip44WalletUtils.generateBip44KeyPair(master));
    }

    /**
     * 新建钱包: 生成12个单词的 BIP39 助记词, 钱包带着助记词返回以便备份
     */
    public HLWallet createWallet(Context context, String walletName, String password) throws CipherException {
        // 16 bytes are 128 bits of entropy; with a 4-bit checksum that makes 132 bits, which split
        // into 12 words of 11 bits each.
        byte[] entropy = new byte[16];
        new SecureRandom().nextBytes(entropy);
        String mnemonic = MnemonicUtils.generateMnemonic(entropy);
        HLWallet wallet = saveMnemonicWallet(context, walletName, password, mnemonic);
        // The mnemonic is attached after saving; being transient, it never enters the stored JSON.
        wallet.setMnemonic(mnemonic);
        return wallet;
    }

    /**
     * keystore JSON 用 web3j 自己的(Jackson)映射读写: kdfparams 的类型由 kdf 决定
     */
    private static class WalletFileAdapter extends TypeAdapter<WalletFile> {
        @Override
        public void write(JsonWriter out, WalletFile value) throws IOException {
            // Writes Jackson's JSON text as a raw value, so it is nested as an object rather than
            // a quoted string.
            out.jsonValue(ObjectMapperFactory.getObjectMapper().writeValueAsString(value));
        }

        @Override
        public WalletFile read(JsonReader in) throws IOException {
            // Reads the current JSON element into a tree and turns it back into text for Jackson
            // to bind.
            return ObjectMapperFactory.getObjectMapper().readValue(new JsonParser().parse(in).toString(), WalletFile.class);
        }
    }
}
