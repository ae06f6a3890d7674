package com.vallatia.supernest.ui;

import android.view.View;
import android.widget.TextView;

import com.vallatia.supernest.AppTestBase;
import com.vallatia.supernest.R;
import com.vallatia.supernest.ui.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class WalletTabTest extends AppTestBase {

    /** Wallet tab: the current wallet's ETH, NEST and NN balances come from the node. */
    @Test
    public void showsBalancesOfTheCurrentWallet() throws Exception {
        importWallet("dev1", DEV1_KEY);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.bottom_wallet).performClick();
        View tab = main.getSupportFragmentManager().getFragments().get(2).getView();
        TextView eth = tab.findViewById(R.id.tv_eth_amount);
        waitUntil(() -> eth.getText().toString().equals("100.0000"));
        assertEquals("1000000.0000", ((TextView) tab.findViewById(R.id.tv_nest_amount)).getText().toString());
        assertEquals("1200.0000", ((TextView) tab.findViewById(R.id.tv_nn_amount)).getText().toString());
    }
}
