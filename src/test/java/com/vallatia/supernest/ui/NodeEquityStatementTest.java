/*
 * Checks the NN equity screen: its fixed supply text, and the transfer button. The button enables
 * once the balance arrives and then opens TransferActivity for NN by name and address. For a
 * wallet holding no NN, the button must still be disabled after the balance query's loading dialog
 * closes.
 */
package com.vallatia.supernest.ui;

import android.content.Intent;
import android.widget.TextView;

import com.vallatia.supernest.AppTestBase;
import com.vallatia.supernest.R;
import com.vallatia.supernest.ui.activity.NodeEquityStatementActivity;
import com.vallatia.supernest.ui.activity.TransferActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class NodeEquityStatementTest extends AppTestBase {
    /**
     * Expected as the assets_address extra of the transfer intent.
     */
    private static final String NN = "0xc028e81e11f374f7c1a3be6b8d2a815fa3e96e6e";

    /** J08: the NN rights and "transfer NN", which opens the transfer screen for NN; no NN, no transfer. */
    @Test
    public void transfersNN() throws Exception {
        importWallet("dev1", DEV1_KEY);
        NodeEquityStatementActivity screen = start(NodeEquityStatementActivity.class);
        assertEquals("总计 1500 NN,永不增发", ((TextView) screen.findViewById(R.id.tv_2)).getText().toString());
        // The button starts disabled and the balance query enables it, so clicking straight away
        // would start nothing.
        waitUntil(() -> screen.findViewById(R.id.btn_transfer).isEnabled());
        screen.findViewById(R.id.btn_transfer).performClick();
        Intent transfer = shadowOf(screen).getNextStartedActivity();
        assertEquals(TransferActivity.class.getName(), transfer.getComponent().getClassName());
        assertEquals("NN", transfer.getStringExtra("assets_name"));
        assertEquals(NN, transfer.getStringExtra("assets_address"));

        // Imports a second wallet holding no NN, so the screen opened next reads a zero balance.
        importWallet("empty", "0x0000000000000000000000000000000000000000000000000000000000000001");
        NodeEquityStatementActivity empty = start(NodeEquityStatementActivity.class);
        // There is no enable to wait for here, so the wait is on the loading dialog closing, after
        // which the button's state is final.
        waitUntil(() -> !latestDialog().isShowing()); // the balance query's loading dialog
        assertFalse(empty.findViewById(R.id.btn_transfer).isEnabled());
    }
}
