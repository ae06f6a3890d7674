/*
 * Robolectric tests for the asset detail screen: its header balance, paged history with load-more
 * and refresh, opening a row's detail, and the send and receive buttons. History comes from ether
 * transfers that DEV2 signs with web3j and sends straight to the test chain, without going through
 * the app. Each test waits with waitUntil until background results reach the views, then reads
 * them. The helpers openAssets, send, pullToRefresh and the NN address come from SendTestBase.
 */
package com.vallatia.supernest.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.vallatia.supernest.R;
import com.vallatia.supernest.bean.TxRecordBean;
import com.vallatia.supernest.chain.ChainStandIn;
import com.vallatia.supernest.ui.activity.AssetsDetailActivity;
import com.vallatia.supernest.ui.activity.MainActivity;
import com.vallatia.supernest.ui.activity.ReceiveQrCodeActivity;
import com.vallatia.supernest.ui.activity.TransferActivity;
import com.vallatia.supernest.ui.activity.TxRecordDetailActivity;

import org.junit.Test;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.TransactionEncoder;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.DefaultBlockParameterName;
import org.web3j.protocol.http.HttpService;
import org.web3j.utils.Numeric;

import java.lang.reflect.Field;
import java.math.BigInteger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Extends SendTestBase, so each test gets a fresh chain in the field chain, which is stopped after
 * the test.
 */
public class AssetsDetailTest extends SendTestBase {

    /** History for the list: DEV2 sends DEV1 `count` times 1 ETH, straight to the node. */
    private void dev2PaysDev1(int count) throws Exception {
        Web3j node = Web3j.build(new HttpService(chain.url()));
        Credentials dev2 = Credentials.create(DEV2_KEY);
        // The nonce is counted including pending transactions, so transfers not yet mined are not
        // reused; with a nonce of 5 and a count of 3, the nonces sent are 5, 6 and 7.
        BigInteger nonce = node.ethGetTransactionCount(DEV2, DefaultBlockParameterName.PENDING).send().getTransactionCount();
        for (int i = 0; i < count; i++) {
            // Gas price 1,000,000,000 wei, gas limit 21000 for a plain transfer, and value 10^18
            // wei, which is 1 ETH.
            RawTransaction tx = RawTransaction.createEtherTransaction(nonce.add(BigInteger.valueOf(i)),
                    BigInteger.valueOf(1_000_000_000L), BigInteger.valueOf(21000), DEV1, BigInteger.TEN.pow(18));
            // Signed for chain id 1; the send response is not checked.
            node.ethSendRawTransaction(Numeric.toHexString(TransactionEncoder.signMessage(tx, 1, dev2))).send();
        }
    }

    /** J21: the header shows the asset's name and the wallet's balance of it (NN as the wallet tab's row that opens it, ETH from the node). */
    @Test
    public void headerShowsTheBalance() throws Exception {
        importWallet("dev1", DEV1_KEY);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.bottom_wallet).performClick();
        // The wallet tab is fragment index 2 of the main screen.
        View tab = main.getSupportFragmentManager().getFragments().get(2).getView();
        // Waits for the loaded NN balance so that the row click opens the detail screen with it.
        waitUntil(() -> text(tab, R.id.tv_nn_amount).equals("1200.0000"));
        tab.findViewById(R.id.rl_nn).performClick();
        // The intent the row started is replayed, so the detail screen receives the same extras as
        // in the app.
        AssetsDetailActivity nn = start(AssetsDetailActivity.class, shadowOf(main).getNextStartedActivity());
        // The detail header shows the same balance as the wallet tab's 1200.0000, but without
        // decimals.
        waitUntil(() -> text(nn, R.id.assets_amount).equals("1200"));
        assertEquals("NN", text(nn, R.id.assets_name));
        AssetsDetailActivity eth = openAssets("ETH");
        waitUntil(() -> text(eth, R.id.assets_amount).equals("100"));
    }

    /** J22: 10 rows a page; load-more appends the last row, also after a failed load-more; pull-to-refresh goes back to the first page; NN rows show whole tokens; none shows the empty view. */
    @Test
    public void historyPagesAndEmptyView() throws Exception {
        // Eleven transfers are one more than a page of 10, so the second page holds exactly one
        // row.
        dev2PaysDev1(11);
        importWallet("dev1", DEV1_KEY);
        AssetsDetailActivity eth = openAssets("ETH");
        RecyclerView list = eth.findViewById(R.id.rv_assets_detaile);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        // Lets the RecyclerView lay out rows so that findViewHolderForAdapterPosition returns a
        // holder.
        idle();
        assertEquals("+ 1.0000", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_trasaction_amount));

        // The same port is reused for the new chain because the app's hosts were pointed at it.
        int port = chain.port();
        chain.stop(); // the load-more fails
        SmartRefreshLayout layout = eth.findViewById(R.id.refreshLayout);
        // SmartRefreshLayout's private loading flag shows when the failed load-more has finished.
        Field loading = SmartRefreshLayout.class.getDeclaredField("loading");
        loading.setAccessible(true);
        list.scrollBy(0, 100000);
        waitUntil(() -> !loading.getBoolean(layout));
        // Replacing the field means the @After step stops this new chain; its history is rebuilt
        // by the next call.
        chain = new ChainStandIn(port);
        dev2PaysDev1(11);
        // Scrolling up and then down again triggers load-more a second time; the list goes from 10
        // to 11 rows.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() == 11);

        // A refresh reloads only the first page, so the count drops back to 10.
        pullToRefresh(eth.findViewById(R.id.refreshLayout));
        waitUntil(() -> list.getAdapter().getItemCount() == 10);

        // An app-made NN transfer of 5 to DEV2 gives the NN list a single outgoing row shown in
        // whole tokens.
        send("NN", NN, DEV2, "5");
        RecyclerView nnList = openAssets("NN").findViewById(R.id.rv_assets_detaile);
        waitUntil(() -> nnList.getAdapter().getItemCount() == 1);
        idle();
        assertEquals("- 5", text(nnList.findViewHolderForAdapterPosition(0).itemView, R.id.tv_trasaction_amount));

        AssetsDetailActivity nest = openAssets("NEST");
        // NEST has no history, so the empty image and text are shown and the refresh layout is
        // hidden.
        waitUntil(() -> nest.findViewById(R.id.iv_record_null).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, nest.findViewById(R.id.tv_record_null).getVisibility());
        assertEquals(View.GONE, nest.findViewById(R.id.refreshLayout).getVisibility());
    }

    /** J23: a row opens its detail: the record, its amount and time, and that it came in. */
    @Test
    public void rowOpensItsDetail() throws Exception {
        dev2PaysDev1(1);
        importWallet("dev1", DEV1_KEY);
        AssetsDetailActivity eth = openAssets("ETH");
        RecyclerView list = eth.findViewById(R.id.rv_assets_detaile);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(eth).getNextStartedActivity();
        assertEquals(TxRecordDetailActivity.class.getName(), detail.getComponent().getClassName());
        // navigateType 0, txValue formatted to four decimals, and txType set to the incoming label
        // are what a history row passes on.
        assertEquals(0, detail.getIntExtra("navigateType", -1));
        assertEquals("1.0000", detail.getStringExtra("txValue"));
        assertEquals(eth.getString(R.string.switch_to), detail.getStringExtra("txType"));
        assertEquals(DEV2, ((TxRecordBean) detail.getSerializableExtra("txDetail")).getFrom());

        // Starts the detail screen with the same intent to check what it displays.
        TxRecordDetailActivity shown = start(TxRecordDetailActivity.class, detail);
        assertEquals("1.0000 ETH", text(shown, R.id.tv_tx_amount));
        assertEquals(shown.getString(R.string.tx_state_success), text(shown, R.id.tv_tx_status));
        assertEquals(DEV1, text(shown, R.id.tv_tx_to));
    }

    /** J24: send opens the transfer screen for this asset, receive opens the QR code screen. */
    @Test
    public void sendAndReceiveButtons() throws Exception {
        importWallet("dev1", DEV1_KEY);
        AssetsDetailActivity nn = openAssets("NN");
        // Send opens the transfer screen with this asset's name and contract address as extras.
        nn.findViewById(R.id.turn_out).performClick();
        Intent transfer = shadowOf(nn).getNextStartedActivity();
        assertEquals(TransferActivity.class.getName(), transfer.getComponent().getClassName());
        assertEquals("NN", transfer.getStringExtra("assets_name"));
        assertEquals(NN, transfer.getStringExtra("assets_address"));
        nn.findViewById(R.id.switch_to).performClick();
        assertEquals(ReceiveQrCodeActivity.class.getName(), shadowOf(nn).getNextStartedActivity().getComponent().getClassName());
    }
}
