/*
 * Drives WalletListActivity under Robolectric with wallets imported through the AppTestBase
 * helpers. It checks that tapping a row switches the current wallet and closes the list, that the
 * row after the wallets opens create/import until ten wallets exist, and that a row's settings
 * button starts WalletSettingActivity with that wallet's address and name. Every click goes
 * through the row helper, which forces a layout first so that the RecyclerView has view holders to
 * click.
 */
package com.vallatia.supernest.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.vallatia.supernest.AppTestBase;
import com.vallatia.supernest.R;
import com.vallatia.supernest.manager.HLWalletManager;
import com.vallatia.supernest.ui.activity.CreateAndImportActivity;
import com.vallatia.supernest.ui.activity.WalletListActivity;
import com.vallatia.supernest.ui.activity.WalletSettingActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class WalletListActivityTest extends AppTestBase {

    /**
     * RecyclerView binds holders only after measure and layout, so this scrolls to the position,
     * measures at an exact 720x1280 and lays out. Without these steps
     * findViewHolderForAdapterPosition returns null and reading itemView throws a
     * NullPointerException.
     */
    private static View row(WalletListActivity list, int position) {
        RecyclerView rv = list.findViewById(R.id.rv_wallet_list);
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** J61: tapping another wallet makes it the current one and closes the list. */
    @Test
    public void switchesTheCurrentWallet() throws Exception {
        importWallet("dev1", DEV1_KEY);
        importWallet("dev2", DEV2_KEY);
        WalletListActivity list = start(WalletListActivity.class);
        // dev1 was imported first and sits at row 0, dev2 at row 1; the in-use tag on row 1 shows
        // that dev2, imported last, is the current wallet before the tap.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_in_use).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.tv_in_use).getVisibility());
        row(list, 0).performClick();
        // The switch is only checked once the list has finished, so this polls isFinishing rather
        // than asserting right after the click.
        waitUntil(list::isFinishing);
        assertEquals(DEV1, HLWalletManager.shared().getCurrentWallet(list).getAddress());
    }

    /** J62: the last row opens create/import, but not once there are ten wallets (a snackbar says so). */
    @Test
    public void addsAWalletUpToTen() throws Exception {
        importWallet("dev1", DEV1_KEY);
        WalletListActivity list = start(WalletListActivity.class);
        // With a single wallet at row 0, position 1 is the add row.
        row(list, 1).performClick();
        assertEquals(CreateAndImportActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // The loop runs for i = 1 to 9, adding nine wallets named w1 to w9 to dev1, ten in all.
        for (int i = 1; i < 10; i++) {
            importWallet("w" + i, "0x" + i);
        }
        // A new activity is started so that the list holds all ten wallets; the add row is then at
        // position 10.
        list = start(WalletListActivity.class);
        row(list, 10).performClick();
        // Lets the click's work run so the snackbar exists before its text is read.
        idle();
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals(list.getString(R.string.wallet_number_limit), ((TextView) list.findViewById(R.id.snackbar_text)).getText().toString());
    }

    /** J63: a row's settings button opens that wallet's settings. */
    @Test
    public void opensWalletSettings() throws Exception {
        importWallet("dev1", DEV1_KEY);
        importWallet("dev2", DEV2_KEY);
        WalletListActivity list = start(WalletListActivity.class);
        row(list, 0).findViewById(R.id.tv_wallet_setting).performClick();
        Intent settings = shadowOf(list).getNextStartedActivity();
        assertEquals(WalletSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(DEV1, settings.getStringExtra("walletAddress"));
        assertEquals("dev1", settings.getStringExtra("walletName"));
    }
}
