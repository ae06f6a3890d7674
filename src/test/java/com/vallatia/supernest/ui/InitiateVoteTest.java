/*
 * Robolectric tests for the vote creation screen against the test chain: loading the allowance and
 * NN balance, the unreachable-node path, approving NN, and creating a vote with its input checks.
 * load waits for the balance label, and sent waits for the transaction detail screen to start and
 * checks it. approve runs the whole approval flow and reloads the screen. A send goes from the
 * vote button through confirmFee and enterPassword to a started detail screen that carries a
 * msgStatus extra.
 */
package com.vallatia.supernest.ui;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.vallatia.supernest.AppTestBase;
import com.vallatia.supernest.R;
import com.vallatia.supernest.constant.Constants;
import com.vallatia.supernest.ui.activity.InitiateVoteActivity;
import com.vallatia.supernest.ui.activity.TxRecordDetailActivity;
import com.vallatia.supernest.utils.TransferUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InitiateVoteTest extends AppTestBase {

    private InitiateVoteActivity load() throws Exception {
        InitiateVoteActivity screen = start(InitiateVoteActivity.class);
        TextView balance = screen.findViewById(R.id.tv_nn_balance);
        // The label gains this prefix only once the chain data has arrived, so the tests read the
        // screen only after that.
        waitUntil(() -> balance.getText().toString().startsWith("NN Token 余额："));
        return screen;
    }

    private static Intent sent(InitiateVoteActivity screen) throws Exception {
        // The send finishes asynchronously. peek waits without taking the intent, and get then
        // takes it, so a later wait only sees screens started after this one.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(TxRecordDetailActivity.class.getName(), detail.getComponent().getClassName());
        return detail;
    }

    /**
     * Returns a fresh screen because the approval state is read when a screen loads; the screen
     * used for the approval still shows the state from before it.
     */
    private InitiateVoteActivity approve() throws Exception {
        InitiateVoteActivity screen = load();
        screen.findViewById(R.id.btn_vote).performClick();
        confirmFee();
        enterPassword(PASSWORD);
        sent(screen);
        return load();
    }

    /** J33: unapproved allowance and the NN balance; the vote button offers the approval. */
    @Test
    public void loadsAllowanceAndBalance() throws Exception {
        importWallet("dev1", DEV1_KEY);
        InitiateVoteActivity screen = load();
        // The test chain gives dev1 a balance of 1200 NN, which the stake test below reduces.
        assertEquals("NN Token 余额：1200", ((TextView) screen.findViewById(R.id.tv_nn_balance)).getText().toString());
        assertEquals("未授权", ((TextView) screen.findViewById(R.id.tv_approve_state)).getText().toString());
        Button vote = screen.findViewById(R.id.btn_vote);
        // While unapproved, the vote button shows the approval label and stays enabled so the
        // approval can be sent.
        assertEquals("授权", vote.getText().toString());
        assertTrue(vote.isEnabled());
        assertFalse(((Switch) screen.findViewById(R.id.switch_button)).isChecked());
    }

    /** J33 error path: the node cannot be reached, a network toast, and the button stays disabled. */
    @Test
    public void nodeDownLeavesButtonDisabled() throws Exception {
        importWallet("dev1", DEV1_KEY);
        // Nothing listens on port 1 of localhost, so every request to this node fails.
        // TransferUtil.setWeb3Null is called after the url change so the screen's requests go to
        // the new url.
        Constants.INFURA_NET_URL = "http://127.0.0.1:1/";
        TransferUtil.setWeb3Null();
        InitiateVoteActivity screen = start(InitiateVoteActivity.class);
        // The screen is started directly, not through load, because the balance label never fills
        // when the node is down.
        waitUntil(() -> screen.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.findViewById(R.id.btn_vote).isEnabled());
        assertFalse(screen.findViewById(R.id.switch_button).isEnabled());
    }

    /** J34: approve NN for MAP; a wrong password is refused first and nothing is sent. */
    @Test
    public void approvesNNAfterWrongPasswordRefused() throws Exception {
        importWallet("dev1", DEV1_KEY);
        InitiateVoteActivity screen = load();
        screen.findViewById(R.id.btn_vote).performClick();
        confirmFee();
        enterPassword("000000");
        assertEquals(screen.getString(R.string.current_psd_error), ShadowToast.getTextOfLatestToast());
        // peek leaves the queue as it is and shows that nothing was started after the wrong
        // password.
        assertNull(shadowOf(screen).peekNextStartedActivity());
        ((EditText) latestDialog().findViewById(R.id.et_wallet_psd)).setText(PASSWORD);
        latestDialog().findViewById(R.id.btn_sure).performClick();
        assertEquals(4 /* APPROVE */, sent(screen).getIntExtra("msgStatus", -1));

        // A fresh screen reads the approval from the chain; the switch is expected to be on once
        // approved.
        InitiateVoteActivity again = load();
        assertEquals("已授权", ((TextView) again.findViewById(R.id.tv_approve_state)).getText().toString());
        assertTrue(((Switch) again.findViewById(R.id.switch_button)).isChecked());
    }

    /** J35: create a vote staking 10 NN; a short, over-balance amount or an address without 0x or not hex is refused. */
    @Test
    public void createsVoteAndRefusesBadInputs() throws Exception {
        importWallet("dev1", DEV1_KEY);
        InitiateVoteActivity screen = approve();
        EditText address = screen.findViewById(R.id.et_address);
        EditText amount = screen.findViewById(R.id.et_amount);
        Button vote = screen.findViewById(R.id.btn_vote);
        // The colour the amount hint and the balance label are expected to take for bad input.
        int red = screen.getResources().getColor(R.color.c12);

        address.setText("0x1234567890abcdef1234567890abcdef12345678");
        // 9 is below the 10 NN stake the test describes, so the amount hint turns to the warning
        // colour.
        amount.setText("9");
        assertFalse(vote.isEnabled());
        assertEquals(red, ((TextView) screen.findViewById(R.id.tv_amount_tips)).getCurrentTextColor());
        // 1201 is one more than the 1200 balance, so the balance label turns to the warning colour
        // instead.
        amount.setText("1201");
        assertFalse(vote.isEnabled());
        assertEquals(red, ((TextView) screen.findViewById(R.id.tv_nn_balance)).getCurrentTextColor());
        amount.setText("10");
        // The same 40 hex digits without the 0x prefix.
        address.setText("1234567890abcdef1234567890abcdef12345678");
        assertFalse(vote.isEnabled());
        // Ends in "g", which is not hex.
        address.setText("0x1234567890abcdef1234567890abcdef1234567g");
        assertFalse(vote.isEnabled());

        address.setText("0x1234567890abcdef1234567890abcdef12345678");
        // The button enables only when the amount (10) and the address are both valid.
        assertTrue(vote.isEnabled());
        vote.performClick();
        confirmFee();
        enterPassword(PASSWORD);
        assertEquals(5 /* CREATE_VOTE */, sent(screen).getIntExtra("msgStatus", -1));
        // 1200 minus the 10 NN stake leaves 1190 in the balance label after a reload.
        assertEquals("NN Token 余额：1190", ((TextView) load().findViewById(R.id.tv_nn_balance)).getText().toString());
    }
}
