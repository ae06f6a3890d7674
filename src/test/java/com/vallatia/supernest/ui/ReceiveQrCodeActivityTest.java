/*
 * Tests the receive screen for an imported wallet. It checks the address text, that the QR image
 * view holds a drawable, and that the copy button puts exactly that address on the system
 * clipboard.
 */
package com.vallatia.supernest.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallatia.supernest.AppTestBase;
import com.vallatia.supernest.R;
import com.vallatia.supernest.ui.activity.ReceiveQrCodeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class ReceiveQrCodeActivityTest extends AppTestBase {

    /** J29: the receive screen shows the current wallet's address and its QR code; the button copies the address. */
    @Test
    public void showsAndCopiesTheAddress() throws Exception {
        // The screen shows the current wallet, so one must be imported before the activity starts.
        importWallet("dev1", DEV1_KEY);
        ReceiveQrCodeActivity receive = start(ReceiveQrCodeActivity.class);
        assertEquals(DEV1, ((TextView) receive.findViewById(R.id.wallet_address)).getText().toString());
        // Only checks that a drawable is present, not what the QR code encodes.
        assertNotNull(((ImageView) receive.findViewById(R.id.show_qr_code)).getDrawable());
        receive.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) receive.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(DEV1, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
