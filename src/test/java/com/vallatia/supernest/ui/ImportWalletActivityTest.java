/*
 * Robolectric tests import wallets through the three pages of the import screen's ViewPager
 * (private key, mnemonic, keystore) and check the resulting current address, the wallet count, or
 * the toast on refused input. importOn drives one page: it switches to the page, finds that page's
 * fragment, fills the fields and clicks import. keystore builds keystore JSON with web3j, and
 * current reads the manager's current address. Within a test the imports build on each other,
 * since every success adds to the same wallet list.
 */
package com.vallatia.supernest.ui;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.vallatia.supernest.AppTestBase;
import com.vallatia.supernest.R;
import com.vallatia.supernest.manager.HLWalletManager;
import com.vallatia.supernest.ui.activity.ImportWalletActivity;
import com.vallatia.supernest.ui.activity.MainActivity;
import com.vallatia.supernest.ui.fragment.UnlockKeystoreFragment;
import com.vallatia.supernest.ui.fragment.UnlockMnemonicFragment;
import com.vallatia.supernest.ui.fragment.UnlockPrivateKeyFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.Wallet;
import org.web3j.protocol.ObjectMapperFactory;
import org.web3j.utils.Numeric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImportWalletActivityTest extends AppTestBase {
    /**
     * A twelve-word phrase with a valid checksum; the refusal test breaks the checksum by changing
     * its last word.
     */
    private static final String WORDS = "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about";

    /**
     * The page index selects the tab and type picks the fragment whose view is filled. All three
     * fragments use the same field ids, so this one routine serves every page.
     */
    private static void importOn(ImportWalletActivity screen, int page, Class<? extends Fragment> type, String content, String password) {
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(page);
        // Lets the pager create and attach the page's fragment before its view is searched.
        idle();
        View view = null;
        // The fragment manager can hold several pager fragments at once, so the type check picks
        // the one for this page; the lookups below need a match.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                view = f.getView();
            }
        }
        ((EditText) view.findViewById(R.id.et_content)).setText(content);
        ((EditText) view.findViewById(R.id.et_wallet_name)).setText("imported");
        ((EditText) view.findViewById(R.id.et_wallet_psd)).setText(password);
        view.findViewById(R.id.btn_import).performClick();
        // Runs the work posted by the click, so the caller sees the toast or the started screen.
        idle();
    }

    private static String keystore(String key) throws Exception {
        // web3j's createLight encrypts the key pair under PASSWORD with light scrypt settings. The
        // object mapper turns the result into the JSON text a user would paste.
        return ObjectMapperFactory.getObjectMapper().writeValueAsString(Wallet.createLight(PASSWORD, ECKeyPair.create(Numeric.toBigInt(key))));
    }

    private static String current(ImportWalletActivity screen) {
        // Reads the address of the manager's current wallet; it is called only after an import is
        // expected to have succeeded.
        return HLWalletManager.shared().getCurrentWallet(screen).getAddress();
    }

    /** J67: a wallet is imported by private key, by mnemonic (m/44'/60'/0'/0/0) or by keystore file and its password. */
    @Test
    public void importsByKeyMnemonicAndKeystore() throws Exception {
        ImportWalletActivity screen = start(ImportWalletActivity.class);
        importOn(screen, 0, UnlockPrivateKeyFragment.class, DEV2_KEY, PASSWORD);
        assertEquals(DEV2, current(screen));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The extra leading space, the doubled spaces and the trailing newline check that the
        // mnemonic input is normalised before the address at the path in the test comment is
        // derived.
        importOn(screen, 1, UnlockMnemonicFragment.class, " " + WORDS.replace(" ", "  ") + "\n", PASSWORD);
        assertEquals("0x9858effd232b4033e47d90003d41ec34ecaeda94", current(screen));
        importOn(screen, 2, UnlockKeystoreFragment.class, keystore(DEV1_KEY), PASSWORD);
        assertEquals(DEV1, current(screen));
        // Three successful imports leave three wallets, so each import adds a wallet rather than
        // replacing the previous one.
        assertEquals(3, HLWalletManager.shared().getWallets().size());
    }

    /** J67 errors: a key with a non-hex character, a mnemonic with a bad checksum, a keystore under another password or no keystore at all import nothing. */
    @Test
    public void refusesBadKeyMnemonicAndKeystore() throws Exception {
        ImportWalletActivity screen = start(ImportWalletActivity.class);
        // Keeps the first 65 characters of the key and appends "g", a character outside hex.
        importOn(screen, 0, UnlockPrivateKeyFragment.class, DEV1_KEY.substring(0, 65) + "g", PASSWORD);
        assertEquals(screen.getString(R.string.private_key_error), ShadowToast.getTextOfLatestToast());
        importOn(screen, 1, UnlockMnemonicFragment.class, WORDS.replace("about", "abandon"), PASSWORD);
        assertEquals(screen.getString(R.string.mnemonic_error), ShadowToast.getTextOfLatestToast());
        // A keystore encrypted under PASSWORD but opened with another password gives the password
        // error, not the keystore error.
        importOn(screen, 2, UnlockKeystoreFragment.class, keystore(DEV1_KEY), "654321");
        assertEquals(screen.getString(R.string.current_psd_error), ShadowToast.getTextOfLatestToast());
        // Cut-off JSON that cannot be read as a keystore.
        importOn(screen, 2, UnlockKeystoreFragment.class, "{\"address\":", PASSWORD);
        assertEquals(screen.getString(R.string.keystore_error), ShadowToast.getTextOfLatestToast());
        assertTrue(HLWalletManager.shared().getWallets().isEmpty());
        // None of the four failures started a screen.
        assertTrue(shadowOf(screen).getNextStartedActivity() == null);
    }
}
