package com.vallatia.supernest.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.vallatia.supernest.AppTestBase;
import com.vallatia.supernest.R;
import com.vallatia.supernest.constant.Constants;
import com.vallatia.supernest.ui.activity.InitiateVoteActivity;
import com.vallatia.supernest.ui.activity.ManagerStateActivity;
import com.vallatia.supernest.ui.activity.NodeManagerActivity;
import com.vallatia.supernest.utils.TransferUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class NodeManagerTest extends AppTestBase {

    /** J30: normal mode; once the mode is known, the add button and the mode row open their screens in that mode. */
    @Test
    public void showsNormalModeAndOpensScreensByMode() throws Exception {
        importWallet("dev1", DEV1_KEY);
        NodeManagerActivity screen = start(NodeManagerActivity.class);
        View add = screen.findViewById(R.id.iv_add);
        waitUntil(add::hasOnClickListeners);
        assertEquals(screen.getString(R.string.mode_normal), ((TextView) screen.findViewById(R.id.tv_mode)).getText().toString());

        add.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(InitiateVoteActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("isEmergency", true));
        screen.findViewById(R.id.rl_manager_mode).performClick();
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ManagerStateActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("isEmergency", true));
    }

    /** J31: the vote logs are asked for at the code's hidden address literal, which the API refuses: no rows, a network toast. */
    @Test
    public void voteListStaysEmpty() throws Exception {
        importWallet("dev1", DEV1_KEY);
        NodeManagerActivity screen = start(NodeManagerActivity.class);
        waitUntil(() -> screen.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.rv_vote_list)).getAdapter().getItemCount());
    }

    /** J30 error path: the node cannot be reached, a network toast, and both entry buttons stay dead. */
    @Test
    public void nodeDownLeavesButtonsDead() throws Exception {
        importWallet("dev1", DEV1_KEY);
        Constants.INFURA_NET_URL = "http://127.0.0.1:1/";
        TransferUtil.setWeb3Null();
        NodeManagerActivity screen = start(NodeManagerActivity.class);
        waitUntil(() -> screen.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
        screen.findViewById(R.id.iv_add).performClick();
        screen.findViewById(R.id.rl_manager_mode).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
