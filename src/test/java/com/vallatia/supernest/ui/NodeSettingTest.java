/*
 * Tests the node settings screen, which keeps its node list as JSON in ACache under "node_list",
 * each NodeBean carrying a flag for the selected node. The helpers write and read that JSON with
 * Gson, and expected values are built from NodeBean lists the same way. Because the JSON is
 * compared as a whole string, both the order of the nodes and their flags matter. swipeLeft fakes
 * a full-width left swipe on one row, and walletEth opens a fresh wallet tab to see whether
 * balance reads still get an answer. The tests cover adding, selecting and saving, returning to
 * the default, and deleting by swipe.
 */
package com.vallatia.supernest.ui;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vallatia.supernest.AppTestBase;
import com.vallatia.supernest.R;
import com.vallatia.supernest.bean.NodeBean;
import com.vallatia.supernest.chain.ChainStandIn;
import com.vallatia.supernest.constant.Constants;
import com.vallatia.supernest.ui.activity.MainActivity;
import com.vallatia.supernest.ui.activity.NodeSettingActivity;
import com.vallatia.supernest.utils.ACache;
import com.vallatia.supernest.utils.TransferUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NodeSettingTest extends AppTestBase {
    /**
     * A node address distinct from chain.url(); the tests only list it and delete it, and never
     * read from it.
     */
    private static final String OTHER = "http://127.0.0.1:1/";

    private static void storeNodes(NodeBean... nodes) {
        ACache.get(RuntimeEnvironment.getApplication()).put("node_list", new Gson().toJson(Arrays.asList(nodes)));
    }

    private static String storedNodes() {
        return ACache.get(RuntimeEnvironment.getApplication()).getAsString("node_list");
    }

    /**
     * Serialises exactly as storeNodes does, so a comparison with storedNodes() matches Gson's
     * field order and formatting.
     */
    private static String json(NodeBean... nodes) {
        return new Gson().toJson(Arrays.asList(nodes));
    }

    private static void swipeLeft(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Touches at the row's vertical centre, 5 px in from the list's right edge.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of a tenth of the width each, 10 ms apart, then the release a full width to
        // the left at 110 ms; with a width of 720 the moves land at x-72, x-144, up to x-720.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - list.getWidth(), y, 0));
        // Advances the main looper two seconds so delayed work started by the swipe runs, then
        // flushes anything left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idle();
    }

    /** The ETH balance a freshly opened wallet tab reads from the node. */
    private String walletEth() throws Exception {
        // A new MainActivity on each call, so the balance is read through whichever node is
        // configured at that moment.
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.bottom_wallet).performClick();
        TextView eth = main.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.tv_eth_amount);
        // "-.----" is the placeholder until the balance read returns.
        waitUntil(() -> !eth.getText().toString().equals("-.----"));
        return eth.getText().toString();
    }

    /** J58: add a node; an empty address and one already listed are refused. */
    @Test
    public void addsNodeAndRefusesEmptyOrDuplicate() {
        NodeSettingActivity screen = start(NodeSettingActivity.class);
        screen.findViewById(R.id.rl_add).performClick();
        Dialog dialog = latestDialog();
        EditText url = dialog.findViewById(R.id.et_url);
        // Blank input counts as empty; the next attempt uses chain.url(), already in the list, and
        // is refused, and both refusals keep the dialog open.
        url.setText("  ");
        dialog.findViewById(R.id.btn_sure).performClick();
        assertEquals("节点地址不能为空！", ShadowToast.getTextOfLatestToast());
        url.setText(chain.url());
        dialog.findViewById(R.id.btn_sure).performClick();
        assertEquals("该节点已存在，请勿重复添加！", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // The surrounding spaces are trimmed before storing, since the stored entry equals OTHER
        // exactly; the new node is appended unselected after the existing one.
        url.setText(" " + OTHER + " ");
        dialog.findViewById(R.id.btn_sure).performClick();
        idle();
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertEquals(json(new NodeBean(true, chain.url()), new NodeBean(false, OTHER)), storedNodes());
        RecyclerView list = screen.findViewById(R.id.rv_node_list);
        assertEquals(OTHER, ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_url)).getText().toString());
    }

    /** J59: after a node is selected and saved, balance reads go to it, not to the node used before (now down); saving the default row clears every choice. */
    @Test
    public void selectedNodeIsUsedAndDefaultClearsChoice() throws Exception {
        importWallet("dev1", DEV1_KEY);
        // A second node that stays up; the first is stopped later, so a balance read after that
        // can only succeed through this one.
        ChainStandIn other = new ChainStandIn(0);
        storeNodes(new NodeBean(true, chain.url()), new NodeBean(false, other.url()));
        assertEquals("100.0000", walletEth());

        NodeSettingActivity screen = start(NodeSettingActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_node_list);
        // Tapping row 1 selects it; saving then swaps the flags in storage and finishes the
        // screen.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        screen.findViewById(R.id.tv_saved).performClick();
        assertEquals("节点切换成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(json(new NodeBean(false, chain.url()), new NodeBean(true, other.url())), storedNodes());

        String oldUrl = chain.url();
        // Stops the first node and points the base's chain field at the second, which the next
        // balance read must use.
        chain.stop();
        chain = other;
        assertEquals("100.0000", walletEth());

        NodeSettingActivity again = start(NodeSettingActivity.class);
        // Choosing the default row and saving sets INFURA_NET_URL back to the default and clears
        // every selected flag, while keeping both entries.
        again.findViewById(R.id.rl_default_node).performClick();
        idle();
        again.findViewById(R.id.tv_saved).performClick();
        assertEquals(Constants.DEFAULT_INFURA_NET_URL, Constants.INFURA_NET_URL);
        assertEquals(json(new NodeBean(false, oldUrl), new NodeBean(false, other.url())), storedNodes());
    }

    /** J60: a swipe deletes a node; the selection stays on its node when an earlier row goes, and deleting the selected node falls back to the default at once, reconnecting. */
    @Test
    public void swipeDeletesNodeAndSelectedFallsBackToDefault() {
        // The selected node is stored second; deleting row 0 leaves it as the only node, still
        // selected, and saving keeps chain.url() in use.
        storeNodes(new NodeBean(false, OTHER), new NodeBean(true, chain.url()));
        NodeSettingActivity screen = start(NodeSettingActivity.class);
        swipeLeft(screen.findViewById(R.id.rv_node_list), 0);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(json(new NodeBean(true, chain.url())), storedNodes());
        screen.findViewById(R.id.tv_saved).performClick();
        assertEquals(chain.url(), Constants.INFURA_NET_URL);

        NodeSettingActivity again = start(NodeSettingActivity.class);
        // Keeps the current Web3j instance to show that deleting the selected node builds a new
        // connection.
        Object deletedNode = TransferUtil.getWeb3j();
        // Deleting the only node, which is the selected one, switches to the default URL at once
        // without a save, stores an empty list and shows the empty view.
        swipeLeft(again.findViewById(R.id.rv_node_list), 0);
        assertEquals(Constants.DEFAULT_INFURA_NET_URL, Constants.INFURA_NET_URL);
        assertNotSame(deletedNode, TransferUtil.getWeb3j());
        assertEquals("[]", storedNodes());
        assertTrue(again.findViewById(R.id.tv_empty).isShown());
    }
}
