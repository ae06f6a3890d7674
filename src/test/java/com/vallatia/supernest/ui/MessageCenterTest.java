/*
 * Exercises the message center screen under Robolectric: sent transfers listed as pending and then
 * settled by PollingService, paging by twenty, batch deletion, and back navigation from a
 * notification. The helpers read the screen through its RecyclerView. openCenter waits until
 * loading has ended, row flushes queued UI work before asking for a view holder, and count reads
 * the adapter size. Rows come either from real sends through SendTestBase or straight from DBUtil
 * via saveRows. The screen, the polling service and the DBUtil queries all read the same message
 * table.
 */
package com.vallatia.supernest.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vallatia.supernest.R;
import com.vallatia.supernest.constant.ContractStatus;
import com.vallatia.supernest.service.PollingService;
import com.vallatia.supernest.ui.activity.MainActivity;
import com.vallatia.supernest.ui.activity.MessageCenterActivity;
import com.vallatia.supernest.ui.activity.TransferActivity;
import com.vallatia.supernest.ui.activity.TxRecordDetailActivity;
import com.vallatia.supernest.utils.ACache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import db.util.DBUtil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MessageCenterTest extends SendTestBase {

    /**
     * Waits on either outcome because with no rows the adapter stays at zero, and only the empty
     * view shows that loading has finished.
     */
    private MessageCenterActivity openCenter() throws Exception {
        MessageCenterActivity center = start(MessageCenterActivity.class);
        waitUntil(() -> count(center) > 0 || center.findViewById(R.id.message_empty).getVisibility() == View.VISIBLE);
        return center;
    }

    /**
     * idle() runs queued main-looper work first so a freshly changed adapter has bound its
     * holders; findViewHolderForAdapterPosition gives null for a position that is not laid out,
     * and the chained itemView would then throw.
     */
    private static View row(MessageCenterActivity center, int position) {
        idle();
        return ((RecyclerView) center.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String state(MessageCenterActivity center, int position) {
        return text(row(center, position), R.id.tv_message_state);
    }

    /**
     * Counts the rows the adapter holds, not the rows visible; after the first page this is 20
     * even though the database holds 21.
     */
    private static int count(MessageCenterActivity center) {
        return ((RecyclerView) center.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    /** Rows as saveMessageAndPush writes them (a transfer each). */
    private static void saveRows(int n) {
        // Hashes run "0x0", "0x1" and so on, so rows can be told apart; in the batch test "0x1" is
        // the middle row and survives when positions 0 and 2 go.
        for (int i = 0; i < n; i++)
            DBUtil.insertMessageToDB(-1L, "0x" + i, 1, 10, 4, DEV2, null);
    }

    /** J52: each send is listed as pending, newest first, and turns to success or failure once PollingService has read its receipt; a tap opens the detail. */
    @Test
    public void sendsTurnFromPendingToTheirOutcome() throws Exception {
        importWallet("dev1", DEV1_KEY);
        TransferActivity stale = openTransfer("NN", NN); // still shows 1200 NN after the next send
        // This send spends 1000 of the 1200 NN and leaves 200, so the second 1000 from the stale
        // screen is accepted there but reverts on chain.
        send("NN", NN, DEV2, "1000");
        // more than is left: the token reverts, the receipt says failed
        fill(stale, DEV2, "1000");
        confirm(stale, PASSWORD);
        // A started activity from the stale screen means the second send has been submitted and
        // saved as a message.
        waitUntil(() -> shadowOf(stale).getNextStartedActivity() != null);
        MessageCenterActivity center = openCenter();
        // Position 0 is the newest row, the stale-screen send; its title is the string at index 10
        // of MESSAGE_STATUS.
        assertEquals(2, count(center));
        assertEquals(center.getString(ContractStatus.INSTANCE.getMESSAGE_STATUS()[10]),
                text(row(center, 0), R.id.tv_message_title));
        assertEquals(center.getString(R.string.tx_state_pending), state(center, 0));
        assertEquals(center.getString(R.string.tx_state_pending), state(center, 1));

        // Runs one PollingService command by hand; the test then waits until the database holds no
        // pending rows.
        Robolectric.buildService(PollingService.class).create().startCommand(0, 1);
        waitUntil(() -> DBUtil.queryPending().isEmpty());
        // Advances the main looper three seconds so delayed main-thread work posted after polling
        // runs before the row states are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The failed send is the newer one and sits at 0, and the earlier success sits at 1, which
        // shows the list is newest first.
        assertEquals(center.getString(R.string.tx_state_failure), state(center, 0));
        assertEquals(center.getString(R.string.tx_state_success), state(center, 1));

        // The test starts the detail activity with the exact intent the tap produced, so what it
        // shows comes from that intent's extras.
        row(center, 0).findViewById(R.id.ll_content).performClick();
        Intent detail = shadowOf(center).getNextStartedActivity();
        assertEquals(TxRecordDetailActivity.class.getName(), detail.getComponent().getClassName());
        TxRecordDetailActivity shown = start(TxRecordDetailActivity.class, detail);
        assertEquals(shown.getString(R.string.tx_state_failure), text(shown, R.id.tv_tx_status));
        assertEquals(DEV2, text(shown, R.id.tv_tx_to));
    }

    /** J52: 20 rows a page, load-more appends the rest, refresh goes back to the first page; no rows shows the empty view. */
    @Test
    public void listPagesByTwenty() throws Exception {
        MessageCenterActivity none = openCenter();
        assertEquals(View.VISIBLE, none.findViewById(R.id.message_empty).getVisibility());

        // 21 is one row past a page: the first load gives 20, scrolling to the end appends the one
        // left, and a refresh reloads only the first page, back to 20.
        saveRows(21);
        MessageCenterActivity center = openCenter();
        assertEquals(20, count(center));
        ((RecyclerView) center.findViewById(R.id.recyclerView)).scrollBy(0, 100000);
        waitUntil(() -> count(center) == 21);
        pullToRefresh(center.findViewById(R.id.refreshLayout));
        waitUntil(() -> count(center) == 20);
    }

    /** J53: batch mode ticks rows and deletes them from the list and the database; nothing ticked deletes nothing; an empty list has no batch mode. */
    @Test
    public void batchDeletes() throws Exception {
        saveRows(3);
        MessageCenterActivity center = openCenter();
        View bar = center.findViewById(R.id.bottom_linear);
        // iv_delete enters batch mode, which shows the bottom bar.
        center.findViewById(R.id.iv_delete).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Delete with nothing ticked leaves the bar up and all 3 rows in place.
        center.findViewById(R.id.btn_delete).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(3, count(center));

        // In batch mode a tap on a row's content ticks it instead of opening the detail screen.
        row(center, 0).findViewById(R.id.ll_content).performClick();
        row(center, 2).findViewById(R.id.ll_content).performClick();
        center.findViewById(R.id.btn_delete).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(1, count(center));
        // queryByOffset(0) reads the first page from the database, which shows the deletion
        // reached storage and not just the adapter.
        assertEquals(1, DBUtil.queryByOffset(0).size());
        assertEquals("0x1", DBUtil.queryByOffset(0).get(0).getHash());

        // Deleting the one remaining row empties the list; after that, iv_delete no longer brings
        // up the bar.
        center.findViewById(R.id.iv_delete).performClick();
        row(center, 0).findViewById(R.id.ll_content).performClick();
        center.findViewById(R.id.btn_delete).performClick();
        center.findViewById(R.id.iv_delete).performClick();
        assertEquals(View.GONE, bar.getVisibility());
    }

    /** J54: leaving clears the red dot; when opened from the notification, back lands on a fresh main screen. */
    @Test
    public void backFromTheNotificationOpensMain() throws Exception {
        importWallet("dev1", DEV1_KEY);
        // The red-dot flag is stored as the string "true" or "false" in ACache, and leaving the
        // screen writes "false".
        ACache.get(RuntimeEnvironment.getApplication()).put("is_red_notification", "true");
        // backType 1 marks the screen as opened from the notification, which is what makes back
        // start MainActivity.
        MessageCenterActivity center = start(MessageCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageCenterActivity.class).putExtra("backType", 1));
        center.onBackPressed();
        assertEquals("false", ACache.get(center).getAsString("is_red_notification"));
        Intent main = shadowOf(center).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Checks the exact flags: a new task with the old one cleared, so back lands on a fresh
        // main screen rather than on whatever was below.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
    }
}
