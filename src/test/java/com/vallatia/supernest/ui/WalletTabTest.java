/*
 * Opens MainActivity with dev1 imported, switches to the wallet tab and reads that tab fragment's
 * views. It checks the ETH, NEST and NN balances, formatted with four decimals, and the intents
 * started by the QR icon and the three asset rows. The tab is found as the third fragment (index
 * 2) in the support fragment manager, so both tests depend on the order in which MainActivity adds
 * its fragments.
 */
package com.vallatia.supernest.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.vallatia.supernest.AppTestBase;
import com.vallatia.supernest.R;
import com.vallatia.supernest.ui.activity.AssetsDetailActivity;
import com.vallatia.supernest.ui.activity.MainActivity;
import com.vallatia.supernest.ui.activity.ReceiveQrCodeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WalletTabTest extends AppTestBase {

    /** Wallet tab: the current wallet's ETH, NEST and NN balances come from the node. */
    @Test
    public void showsBalancesOfTheCurrentWallet() throws Exception {
        importWallet("dev1", DEV1_KEY);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.bottom_wallet).performClick();
        // The index 2 assumes the wallet fragment is the third one the manager holds.
        View tab = main.getSupportFragmentManager().getFragments().get(2).getView();
        TextView eth = tab.findViewById(R.id.tv_eth_amount);
        // Balances arrive asynchronously, so the test waits for ETH. NEST and NN are then asserted
        // directly, which assumes they are set no later than ETH.
        waitUntil(() -> eth.getText().toString().equals("100.0000"));
        assertEquals("1000000.0000", ((TextView) tab.findViewById(R.id.tv_nest_amount)).getText().toString());
        assertEquals("1200.0000", ((TextView) tab.findViewById(R.id.tv_nn_amount)).getText().toString());
    }

    /** J20: the QR icon opens the receive screen; the ETH, NEST and NN rows open their asset detail. */
    @Test
    public void opensReceiveAndAssetDetails() throws Exception {
        importWallet("dev1", DEV1_KEY);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.bottom_wallet).performClick();
        // Lets the tab switch settle before the fragment's view is looked up.
        idle();
        View tab = main.getSupportFragmentManager().getFragments().get(2).getView();
        tab.findViewById(R.id.QRcode_scan).performClick();
        assertEquals(ReceiveQrCodeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // rows and types are matched by index. getNextStartedActivity removes the intent it
        // returns, so each pass sees only the intent its own click started.
        int[] rows = {R.id.rl_eth, R.id.rl_nest, R.id.rl_nn};
        String[] types = {"ETH", "NEST", "NN"};
        for (int i = 0; i < rows.length; i++) {
            tab.findViewById(rows[i]).performClick();
            Intent detail = shadowOf(main).getNextStartedActivity();
            assertEquals(AssetsDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(types[i], detail.getStringExtra("TokenType"));
        }
    }
}
