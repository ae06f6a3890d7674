package com.vallatia.supernest.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.vallatia.supernest.AppTestBase;
import com.vallatia.supernest.R;
import com.vallatia.supernest.ui.activity.OldProfitActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The old contract's address is a hidden literal with no contract behind it: the node answers with an error. */
public class OldProfitTest extends AppTestBase {
    private static final String OLD = "0x133s2r3q619q051861aEuM1r0L3764n302vQwbZJ";

    private OldProfitActivity open() throws Exception {
        importWallet("dev1", DEV1_KEY);
        OldProfitActivity screen = start(OldProfitActivity.class);
        waitUntil(() -> screen.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
        return screen;
    }

    /** J17: the old contract's address and links; its saved NEST cannot be read, so a network toast and no amount. */
    @Test
    public void showsOldSavedNest() throws Exception {
        OldProfitActivity screen = open();
        assertEquals("0x133s2r...02vQwbZJ",
                ((TextView) screen.findViewById(R.id.tv_contract_address)).getText().toString());
        assertEquals("-", ((TextView) screen.findViewById(R.id.tv_saved_nest)).getText().toString());

        screen.findViewById(R.id.tv_contract_address).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals("https://cn.etherscan.com/address/" + OLD, web.getDataString());
        screen.findViewById(R.id.tv_contract_address).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(OLD, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** J18: with nothing read, "withdraw all" stays disabled and unwired, so no transaction can start. */
    @Test
    public void withdrawStaysClosed() throws Exception {
        OldProfitActivity screen = open();
        assertFalse(screen.findViewById(R.id.btn_get_back).isEnabled());
        assertFalse(screen.findViewById(R.id.btn_get_back).hasOnClickListeners());
        screen.findViewById(R.id.btn_get_back).performClick();
        idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
