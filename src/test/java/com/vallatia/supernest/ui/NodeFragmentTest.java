/*
 * Drives the node tab of MainActivity through several checks. It reads the NN and claimable NEST
 * figures for two wallets, claims NEST through the gas popup and the password prompt, and follows
 * the address, profit and manager links. nodeTab starts a new MainActivity on each call and stores
 * it in main, because started intents and the password result are read from that activity. shown
 * searches a whole window for a text, such as a snackbar's error.
 */
package com.vallatia.supernest.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vallatia.supernest.AppTestBase;
import com.vallatia.supernest.R;
import com.vallatia.supernest.ui.activity.MainActivity;
import com.vallatia.supernest.ui.activity.NodeEquityStatementActivity;
import com.vallatia.supernest.ui.activity.NodeManagerActivity;
import com.vallatia.supernest.ui.activity.TxRecordDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NodeFragmentTest extends AppTestBase {
    private static final String NN = "0xc028e81e11f374f7c1a3be6b8d2a815fa3e96e6e";
    /**
     * Replaced on every nodeTab call; checks of started activities always go to the instance from
     * the latest call.
     */
    private MainActivity main;

    /** Starts the app's main screen and waits for the node tab (tab 0) to show its figures. */
    private View nodeTab() throws Exception {
        main = start(MainActivity.class);
        // Fragment 0 is the node tab; its NN figure reads "-" until the balance queries return.
        View tab = main.getSupportFragmentManager().getFragments().get(0).getView();
        waitUntil(() -> !text(tab, R.id.tv_nn_amount).equals("-"));
        return tab;
    }

    /** J05: NN balance and the node NEST claimable; the claim button only when there is NEST to claim. */
    @Test
    public void showsNodeDashboard() throws Exception {
        importWallet("dev1", DEV1_KEY);
        View tab = nodeTab();
        assertEquals(NN, text(tab, R.id.tv_nn_address));
        assertEquals("1200", text(tab, R.id.tv_nn_amount));
        assertEquals("1234.50", text(tab, R.id.tv_nest_amount));
        assertTrue(tab.findViewById(R.id.btn_get).isEnabled());

        // Importing dev2 and calling nodeTab again starts a new MainActivity, so the figures are
        // read from scratch for the new wallet.
        importWallet("dev2", DEV2_KEY);
        tab = nodeTab();
        assertEquals("300", text(tab, R.id.tv_nn_amount));
        // With "0.00" to claim, the claim button stays disabled.
        assertEquals("0.00", text(tab, R.id.tv_nest_amount));
        assertFalse(tab.findViewById(R.id.btn_get).isEnabled());
    }

    /** J06: claim the node NEST through the popup; a wrong password is refused and sends nothing. */
    @Test
    public void claimsNodeNest() throws Exception {
        importWallet("dev1", DEV1_KEY);
        View tab = nodeTab();
        click(tab.findViewById(R.id.btn_get));
        // A one-slot array lets the lambda keep the popup it found for use after the wait.
        PopupWindow[] popup = new PopupWindow[1];
        // Waits both for the popup and for its s_gas control to be enabled before any amount in it
        // is read.
        waitUntil(() -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && popup[0].getContentView().findViewById(R.id.s_gas).isEnabled());
        View content = popup[0].getContentView();
        assertEquals("1234.50 NEST", text(content, R.id.tv_transaction_amount));
        // Both sides are lower-cased, so only the characters of the shortened address matter, not
        // their case.
        assertEquals("0xefD2c4...6D61e9e2".toLowerCase(), text(content, R.id.transfer_address).toLowerCase());
        assertTrue(text(content, R.id.tv_gas_amount).contains("100.0000"));
        content.findViewById(R.id.btn_transaction_sure).performClick();
        idle();

        // A wrong password shows the error text somewhere in the window and starts no activity.
        enterPassword("654321");
        assertTrue(shown(main.getWindow().getDecorView(), main.getString(R.string.current_psd_error)));
        assertNull(shadowOf(main).peekNextStartedActivity());

        enterPassword(PASSWORD);
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(TxRecordDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(11 /* GET_NEST */, detail.getIntExtra("msgStatus", -1));
        assertEquals("领取", detail.getStringExtra("txType"));
        assertEquals("1234.50", detail.getStringExtra("transferAmount"));

        // A fresh tab after the claim shows nothing left to claim and a disabled button.
        tab = nodeTab();
        assertEquals("0.00", text(tab, R.id.tv_nest_amount));
        assertFalse(tab.findViewById(R.id.btn_get).isEnabled());
    }

    /** J07: the NN address opens the explorer and copies on long press; the statement and governance links. */
    @Test
    public void opensNodeLinks() throws Exception {
        importWallet("dev1", DEV1_KEY);
        View tab = nodeTab();
        tab.findViewById(R.id.tv_nn_address).performClick();
        // A tap on the address opens the explorer page for the NN address through ACTION_VIEW.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://cn.etherscan.com/address/" + NN, web.getDataString());

        // A long press copies the full address and starts nothing.
        tab.findViewById(R.id.tv_nn_address).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(NN, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());

        click(tab.findViewById(R.id.iv_node_profit));
        assertEquals(NodeEquityStatementActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tab.findViewById(R.id.rl_node_manager).performClick();
        assertEquals(NodeManagerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Whether a text view in the window (a snackbar's, say) shows the text. */
    static boolean shown(View view, String text) {
        // Depth-first: a view counts only as a TextView whose text matches exactly, and a group
        // returns on the first child subtree that matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shown(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }
}
