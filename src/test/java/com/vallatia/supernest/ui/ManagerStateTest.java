/*
 * Robolectric tests for the NN management screen and the node manager: loading balances, the
 * unreachable-node path, approval, deposit, withdrawal, emergency activation, its countdown and
 * the return to normal mode. The helpers stack: approved, then deposited, then activated, each
 * sending one transaction and reloading so the next step sees the chain's new state. load starts
 * the screen with an isEmergency extra and waits for the switch to enable. send finishes the fee
 * and password dialogs and returns the msgStatus the detail screen is opened with.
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
import com.vallatia.supernest.ui.activity.ManagerStateActivity;
import com.vallatia.supernest.ui.activity.NodeManagerActivity;
import com.vallatia.supernest.ui.activity.TxRecordDetailActivity;
import com.vallatia.supernest.utils.TransferUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ManagerStateTest extends AppTestBase {

    /**
     * The switch enables only after the screen's data has loaded; when the node is down it stays
     * disabled, as nodeDownLeavesScreenDead checks.
     */
    private ManagerStateActivity load(boolean emergency) throws Exception {
        ManagerStateActivity screen = start(ManagerStateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ManagerStateActivity.class).putExtra("isEmergency", emergency));
        waitUntil(() -> screen.findViewById(R.id.switch_button).isEnabled());
        return screen;
    }

    /** Confirms the fee and the password, then returns the status the detail screen is opened with. */
    private static int send(ManagerStateActivity screen) throws Exception {
        confirmFee();
        enterPassword(PASSWORD);
        // peek waits without taking the intent, and get then takes it, so the next send waits for
        // a new start.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(TxRecordDetailActivity.class.getName(), detail.getComponent().getClassName());
        return detail.getIntExtra("msgStatus", -1);
    }

    private ManagerStateActivity approved() throws Exception {
        // The first action while unapproved sends the approval; its status is checked in
        // approvesNN, not here.
        ManagerStateActivity screen = load(false);
        click(screen.findViewById(R.id.btn_action));
        send(screen);
        return load(false);
    }

    private ManagerStateActivity deposited() throws Exception {
        ManagerStateActivity screen = approved();
        ((EditText) screen.findViewById(R.id.et_input)).setText("1000");
        click(screen.findViewById(R.id.btn_action));
        assertEquals(2 /* DEPOSIT_IN */, send(screen));
        return load(false);
    }

    private ManagerStateActivity activated() throws Exception {
        ManagerStateActivity screen = deposited();
        // The emergency row becomes clickable only after the 1000 NN deposit.
        click(screen.findViewById(R.id.rl_urgent));
        assertEquals(13 /* ACTIVE */, send(screen));
        // Reloads in emergency mode so the returned screen shows the running period.
        return load(true);
    }

    private NodeManagerActivity nodeManager() throws Exception {
        NodeManagerActivity screen = start(NodeManagerActivity.class);
        // The add button is wired only after the node manager has loaded its mode, so the reads
        // below see it.
        waitUntil(() -> screen.findViewById(R.id.iv_add).hasOnClickListeners());
        return screen;
    }

    /** J36: balance, deposits and total; unapproved, so the deposit button offers the approval; no activation below 1000 NN. */
    @Test
    public void loadsModes() throws Exception {
        importWallet("dev1", DEV1_KEY);
        ManagerStateActivity screen = load(false);
        assertEquals("NN Token 余额：1200", text(screen, R.id.tv_nn_balance));
        assertEquals("我存入的NN: 0", text(screen, R.id.tv_my_vote_nn));
        // The total shows 0 before any deposit.
        assertEquals("0", text(screen, R.id.tv_total_nn));
        assertEquals("未授权", text(screen, R.id.tv_approve_state));
        assertEquals("授权", text(screen, R.id.btn_action));
        assertTrue(screen.findViewById(R.id.btn_action).isEnabled());
        // Below 1000 NN deposited, the emergency row has no click listener, so it cannot be
        // activated.
        assertFalse(screen.findViewById(R.id.rl_urgent).hasOnClickListeners());
    }

    /** J36 error path: the node cannot be reached, a network toast, and nothing is wired. */
    @Test
    public void nodeDownLeavesScreenDead() throws Exception {
        importWallet("dev1", DEV1_KEY);
        Constants.INFURA_NET_URL = "http://127.0.0.1:1/";
        // Nothing listens on localhost port 1, and TransferUtil.setWeb3Null is called after the
        // change so the screen's requests go to the new url.
        TransferUtil.setWeb3Null();
        ManagerStateActivity screen = start(ManagerStateActivity.class);
        waitUntil(() -> screen.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.findViewById(R.id.switch_button).isEnabled());
        assertFalse(screen.findViewById(R.id.btn_action).isEnabled());
    }

    /** J39: approve NN for MAP from the deposit tab. */
    @Test
    public void approvesNN() throws Exception {
        importWallet("dev1", DEV1_KEY);
        ManagerStateActivity screen = load(false);
        click(screen.findViewById(R.id.btn_action));
        assertEquals(4 /* APPROVE */, send(screen));
        screen = load(false);
        assertEquals("已授权", text(screen, R.id.tv_approve_state));
        // After approval the switch is on and the button turns into the deposit action.
        assertTrue(((Switch) screen.findViewById(R.id.switch_button)).isChecked());
        assertEquals("存入", text(screen, R.id.btn_action));
    }

    /** J38: deposit 1000 NN; more than the balance is refused. 1000 in all makes emergency mode activatable. */
    @Test
    public void depositsNN() throws Exception {
        importWallet("dev1", DEV1_KEY);
        ManagerStateActivity screen = approved();
        EditText input = screen.findViewById(R.id.et_input);
        Button action = screen.findViewById(R.id.btn_action);
        // 1201 is one more than the 1200 balance, so the button disables and the balance label
        // takes the warning colour.
        input.setText("1201");
        assertFalse(action.isEnabled());
        assertEquals(screen.getResources().getColor(R.color.c12), ((TextView) screen.findViewById(R.id.tv_nn_balance)).getCurrentTextColor());
        input.setText("1000");
        assertTrue(action.isEnabled());
        click(action);
        assertEquals(2 /* DEPOSIT_IN */, send(screen));

        screen = load(false);
        // 1200 minus the 1000 deposit leaves 200; the deposit and the total both show 1000.
        assertEquals("NN Token 余额：200", text(screen, R.id.tv_nn_balance));
        assertEquals("我存入的NN: 1000", text(screen, R.id.tv_my_vote_nn));
        assertEquals("1000", text(screen, R.id.tv_total_nn));
        // With 1000 NN deposited, the emergency mode waits to be activated.
        assertEquals("待激活", text(screen, R.id.tv_urgent_state));
    }

    /** J40: withdraw the deposited NN from the withdraw tab. */
    @Test
    public void withdrawsNN() throws Exception {
        importWallet("dev1", DEV1_KEY);
        ManagerStateActivity screen = deposited();
        // Opens the withdraw tab, which relabels the action button.
        screen.findViewById(R.id.tv_out_port).performClick();
        assertEquals("取出", text(screen, R.id.btn_action));
        click(screen.findViewById(R.id.btn_action));
        assertEquals(1 /* DEPOSIT_OUT */, send(screen));
        screen = load(false);
        assertEquals("我存入的NN: 0", text(screen, R.id.tv_my_vote_nn));
        // The deposited 1000 NN is returned, bringing the balance back to 1200.
        assertEquals("NN Token 余额：1200", text(screen, R.id.tv_nn_balance));
    }

    /** J40 error path: with nothing deposited the chain refuses the withdrawal's estimate, so the fee dialog cannot be confirmed. */
    @Test
    public void withdrawingNothingCannotBeConfirmed() throws Exception {
        importWallet("dev1", DEV1_KEY);
        ManagerStateActivity screen = load(false);
        screen.findViewById(R.id.tv_out_port).performClick();
        click(screen.findViewById(R.id.btn_action));
        // The wait ends once the fee dialog's available amount shows a digit, so the dialog has
        // been filled in. The check after it finds the confirm button disabled because the chain
        // refused the estimate.
        waitUntil(() -> latestDialog().findViewById(R.id.eth_available_amount) != null
                && ((TextView) latestDialog().findViewById(R.id.eth_available_amount)).getText().toString().matches(".*\\d.*"));
        assertFalse(latestDialog().findViewById(R.id.okay).isEnabled());
    }

    /** J41 (and J30's emergency branch): activate emergency mode; the node manager then shows it and opens screens in it. */
    @Test
    public void activatesEmergencyMode() throws Exception {
        importWallet("dev1", DEV1_KEY);
        activated();
        NodeManagerActivity manager = nodeManager();
        assertEquals("紧急", ((TextView) manager.findViewById(R.id.tv_mode)).getText().toString());
        manager.findViewById(R.id.iv_add).performClick();
        // The screen the add button opens is expected to carry isEmergency set to true while
        // emergency mode is active.
        assertTrue(shadowOf(manager).getNextStartedActivity().getBooleanExtra("isEmergency", false));
    }

    /** J37 and J42: the emergency period counts down and cannot be left early; after its end, recover normal mode. */
    @Test
    public void countsDownThenRecovers() throws Exception {
        importWallet("dev1", DEV1_KEY);
        ManagerStateActivity screen = activated();
        assertEquals("已暂停", text(screen, R.id.tv_normal_state));
        assertTrue(text(screen, R.id.tv_urgent_state).startsWith("运行中 "));
        // While the period runs, the normal row has no click listener, so normal mode cannot be
        // restored early.
        assertFalse(screen.findViewById(R.id.rl_normal).hasOnClickListeners());

        // Moves the chain clock 259200 + 1 seconds forward, one second beyond what the test treats
        // as the end of the emergency period.
        chain.advanceTime(259200 + 1);
        screen = load(true);
        assertEquals("可恢复", text(screen, R.id.tv_normal_state));
        click(screen.findViewById(R.id.rl_normal));
        // The normal row becomes clickable and sends status 14.
        assertEquals(14 /* RECOVER */, send(screen));
        // After the recovery, the node manager shows the normal-mode string.
        assertEquals(screen.getString(R.string.mode_normal), ((TextView) nodeManager().findViewById(R.id.tv_mode)).getText().toString());
    }
}
