package com.vallatia.supernest.ui;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.vallatia.supernest.AppTestBase;
import com.vallatia.supernest.R;
import com.vallatia.supernest.ui.activity.NNVoteActivity;
import com.vallatia.supernest.ui.activity.TxRecordDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.generated.Uint256;

import static com.vallatia.supernest.ui.VoteDetailTest.MAP;
import static com.vallatia.supernest.ui.VoteDetailTest.NN;
import static com.vallatia.supernest.ui.VoteDetailTest.dialogText;
import static com.vallatia.supernest.ui.VoteDetailTest.feeDialogOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NNVoteTest extends AppTestBase {

    /** DEV1's vote in its node stage, staking 10 NN; DEV1's wallet is current. */
    private String vote;

    private void nodeStageVote() throws Exception {
        vote = VoteDetailTest.voteOf(VoteDetailTest.createVote(chain, DEV1_KEY, 10));
        importWallet("dev1", DEV1_KEY);
    }

    private NNVoteActivity open() throws Exception {
        NNVoteActivity screen = start(NNVoteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NNVoteActivity.class).putExtra("contractAddress", vote));
        waitUntil(() -> !text(screen, R.id.tv_vote_nn).startsWith("-"));
        return screen;
    }

    /** Confirms the fee dialog, enters the password and returns what the screen opened for the sent transaction. */
    private Intent confirmAndSend(NNVoteActivity screen) throws Exception {
        confirmFee();
        enterPassword(PASSWORD);
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(TxRecordDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("0x1", VoteDetailTest.statusOf(chain, detail));
        return detail;
    }

    /** J48: the node stage of a vote: NN votes, my staked NN, my NN balance, approval state; get-back closed while it runs. */
    @Test
    public void loadsTheNodeVote() throws Exception {
        nodeStageVote();
        NNVoteActivity screen = open();
        assertEquals("10/100", text(screen, R.id.tv_vote_nn));
        assertEquals("10 NN", text(screen, R.id.tv_nn_amount));
        assertEquals("NN Token 余额：1190", text(screen, R.id.tv_nn_balance));
        assertEquals("投票规则", text(screen, R.id.tv_title));
        assertEquals("未授权", text(screen, R.id.tv_approve_state));
        assertEquals("授权", text(screen, R.id.btn_vote));
        assertTrue(screen.findViewById(R.id.btn_vote).isEnabled());
        assertFalse(screen.findViewById(R.id.tv_get_back).isEnabled());
    }

    /** J49: approving NN for MAP from the screen; reopened, it counts as approved. */
    @Test
    public void approvesNN() throws Exception {
        nodeStageVote();
        NNVoteActivity screen = open();
        click(screen.findViewById(R.id.btn_vote));
        waitUntil(() -> feeDialogOf("Approve"));
        assertEquals(4, confirmAndSend(screen).getIntExtra("msgStatus", -1));

        NNVoteActivity again = open();
        assertEquals("已授权", text(again, R.id.tv_approve_state));
        assertEquals("投票", text(again, R.id.btn_vote));
    }

    /** J50: a node vote with NN: over the balance (also past the int range) is refused (red balance), 90 NN brings the vote to 100. */
    @Test
    public void votesWithNN() throws Exception {
        nodeStageVote();
        VoteDetailTest.send(chain, DEV1_KEY, NN, "approve", new Address(MAP), new Uint256(1_000_000));
        NNVoteActivity screen = open();
        EditText amount = screen.findViewById(R.id.et_nn_amount);
        assertFalse(screen.findViewById(R.id.btn_vote).isEnabled());
        amount.setText("2000");
        assertFalse(screen.findViewById(R.id.btn_vote).isEnabled());
        amount.setText("3000000000");
        assertFalse(screen.findViewById(R.id.btn_vote).isEnabled());
        assertEquals(screen.getResources().getColor(R.color.c12), ((TextView) screen.findViewById(R.id.tv_nn_balance)).getCurrentTextColor());
        amount.setText("90");
        assertTrue(screen.findViewById(R.id.btn_vote).isEnabled());
        click(screen.findViewById(R.id.btn_vote));
        waitUntil(() -> feeDialogOf("投票"));
        assertEquals("90 NN", dialogText(R.id.tv_transfer_amount));
        assertEquals(6, confirmAndSend(screen).getIntExtra("msgStatus", -1));

        NNVoteActivity again = open();
        assertEquals("100/100", text(again, R.id.tv_vote_nn));
        assertEquals("100 NN", text(again, R.id.tv_nn_amount));
    }

    /** J51: once the node stage (900 s) is over, voting closes and the staked NN can be taken back. */
    @Test
    public void getsNNBackAfterTheNodeStage() throws Exception {
        nodeStageVote();
        chain.advanceTime(901);
        NNVoteActivity screen = open();
        assertFalse(screen.findViewById(R.id.btn_vote).isEnabled());
        assertTrue(screen.findViewById(R.id.tv_get_back).isEnabled());
        click(screen.findViewById(R.id.tv_get_back));
        waitUntil(() -> feeDialogOf("取回"));
        assertEquals("10 NN", dialogText(R.id.tv_transfer_amount));
        assertEquals(8, confirmAndSend(screen).getIntExtra("msgStatus", -1));
    }
}
