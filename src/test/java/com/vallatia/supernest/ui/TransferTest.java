/*
 * Tests the transfer screen from loading to sending. Each test imports a wallet, opens
 * TransferActivity through SendTestBase, and waits for its balances and gas price. The tests cover
 * the fee that follows the slider, QR scanning through CaptureActivity, the rules that enable the
 * next button, whole sends checked on the receiver's asset screens, and failures from a wrong
 * password, a malformed address and an unreachable node.
 */
package com.vallatia.supernest.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.SeekBar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.vallatia.supernest.R;
import com.vallatia.supernest.constant.Constants;
import com.vallatia.supernest.ui.activity.AssetsDetailActivity;
import com.vallatia.supernest.ui.activity.TransferActivity;
import com.vallatia.supernest.utils.TransferUtil;
import com.vallatia.supernest.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.web3j.crypto.Credentials;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TransferTest extends SendTestBase {

    /** J25: a token transfer shows both balances, prices gas at 3× the node's price and its fee from the estimate; the slider moves it. */
    @Test
    public void preparesTheTransfer() throws Exception {
        importWallet("dev1", DEV1_KEY);
        TransferActivity transfer = openTransfer("NN", NN);
        assertEquals(transfer.getString(R.string.available_amount, "NN", "1200.0000"), text(transfer, R.id.available_amount));
        assertEquals(transfer.getString(R.string.available_amount, "ETH", "100.0000"), text(transfer, R.id.eth_available_amount));
        // The screen's default is 3 Gwei, the top of the slider's range as this test sees it.
        assertEquals("3 Gwei", text(transfer, R.id.show_gas_prise));
        // transfer(DUMMY, 1) on the stand-in uses 34047 gas, and any amount's call data up to 384 more
        assertTrue(text(transfer, R.id.gas_amount).contains("0.000103293"));
        ((SeekBar) transfer.findViewById(R.id.seek_bar)).setProgress(10);
        // Progress 10 lowers the price to 2 Gwei. The gas stays at 34047 + 384 = 34431, so the fee
        // goes from 34431 × 3 Gwei = 0.000103293 ETH to 34431 × 2 Gwei = 0.000068862 ETH.
        assertEquals("2 Gwei", text(transfer, R.id.show_gas_prise));
        assertTrue(text(transfer, R.id.gas_amount).contains("0.000068862"));
        // Next stays disabled while the recipient and amount are empty.
        assertFalse(transfer.findViewById(R.id.btn_next).isEnabled());
    }

    /** J26: the scan button opens the camera screen; a QR code in a preview frame fills the recipient. */
    @Test
    public void scanFillsTheAddress() throws Exception {
        importWallet("dev1", DEV1_KEY);
        TransferActivity transfer = openTransfer("ETH", DEV1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        transfer.findViewById(R.id.iv_scan).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The scan starts only after the permission check runs, so the test polls for the
        // started-for-result intent instead of reading it at once.
        waitUntil(() -> (started[0] = shadowOf(transfer).getNextStartedActivityForResult()) != null);
        Intent scan = started[0].intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        // The frame must match the camera's preview size, or the decoder would read the bytes with
        // the wrong row width.
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(DEV2, BarcodeFormat.QR_CODE, size.width, size.height);
        // An NV21 preview frame: width × height luma bytes, then half as many chroma bytes, left
        // at zero.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++)
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
        shadowOf(camera).invokePreviewCallback(frame);
        // A successful decode finishes the capture screen with a result.
        assertTrue(capture.isFinishing());

        // Robolectric does not route a result between activities, so the capture screen's result
        // code and intent are handed back to the transfer screen by hand.
        shadowOf(transfer).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        idle();
        assertEquals(DEV2, text(transfer, R.id.target_address));
    }

    /** J27: NN takes whole numbers only; next needs a 42-character address, the amount (plus the fee for ETH) within the balance, and ether for a token's fee. */
    @Test
    public void checksTheInputs() throws Exception {
        importWallet("dev1", DEV1_KEY);
        TransferActivity nn = openTransfer("NN", NN);
        fill(nn, DEV2, "1.5");
        // A fractional NN amount is rejected: the field is cleared and the screen shows its
        // integer-only toast.
        assertEquals("", text(nn, R.id.transfer_amount));
        assertEquals("NN Token 只支持整数转账！", ShadowToast.getTextOfLatestToast());
        fill(nn, DEV2, "1200");
        assertTrue(nn.findViewById(R.id.btn_next).isEnabled());
        // Dropping one character leaves 41, one short of the 42 the address needs.
        fill(nn, DEV2.substring(0, 41), "1200");
        assertFalse(nn.findViewById(R.id.btn_next).isEnabled());
        // 1201 is one more than the 1200 NN balance.
        fill(nn, DEV2, "1201");
        assertFalse(nn.findViewById(R.id.btn_next).isEnabled());

        TransferActivity eth = openTransfer("ETH", DEV1);
        // For ETH the fee counts too: 99.9 plus the fee fits in 100, but 100 plus any fee does
        // not.
        fill(eth, DEV2, "99.9");
        assertTrue(eth.findViewById(R.id.btn_next).isEnabled());
        fill(eth, DEV2, "100");
        assertFalse(eth.findViewById(R.id.btn_next).isEnabled());

        // Sixteen hex digits repeated four times give a 64-digit private key.
        String noEtherKey = "0x" + "0123456789abcdef".repeat(4);
        // DEV1 gives this key's address 5 NN but no ether, so it holds the token but cannot pay
        // gas.
        send("NN", NN, Credentials.create(noEtherKey).getAddress(), "5");
        importWallet("no ether", noEtherKey);
        TransferActivity noEther = openTransfer("NN", NN);
        fill(noEther, DEV2, "5");
        // The amount fits the NN balance, so only the missing ether for the fee keeps next
        // disabled.
        assertFalse(noEther.findViewById(R.id.btn_next).isEnabled());
    }

    /** J28: ETH and NN sent to DEV2 with the password; DEV2's asset screens then show them. */
    @Test
    public void sendsEthAndNn() throws Exception {
        importWallet("dev1", DEV1_KEY);
        send("ETH", DEV1, DEV2, "1.5");
        send("NN", NN, DEV2, "5");

        importWallet("dev2", DEV2_KEY);
        AssetsDetailActivity eth = openAssets("ETH");
        // The balances are read asynchronously, so the test waits for them: DEV2's 50 ETH plus 1.5
        // gives 51.5.
        waitUntil(() -> text(eth, R.id.assets_amount).equals("51.5"));
        AssetsDetailActivity nn = openAssets("NN");
        // Likewise 300 NN plus the 5 sent gives 305.
        waitUntil(() -> text(nn, R.id.assets_amount).equals("305"));
    }

    /** J28 errors: a wrong password sends nothing, also after a send; a malformed address and an unreachable node show the screen's errors. */
    @Test
    public void failedSendsShowTheirError() throws Exception {
        importWallet("dev1", DEV1_KEY);
        TransferActivity nn = openTransfer("NN", NN);
        fill(nn, DEV2, "5");
        confirm(nn, PASSWORD);
        // The first send has to succeed, so the later wrong password is tested on a screen that
        // has already sent.
        waitUntil(() -> shadowOf(nn).getNextStartedActivity() != null);
        confirm(nn, "654321");
        waitUntil(() -> shownText(nn, R.string.current_psd_error) != null);
        // No loading dialog shows that the wrong password stopped the flow before any send began.
        assertFalse(latestDialog() instanceof ProgressDialog); // no send's loading dialog
        assertNull(shadowOf(nn).getNextStartedActivity());

        // 42 characters without "0x": 168 bits do not fit an address
        fill(nn, DEV2.substring(2) + "00", "5");
        // The field is 42 characters long, so the length check passes and the error comes from the
        // confirm step.
        confirm(nn, PASSWORD);
        waitUntil(() -> shownText(nn, R.string.address_error) != null);

        TransferActivity eth = openTransfer("ETH", DEV1);
        fill(eth, DEV2, "1");
        // Port 1 on loopback refuses connections, so any node call fails.
        Constants.INFURA_NET_URL = "http://127.0.0.1:1/";
        // Called after the URL change so that the next send does not use a client built for the
        // old URL.
        TransferUtil.setWeb3Null();
        confirm(eth, PASSWORD);
        // The send fails at the node, so the screen shows its failure text and no detail screen
        // starts.
        waitUntil(() -> shownText(eth, R.string.transfer_fail) != null);
        assertNull(shadowOf(eth).getNextStartedActivity());
    }
}
