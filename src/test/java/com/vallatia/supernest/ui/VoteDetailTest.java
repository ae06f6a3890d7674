package com.vallatia.supernest.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.vallatia.supernest.AppTestBase;
import com.vallatia.supernest.R;
import com.vallatia.supernest.chain.ChainStandIn;
import com.vallatia.supernest.cumtom.RoundProgressBar;
import com.vallatia.supernest.ui.activity.TxRecordDetailActivity;
import com.vallatia.supernest.ui.activity.VoteDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.Function;
import org.web3j.abi.datatypes.Type;
import org.web3j.abi.datatypes.generated.Uint256;
import org.web3j.crypto.Credentials;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.methods.response.TransactionReceipt;
import org.web3j.protocol.http.HttpService;
import org.web3j.tx.RawTransactionManager;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VoteDetailTest extends AppTestBase {
    static final String MAP = "0x6Cd5698E8854Fb6879d6B1C694223b389B465dea";
    static final String NN = "0xc028e81e11f374f7c1a3be6b8d2a815fa3e96e6e";
    static final String IMPL = "0x5fbdb2315678afecb367f032d93f642f64180aa3";
    private static final String NEST = "0x04abeda201850ac0124161f037efd70c74ddc74c";
    private static final String TOKEN_SAVE = "0x186B8cDAA671bC0d2aC3244A2584a405297b7f43"; // genesis.json
    private static final String TOKEN_ABONUS = "0x098225428f0Ef90273A425f914AEF906693946c1"; // genesis.json

    /** The holder of `key` signs and sends a call from outside the app; the receipt must say success. */
    static TransactionReceipt send(ChainStandIn chain, String key, String to, String name, Type... args) throws Exception {
        Web3j web3j = Web3j.build(new HttpService(chain.url()));
        String data = FunctionEncoder.encode(new Function(name, Arrays.asList(args), Collections.emptyList()));
        String hash = new RawTransactionManager(web3j, Credentials.create(key), 1).sendTransaction(
                BigInteger.valueOf(1_000_000_000L), BigInteger.valueOf(500_000), to, data, BigInteger.ZERO).getTransactionHash();
        TransactionReceipt receipt = web3j.ethGetTransactionReceipt(hash).send().getTransactionReceipt().get();
        assertEquals(name, "0x1", receipt.getStatus());
        return receipt;
    }

    /** The holder of `key` approves `nn` NN to MAP and creates a vote staking them; returns the createVote receipt. */
    static TransactionReceipt createVote(ChainStandIn chain, String key, int nn) throws Exception {
        send(chain, key, NN, "approve", new Address(MAP), new Uint256(nn));
        return send(chain, key, MAP, "createVote", new Address(IMPL), new Uint256(nn));
    }

    /** The vote contract named by the creation event (last 20 bytes of its data), as NodeManager reads it. */
    static String voteOf(TransactionReceipt created) {
        String data = created.getLogs().get(created.getLogs().size() - 1).getData();
        return "0x" + data.substring(data.length() - 40);
    }

    /** The receipt status of the transaction whose hash the screen handed to TxRecordDetailActivity. */
    static String statusOf(ChainStandIn chain, Intent detail) throws Exception {
        return Web3j.build(new HttpService(chain.url())).ethGetTransactionReceipt(detail.getStringExtra("txHash")).send()
                .getTransactionReceipt().get().getStatus();
    }

    /** A NEST vote (100 NN) by DEV1, who then saves 5000 NEST (two blocks after the vote's). */
    private TransactionReceipt nestVoteWithSavedNest() throws Exception {
        TransactionReceipt created = createVote(chain, DEV1_KEY, 100);
        BigInteger amount = new BigInteger("5000000000000000000000");
        send(chain, DEV1_KEY, NEST, "approve", new Address(TOKEN_SAVE), new Uint256(amount));
        send(chain, DEV1_KEY, TOKEN_ABONUS, "depositIn", new Uint256(amount), new Address(NEST));
        return created;
    }

    private VoteDetailActivity open(String vote, BigInteger block) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoteDetailActivity.class)
                .putExtra("contractAddress", vote).putExtra("blockNum", block.toString()).putExtra("isEmergency", false);
        return start(VoteDetailActivity.class, intent);
    }

    static String dialogText(int id) {
        return ((TextView) latestDialog().findViewById(id)).getText().toString();
    }

    /** True once the latest dialog is the fee dialog of the given action. */
    static boolean feeDialogOf(String action) {
        return latestDialog() != null && latestDialog().findViewById(R.id.transfer_type) != null
                && dialogText(R.id.transfer_type).equals(action);
    }

    /** J43: the detail of an open NEST vote: implementation, burned NEST, votes, staked NN, my votable NEST, buttons, the progress ring. */
    @Test
    public void loadsTheVoteDetail() throws Exception {
        TransactionReceipt created = nestVoteWithSavedNest();
        importWallet("dev1", DEV1_KEY);
        VoteDetailActivity screen = open(voteOf(created), created.getBlockNumber());
        waitUntil(() -> text(screen, R.id.tv_destroy).equals("800 NEST"));
        assertEquals("0x5fbdb2...64180aa3", text(screen, R.id.tv_address));
        assertEquals("社区投票规则", text(screen, R.id.tv_title));
        assertEquals("0 票", text(screen, R.id.tv_vote_amount));
        assertEquals("100", text(screen, R.id.tv_nn_amount));
        assertEquals("可投票数（NEST）", text(screen, R.id.tv_my_vote_amount_text));
        assertEquals("5000", text(screen, R.id.tv_my_vote_amount));
        assertEquals("投票", text(screen, R.id.btn_action));
        assertTrue(screen.findViewById(R.id.btn_action).isEnabled());
        assertFalse(screen.findViewById(R.id.tv_get_back).isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_execute).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.iv_result).getVisibility());

        RoundProgressBar bar = screen.findViewById(R.id.progress_bar);
        bar.layout(0, 0, 200, 200);
        float[] ring = new float[2]; // radius, stroke width
        bar.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                ring[0] = radius;
                ring[1] = paint.getStrokeWidth();
            }
        });
        assertEquals(100f, ring[0] + ring[1] / 2, 0.01f); // a thin ring along the edge
        assertTrue(ring[1] < ring[0]);
    }

    /** J43 rules: no saved NEST means no vote; an address that is no vote contract gives the network error. */
    @Test
    public void refusesVotingWithoutSavedNestAndReportsAFailedLoad() throws Exception {
        TransactionReceipt created = createVote(chain, DEV1_KEY, 100);
        importWallet("dev2", DEV2_KEY);
        VoteDetailActivity screen = open(voteOf(created), created.getBlockNumber());
        waitUntil(() -> text(screen, R.id.tv_my_vote_amount).equals("0"));
        assertFalse(screen.findViewById(R.id.btn_action).isEnabled());

        open(NN, created.getBlockNumber());
        waitUntil(() -> "Network error, please try again".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** J44: voting goes to the hidden literal, which the node refuses to estimate, so the fee dialog cannot be confirmed. */
    @Test
    public void voteStopsAtTheFeeDialog() throws Exception {
        TransactionReceipt created = nestVoteWithSavedNest();
        importWallet("dev1", DEV1_KEY);
        VoteDetailActivity screen = open(voteOf(created), created.getBlockNumber());
        waitUntil(() -> screen.findViewById(R.id.btn_action).isEnabled());
        click(screen.findViewById(R.id.btn_action));
        waitUntil(() -> feeDialogOf("投票"));
        Dialog fee = latestDialog();
        waitUntil(() -> !((TextView) fee.findViewById(R.id.eth_available_amount)).getText().toString().isEmpty());
        assertFalse(fee.findViewById(R.id.okay).isEnabled());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** J46: after the vote has ended (failed), the creator gets the 100 staked NN back; a wrong password sends nothing. */
    @Test
    public void getsStakedNNBackAfterTheVote() throws Exception {
        TransactionReceipt created = createVote(chain, DEV1_KEY, 100);
        chain.advanceTime(3 * 24 * 3600 + 300); // past the end time even as the screen compares it (a Float)
        importWallet("dev1", DEV1_KEY);
        VoteDetailActivity screen = open(voteOf(created), created.getBlockNumber());
        waitUntil(() -> screen.findViewById(R.id.iv_result).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.btn_execute).getVisibility());
        assertTrue(screen.findViewById(R.id.tv_get_back).isEnabled());

        click(screen.findViewById(R.id.tv_get_back));
        waitUntil(() -> feeDialogOf("取回"));
        assertEquals("100 NN", dialogText(R.id.tv_transfer_amount));
        confirmFee();
        enterPassword("654321");
        assertEquals("Wrong wallet password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        enterPassword(PASSWORD);
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(TxRecordDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(8, detail.getIntExtra("msgStatus", -1));
        assertEquals("0x1", statusOf(chain, detail));
    }
}
