package com.vallatia.supernest.ui;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.vallatia.supernest.AppTestBase;
import com.vallatia.supernest.R;
import com.vallatia.supernest.ui.activity.MainActivity;
import com.vallatia.supernest.ui.activity.OldProfitActivity;
import com.vallatia.supernest.ui.activity.TxRecordDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dividend tab (tab 1). The chain starts just after a receive window; 518400 s later the next one opens. */
public class AbonusTest extends AppTestBase {
    private static final String TOKEN_SAVE = "0x186b8cdaa671bc0d2ac3244a2584a405297b7f43";
    private static final String TOKEN_ABONUS = "0x098225428f0ef90273a425f914aef906693946c1";
    private static final long TO_NEXT_WINDOW = 518400;
    private ActivityController<MainActivity> app;
    private MainActivity main;

    /** Starts the main screen and waits for the dividend tab to show what it read. */
    private View tab() throws Exception {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        main = app.get();
        View tab = main.getSupportFragmentManager().getFragments().get(1).getView();
        waitUntil(() -> text(tab, R.id.tv_contract_address).length() > 0);
        return tab;
    }

    private static void type(View tab, String amount) {
        ((EditText) tab.findViewById(R.id.et_input)).setText(amount);
        idle();
    }

    /** Confirms the fee and the password; returns the detail screen's intent. */
    private Intent send() throws Exception {
        confirmFee();
        enterPassword(PASSWORD);
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(TxRecordDetailActivity.class.getName(), detail.getComponent().getClassName());
        return detail;
    }

    private View approved() throws Exception {
        click(tab().findViewById(R.id.btn_action));
        assertEquals(4 /* APPROVE */, send().getIntExtra("msgStatus", -1));
        return tab();
    }

    private View deposited(String amount) throws Exception {
        View tab = approved();
        type(tab, amount);
        click(tab.findViewById(R.id.btn_action));
        assertEquals(2 /* DEPOSIT_IN */, send().getIntExtra("msgStatus", -1));
        return tab();
    }

    /** J09: the pool, my share, the leveling balance, circulation, my saved NEST and rate, unapproved. */
    @Test
    public void showsDividendDashboard() throws Exception {
        importWallet("dev1", DEV1_KEY);
        View tab = tab();
        assertEquals("0x098225...693946c1", text(tab, R.id.tv_contract_address).toLowerCase());
        assertEquals("0.00000000", text(tab, R.id.tv_available_eth));
        waitUntil(() -> text(tab, R.id.dividing_pool).equals("500.00000000")); // nothing to claim: the pool's balance
        assertEquals("20.00000000", text(tab, R.id.tv_level_balance));
        assertEquals("1,100,000", text(tab, R.id.tv_total_circulate_nest));
        assertEquals("0", text(tab, R.id.tv_saved_nest));
        assertEquals("0%", text(tab, R.id.tv_my_rate));
        assertEquals("可存入 NEST: 1000000", text(tab, R.id.tv_nest_amout));
        assertEquals("未授权", text(tab, R.id.tv_approve_state));
        assertFalse(((Switch) tab.findViewById(R.id.switch_button)).isChecked());
        assertEquals("授权", text(tab, R.id.btn_action));
        assertTrue(tab.findViewById(R.id.btn_action).isEnabled());
    }

    /** J10: outside the window it counts down to the next one; when the timer ends the tab reloads into the window; a reload replaces the countdown. */
    @Test
    public void countsDownToTheWindow() throws Exception {
        importWallet("dev1", DEV1_KEY);
        chain.advanceTime(TO_NEXT_WINDOW - 60);
        View tab = tab();
        assertEquals(main.getString(R.string.to_dividend), text(tab, R.id.tv_time_tag));
        assertTrue(text(tab, R.id.tv_time), text(tab, R.id.tv_time).matches("00:0[01] \\d\\d"));
        assertFalse(tab.findViewById(R.id.btn_get).isEnabled());

        chain.advanceTime(60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitUntil(() -> main.getString(R.string.collection_dividend).equals(text(tab, R.id.tv_time_tag)));
        assertTrue(text(tab, R.id.tv_time), text(tab, R.id.tv_time).matches("2[34]:\\d\\d \\d\\d"));
        assertEquals(main.getColor(R.color.c12), ((TextView) tab.findViewById(R.id.tv_time_tag)).getCurrentTextColor());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        chain.advanceTime(86400);
        app.pause().resume(); // back in the app after the window
        waitUntil(() -> main.getString(R.string.to_dividend).equals(text(tab, R.id.tv_time_tag)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700)); // the window countdown's next tick would be due
        assertTrue(text(tab, R.id.tv_time), text(tab, R.id.tv_time).matches("14[34]:\\d\\d \\d\\d"));
    }

    /** J11: the amount is checked against the balance (deposit) or the saved NEST (withdraw); no number is refused. */
    @Test
    public void checksTheAmount() throws Exception {
        importWallet("dev1", DEV1_KEY);
        View tab = approved();
        View action = tab.findViewById(R.id.btn_action);
        assertEquals("存入", text(tab, R.id.btn_action));
        assertFalse(action.isEnabled());
        type(tab, "1000000");
        assertTrue(action.isEnabled());
        type(tab, "1000001");
        assertFalse(action.isEnabled());
        assertEquals(main.getColor(R.color.c12), ((TextView) tab.findViewById(R.id.tv_nest_amout)).getCurrentTextColor());
        type(tab, "");
        assertFalse(action.isEnabled());
        type(tab, ".");
        assertFalse(action.isEnabled());

        tab.findViewById(R.id.tv_out_port).performClick();
        assertEquals("取出", text(tab, R.id.btn_action));
        assertEquals("可取出 NEST: 0", text(tab, R.id.tv_nest_amout));
        type(tab, "1");
        assertFalse(action.isEnabled());
    }

    /** J12: approve NEST for tokenSave from the deposit tab, then revoke it with the switch. */
    @Test
    public void approvesAndRevokes() throws Exception {
        importWallet("dev1", DEV1_KEY);
        click(tab().findViewById(R.id.btn_action));
        Intent detail = send();
        assertEquals(4 /* APPROVE */, detail.getIntExtra("msgStatus", -1));
        assertEquals(TOKEN_SAVE, detail.getStringExtra("contractAddress").toLowerCase());
        View tab = tab();
        assertEquals("已授权", text(tab, R.id.tv_approve_state));
        assertTrue(((Switch) tab.findViewById(R.id.switch_button)).isChecked());

        click(tab.findViewById(R.id.switch_button));
        assertTrue(((Switch) tab.findViewById(R.id.switch_button)).isChecked());
        assertEquals(3 /* APPROVE_CANCEL */, send().getIntExtra("msgStatus", -1));
        tab = tab();
        assertEquals("未授权", text(tab, R.id.tv_approve_state));
        assertEquals("授权", text(tab, R.id.btn_action));
    }

    /** J13: deposit NEST; refused in the receive window. */
    @Test
    public void depositsNest() throws Exception {
        importWallet("dev1", DEV1_KEY);
        View tab = deposited("1000");
        assertEquals("1000", text(tab, R.id.tv_saved_nest));
        assertEquals("0.09%", text(tab, R.id.tv_my_rate));
        assertEquals("可存入 NEST: 999000", text(tab, R.id.tv_nest_amout));

        chain.advanceTime(TO_NEXT_WINDOW);
        View later = tab();
        type(later, "1");
        Dialog before = latestDialog();
        click(later.findViewById(R.id.btn_action));
        assertTrue(NodeFragmentTest.shown(main.getWindow().getDecorView(), main.getString(R.string.earning_tips)));
        assertSame(before, latestDialog());
    }

    /** J14: withdraw saved NEST; refused while a vote is open. */
    @Test
    public void withdrawsNest() throws Exception {
        importWallet("dev1", DEV1_KEY);
        View tab = deposited("1000");
        tab.findViewById(R.id.tv_out_port).performClick();
        type(tab, "400");
        click(tab.findViewById(R.id.btn_action));
        Intent out = send();
        assertEquals(1 /* DEPOSIT_OUT */, out.getIntExtra("msgStatus", -1));
        assertTrue(out.getStringExtra("assetChangeListJson"), out.getStringExtra("assetChangeListJson").contains("\"400000000000000000000\""));
        tab = tab();
        assertEquals("600", text(tab, R.id.tv_saved_nest));

        VoteDetailTest.createVote(chain, DEV2_KEY, 10); // another holder opens a vote
        tab.findViewById(R.id.tv_out_port).performClick();
        type(tab, "100");
        click(tab.findViewById(R.id.btn_action));
        waitUntil(() -> "检测到您有一笔投票正在进行中，需先取消投票才能进行取出！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(latestDialog().findViewById(R.id.okay)); // no fee dialog
    }

    /** J15: claim my ETH share in the window; not outside it, and not twice. */
    @Test
    public void claimsEthShare() throws Exception {
        importWallet("dev1", DEV1_KEY);
        View tab = deposited("1000");
        assertEquals("0.45454545", text(tab, R.id.tv_available_eth));
        assertFalse(tab.findViewById(R.id.btn_get).isEnabled());

        chain.advanceTime(TO_NEXT_WINDOW);
        tab = tab();
        assertTrue(tab.findViewById(R.id.btn_get).isEnabled());
        Dialog before = latestDialog();
        click(tab.findViewById(R.id.btn_get));
        assertEquals("0.45454545 ETH", ((TextView) feeDialog(before).findViewById(R.id.tv_transfer_amount)).getText().toString());
        Intent claim = send();
        assertEquals(0 /* GET_EARN */, claim.getIntExtra("msgStatus", -1));
        assertEquals("领取金额  0.45454545 ETH", text(start(TxRecordDetailActivity.class, claim), R.id.tv_tx_amount));

        View after = tab();
        assertEquals("0.00000000", text(after, R.id.tv_available_eth));
        assertFalse(after.findViewById(R.id.btn_get).isEnabled());
        waitUntil(() -> text(after, R.id.dividing_pool).equals("499.54545454")); // the pool's balance, the share paid out
    }

    /** J16: the pool contract opens the explorer and copies on long press; the old dividends link. */
    @Test
    public void opensBonusLinks() throws Exception {
        importWallet("dev1", DEV1_KEY);
        View tab = tab();
        tab.findViewById(R.id.tv_contract_address).performClick();
        assertEquals("https://cn.etherscan.com/address/" + TOKEN_ABONUS,
                shadowOf(main).getNextStartedActivity().getDataString().toLowerCase());
        tab.findViewById(R.id.tv_contract_address).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(TOKEN_ABONUS, clipboard.getPrimaryClip().getItemAt(0).getText().toString().toLowerCase());
        tab.findViewById(R.id.tv_old_abonus).performClick();
        assertEquals(OldProfitActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Waits for a fee dialog newer than `before`. */
    private static Dialog feeDialog(Dialog before) throws Exception {
        waitUntil(() -> latestDialog() != before && latestDialog().findViewById(R.id.okay) != null);
        return latestDialog();
    }
}
