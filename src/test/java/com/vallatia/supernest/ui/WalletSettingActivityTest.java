/*
 * Opens WalletSettingActivity for dev1, with two wallets imported, and taps the export-private-key
 * button. With the right password, the test follows the export screen through its warning dialog
 * and copy button. With a wrong password, it checks the toast and that the dialog stays open. Both
 * tests call openSettings first, because it leaves the password dialog showing for enterPassword.
 */
package com.vallatia.supernest.ui;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.vallatia.supernest.AppTestBase;
import com.vallatia.supernest.R;
import com.vallatia.supernest.ui.activity.ExportPrivateKeyActivity;
import com.vallatia.supernest.ui.activity.WalletSettingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletSettingActivityTest extends AppTestBase {

    /**
     * The intent carries walletAddress and walletName, the same extras that WalletListActivity was
     * shown to send in opensWalletSettings; the name check confirms that the screen read them.
     */
    private WalletSettingActivity openSettings() throws Exception {
        importWallet("dev1", DEV1_KEY);
        importWallet("dev2", DEV2_KEY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalletSettingActivity.class)
                .putExtra("walletAddress", DEV1).putExtra("walletName", "dev1");
        WalletSettingActivity settings = start(WalletSettingActivity.class, intent);
        assertEquals("dev1", ((TextView) settings.findViewById(R.id.tv_wallet_name)).getText().toString());
        settings.findViewById(R.id.btn_export_private_key).performClick();
        // Runs the work the export click posted, so that the password dialog is showing before the
        // caller's enterPassword.
        idle();
        return settings;
    }

    /** J68: after the wallet's password, the private key is shown once the no-screenshot warning is confirmed, and copied. */
    @Test
    public void exportsThePrivateKey() throws Exception {
        WalletSettingActivity settings = openSettings();
        enterPassword(PASSWORD);
        // Robolectric only records the started intent, so the export screen is launched by hand
        // from that intent.
        Intent export = shadowOf(settings).getNextStartedActivity();
        assertEquals(ExportPrivateKeyActivity.class.getName(), export.getComponent().getClassName());
        ExportPrivateKeyActivity screen = start(ExportPrivateKeyActivity.class, export);
        TextView key = screen.findViewById(R.id.show_private_key);
        // The key stays empty until the warning dialog's button is tapped.
        assertEquals("", key.getText().toString());
        latestDialog().findViewById(R.id.btn_know).performClick();
        // The shown key is DEV1_KEY with its first two characters, the 0x prefix, removed.
        assertEquals(DEV1_KEY.substring(2), key.getText().toString());
        screen.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(DEV1_KEY.substring(2), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** J68 error: a wrong password shows no key and leaves the password dialog open. */
    @Test
    public void refusesAWrongPassword() throws Exception {
        WalletSettingActivity settings = openSettings();
        // The dialog is captured before the wrong password, so that isShowing checks the same
        // dialog afterwards.
        Dialog dialog = latestDialog();
        enterPassword("654321");
        assertEquals(settings.getString(R.string.current_psd_error), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
