package com.vallatia.supernest.ui;

import android.content.Intent;

import com.vallatia.supernest.R;
import com.vallatia.supernest.service.PollingService;
import com.vallatia.supernest.ui.activity.TxRecordDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import db.table.MessageCenterBean;
import db.util.DBUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TxRecordDetailTest extends SendTestBase {

    /** J69: after a send the detail shows the asset change and the recipient, then the receipt's outcome and sender. */
    @Test
    public void detailAfterASendShowsTheReceipt() throws Exception {
        importWallet("dev1", DEV1_KEY);
        // a two-byte amount: more call data than the fee's estimate of transfer(DUMMY, 1)
        Intent intent = send("NN", NN, DEV2, "1000");
        TxRecordDetailActivity detail = start(TxRecordDetailActivity.class, intent);
        assertEquals("转出  1000 NN", text(detail, R.id.tv_tx_amount));
        assertEquals(DEV2, text(detail, R.id.tv_tx_to));
        assertEquals(intent.getStringExtra("txHash"), text(detail, R.id.tv_tx_hash));
        waitUntil(() -> text(detail, R.id.tv_tx_status).equals(detail.getString(R.string.tx_state_success)));
        assertEquals(DEV1, text(detail, R.id.tv_tx_from));
    }

    /** J70: a pending send outlives an app restart in the database; PollingService then records its outcome and stops. */
    @Test
    public void pendingSendSurvivesRestartAndIsPolled() throws Exception {
        importWallet("dev1", DEV1_KEY);
        String hash = send("NN", NN, DEV2, "5").getStringExtra("txHash");
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(hash, DBUtil.queryPending().get(0).getHash());

        ServiceController<PollingService> service = Robolectric.buildService(PollingService.class).create().startCommand(0, 1);
        waitUntil(() -> shadowOf(service.get()).getStopSelfId() == 1);
        MessageCenterBean row = DBUtil.queryByOffset(0).get(0);
        assertEquals(hash, row.getHash());
        assertEquals(MessageCenterBean.STATE_SUCCESS, row.getState());
        assertTrue(DBUtil.queryPending().isEmpty());
    }
}
