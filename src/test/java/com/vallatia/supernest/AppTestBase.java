package com.vallatia.supernest;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vallatia.supernest.bean.NodeBean;
import com.vallatia.supernest.chain.ChainStandIn;
import com.vallatia.supernest.constant.Constants;
import com.vallatia.supernest.cumtom.OnMultiClickListener;
import com.vallatia.supernest.manager.HLWallet;
import com.vallatia.supernest.manager.HLWalletManager;
import com.vallatia.supernest.utils.ACache;
import com.vallatia.supernest.utils.TransferUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.web3j.crypto.ECKeyPair;
import org.web3j.utils.Numeric;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every screen test shares: a fresh chain stand-in per test (one loopback port per run, since the app reads
 * its URLs once), the app's node setting pointed at it, the dev accounts of stubs/chain/genesis.json, and waiting for
 * the app's background work the way its main thread would see it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String PASSWORD = "123456";
    protected static final String DEV1_KEY = "0x4c0883a69102937d6231471b5dbb6204fe5129617082792ae468d01a3f362318";
    protected static final String DEV1 = "0x2c7536e3605d9c16a7a3d7b1898e529396a65c23";
    protected static final String DEV2_KEY = "0xac0974bec39a17e36ba4a6b4d238ff944bacb478cbed5efcae784d7bf4f2ff80";
    protected static final String DEV2 = "0xf39fd6e51aad88f6f4ce6ab8827279cfffb92266";
    private static int port;
    protected ChainStandIn chain;

    /** Before the app (and so Constants) is first created: its two HTTP hosts point at the stand-in's port. */
    @BeforeClass
    public static void pointHosts() throws Exception {
        if (port == 0) {
            try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
                port = socket.getLocalPort();
            }
            System.setProperty("supernest.internet_url", "http://127.0.0.1:" + port + "/");
            System.setProperty("supernest.ethscan_url", "http://127.0.0.1:" + port + "/");
        }
    }

    @Before
    public void startChain() {
        chain = new ChainStandIn(port);
        ACache.get(RuntimeEnvironment.getApplication())
                .put("node_list", new Gson().toJson(Collections.singletonList(new NodeBean(true, chain.url()))));
        Constants.INFURA_NET_URL = chain.url();
        TransferUtil.setWeb3Null();
    }

    @After
    public void stopChain() {
        chain.stop();
    }

    protected HLWallet importWallet(String name, String privateKey) throws Exception {
        return HLWalletManager.shared().saveWallet(RuntimeEnvironment.getApplication(), name, PASSWORD,
                ECKeyPair.create(Numeric.toBigInt(privateKey)));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Runs what the main thread has queued. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work (RxJava io, the stand-in) finish and its results reach the main thread, until the condition holds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(30);
        }
        fail("timed out");
    }

    /** Clicks a view whose listener is the app's OnMultiClickListener, whose 1.5 s window is wall-clock time. */
    protected static void click(View view) throws Exception {
        java.lang.reflect.Field last = OnMultiClickListener.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        view.performClick();
        idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Types the password into the app's password dialog and presses its confirm button: the right one closes it, a wrong one leaves it open. */
    protected static void enterPassword(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_wallet_psd)).setText(password);
        dialog.findViewById(R.id.btn_sure).performClick();
        idle();
        assertEquals(!PASSWORD.equals(password), dialog.isShowing());
    }

    /** Waits for the fee dialog's confirm button to be enabled (balance and gas price fetched), then presses it. */
    protected static void confirmFee() throws Exception {
        waitUntil(() -> {
            View okay = ShadowDialog.getLatestDialog().findViewById(R.id.okay);
            return okay != null && okay.isEnabled();
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.okay).performClick();
        idle();
    }
}
