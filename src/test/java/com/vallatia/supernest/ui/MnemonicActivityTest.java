/*
 * Creates a wallet through the create screen, follows the intent it starts to the mnemonic backup
 * screen, and dismisses the screenshot warning that appears there. It then reads the words out of
 * the mnemonic list. From those words it derives the default BIP44 key with web3j and checks that
 * the key's address equals the current wallet's address. That shows the words on screen restore
 * the wallet just created.
 */
package com.vallatia.supernest.ui;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vallatia.supernest.AppTestBase;
import com.vallatia.supernest.R;
import com.vallatia.supernest.manager.HLWalletManager;
import com.vallatia.supernest.ui.activity.CreateAndImportActivity;
import com.vallatia.supernest.ui.activity.MnemonicActivity;

import org.junit.Test;
import org.web3j.crypto.Bip32ECKeyPair;
import org.web3j.crypto.Bip44WalletUtils;
import org.web3j.crypto.Keys;
import org.web3j.crypto.MnemonicUtils;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class MnemonicActivityTest extends AppTestBase {

    /** J66: after a no-screenshot warning, the backup screen shows the 12 words that restore the new wallet. */
    @Test
    public void showsTheWordsOfTheNewWallet() throws Exception {
        CreateAndImportActivity entry = start(CreateAndImportActivity.class);
        ((EditText) entry.findViewById(R.id.et_wallet_name)).setText("mine");
        ((EditText) entry.findViewById(R.id.et_wallet_psd)).setText(PASSWORD);
        // Create can start more than one activity, so the loop drains every started intent and
        // keeps the last one aimed at MnemonicActivity.
        entry.findViewById(R.id.btn_create).performClick();
        Intent backup = null;
        for (Intent next; (next = shadowOf(entry).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(MnemonicActivity.class.getName())) {
                backup = next;
            }
        }
        MnemonicActivity screen = start(MnemonicActivity.class, backup);
        // The warning dialog shows as the screen starts; btn_know must close it before the words
        // are read.
        Dialog warning = latestDialog();
        warning.findViewById(R.id.btn_know).performClick();
        assertFalse(warning.isShowing());

        RecyclerView rv = screen.findViewById(R.id.rv_mnemonic);
        // Measures and lays out the list at a fixed 720x1280 so its rows get view holders; without
        // a layout pass findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            words.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView).getText().toString());
        }
        assertEquals(12, words.size());
        // The seed comes from the words joined by single spaces with an empty passphrase;
        // generateBip44KeyPair then derives the default account key, whose address gets the "0x"
        // prefix for the comparison.
        Bip32ECKeyPair master = Bip32ECKeyPair.generateKeyPair(MnemonicUtils.generateSeed(String.join(" ", words), ""));
        assertEquals(HLWalletManager.shared().getCurrentWallet(screen).getAddress(),
                "0x" + Keys.getAddress(Bip44WalletUtils.generateBip44KeyPair(master)));
    }
}
