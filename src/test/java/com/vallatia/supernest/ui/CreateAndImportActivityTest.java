/*
 * Robolectric tests for the wallet entry screen. One test checks that the import button starts the
 * import screen. The other fills the create form twice, first without and then with a password,
 * and checks the stored wallet, its mnemonic and the screens started afterwards.
 */
package com.vallatia.supernest.ui;

import android.content.Intent;
import android.widget.EditText;

import com.vallatia.supernest.AppTestBase;
import com.vallatia.supernest.R;
import com.vallatia.supernest.SuperApplication;
import com.vallatia.supernest.manager.HLWallet;
import com.vallatia.supernest.manager.HLWalletManager;
import com.vallatia.supernest.manager.LWallet;
import com.vallatia.supernest.ui.activity.CreateAndImportActivity;
import com.vallatia.supernest.ui.activity.ImportWalletActivity;
import com.vallatia.supernest.ui.activity.MainActivity;
import com.vallatia.supernest.ui.activity.MnemonicActivity;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CreateAndImportActivityTest extends AppTestBase {

    /** J64: the entry screen leads to the import screen. */
    @Test
    public void leadsToImport() {
        // start comes from the base class and hands back a running entry screen, so its views can
        // be clicked right away.
        CreateAndImportActivity entry = start(CreateAndImportActivity.class);
        entry.findViewById(R.id.btn_import).performClick();
        assertEquals(ImportWalletActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }

    /** J65: creating a wallet saves it under the password, makes it current and opens the backup over the main screen. */
    @Test
    public void createsAWallet() throws Exception {
        CreateAndImportActivity entry = start(CreateAndImportActivity.class);
        ((EditText) entry.findViewById(R.id.et_wallet_name)).setText("mine");
        entry.findViewById(R.id.btn_create).performClick();
        // The first click has a name but no password, so no current wallet may exist yet; creation
        // is expected to be refused while the password field is empty.
        assertNull(HLWalletManager.shared().getCurrentWallet(entry));
        ((EditText) entry.findViewById(R.id.et_wallet_psd)).setText(PASSWORD);
        entry.findViewById(R.id.btn_create).performClick();
        HLWallet wallet = HLWalletManager.shared().getCurrentWallet(entry);
        assertEquals("mine", wallet.getWalletName());
        // A non-null result from decrypting the stored wallet file with the typed password ties
        // that file to this password.
        assertNotNull(LWallet.decrypt(PASSWORD, wallet.getWalletFile()));
        // The mnemonic is read from the application's temporary wallet, not from the manager;
        // splitting on single spaces must give 12 words.
        assertEquals(12, SuperApplication.Companion.getTempHlWallet().getMnemonic().split(" ").length);
        Set<String> opened = new HashSet<>();
        // Every queued start intent is drained into a set, so the check holds whichever order
        // MainActivity and MnemonicActivity were started in.
        for (Intent next; (next = shadowOf(entry).getNextStartedActivity()) != null; ) {
            opened.add(next.getComponent().getClassName());
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList(MainActivity.class.getName(), MnemonicActivity.class.getName())), opened);
    }
}
