/*
 * Robolectric tests for the main screen with an imported wallet: tab switching after a recreation,
 * errors after leaving the screen before its data arrives, the toolbar buttons, and the update
 * dialog driven by the test chain's version entry. The tab checks read the fragment list once and
 * then compare the visibility of its entries after each click of the bottom bar. The early-exit
 * test swaps in RxJava's global error handler for its run and restores the saved one in finally.
 */
package com.vallatia.supernest.ui;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.vallatia.supernest.AppTestBase;
import com.vallatia.supernest.R;
import com.vallatia.supernest.ui.activity.MainActivity;
import com.vallatia.supernest.ui.activity.MessageCenterActivity;
import com.vallatia.supernest.ui.activity.SettingActivity;
import com.vallatia.supernest.ui.activity.WalletListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    /** J02: the bottom bar shows one tab at a time, sets the title, and shows the wallet icons only on the wallet tab; also after a recreation (a rotation, say). */
    @Test
    public void switchesTabs() throws Exception {
        importWallet("dev1", DEV1_KEY);
        // setup drives create, start and resume. The recreation after it checks that restored
        // fragments are not added a second time, since three are still expected afterwards.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        app.recreate();
        idle();
        MainActivity main = app.get();
        assertEquals(3, main.getSupportFragmentManager().getFragments().size());
        // The list is read once; index 2 is the wallet tab and index 1 the bonus tab, as the
        // checks below show.
        List<Fragment> tabs = main.getSupportFragmentManager().getFragments();
        main.findViewById(R.id.bottom_wallet).performClick();
        idle();
        // Only the wallet tab's fragment may be visible.
        assertTrue(tabs.get(2).isVisible() && !tabs.get(0).isVisible() && !tabs.get(1).isVisible());
        assertEquals("我的钱包", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_setting).getVisibility());
        main.findViewById(R.id.bottom_bonus).performClick();
        idle();
        assertTrue(tabs.get(1).isVisible() && !tabs.get(2).isVisible());
        assertEquals("收益", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        // The settings icon is gone on the bonus tab and shown only on the wallet tab.
        assertEquals(View.GONE, main.findViewById(R.id.iv_setting).getVisibility());
    }

    /** J05 and J09 error path: leaving the main screen before the node and dividend tabs' data arrive: their late results reach no left view. */
    @Test
    public void leavingBeforeTheDataArrives() throws Exception {
        importWallet("dev1", DEV1_KEY);
        List<Throwable> errors = new ArrayList<>();
        // Saved so that finally can put the app's handler back whatever happens in the test.
        Consumer<? super Throwable> appHandler = RxJavaPlugins.getErrorHandler();
        RxJavaPlugins.setErrorHandler(e -> {
            // Errors of other kinds mean a late result reached a destroyed screen, so they are
            // collected and fail the test below.
            if (!(e instanceof UndeliverableException)) errors.add(e); // a disposed request's own end
        });
        try {
            // The screen is destroyed right after setup, before the node and dividend requests can
            // answer.
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
            // 60 rounds of idle plus a 30 ms sleep, about 1.8 seconds, give the background
            // requests time to end and post their results to the main looper.
            for (int i = 0; i < 60; i++) {
                idle();
                Thread.sleep(30);
            }
        } finally {
            RxJavaPlugins.setErrorHandler(appHandler);
        }
        // The collected list is the failure message, so a failing run shows each error.
        assertEquals(errors.toString(), 0, errors.size());
    }

    /** J03: the toolbar opens the message center, the settings and (wallet tab) the wallet list. */
    @Test
    public void toolbarOpensScreens() throws Exception {
        importWallet("dev1", DEV1_KEY);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.iv_message).performClick();
        assertEquals(MessageCenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Switches to the wallet tab first, because the settings icon is visible only there.
        main.findViewById(R.id.bottom_wallet).performClick();
        idle();
        main.findViewById(R.id.iv_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.ll_more).performClick();
        assertEquals(WalletListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** J04: a newer version on the version server brings up the update dialog, whose button opens the download link. */
    @Test
    public void offersANewerVersion() throws Exception {
        importWallet("dev1", DEV1_KEY);
        // The "{url}" in the download link is replaced by the chain's url, as the last assertion
        // shows.
        chain.setVersion("2", "1.1", "{url}download/SuperNest.apk", "新功能");
        MainActivity main = start(MainActivity.class);
        // The dialog appears after the asynchronous version check, and the update button tells it
        // apart from any other dialog.
        waitUntil(() -> latestDialog() != null && latestDialog().findViewById(R.id.btn_update) != null);
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("新功能", ((TextView) dialog.findViewById(R.id.tv_update_content)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_version_name)).getText().toString().contains("1.1"));
        dialog.findViewById(R.id.btn_update).performClick();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download link the dialog opens is the chain url with the path from the version
        // entry.
        assertEquals(chain.url() + "download/SuperNest.apk", download.getDataString());
        dialog.findViewById(R.id.btn_close_update).performClick();
        assertFalse(dialog.isShowing());
    }
}
