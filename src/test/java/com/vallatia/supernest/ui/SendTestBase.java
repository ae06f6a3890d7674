package com.vallatia.supernest.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.vallatia.supernest.AppTestBase;
import com.vallatia.supernest.R;
import com.vallatia.supernest.ui.activity.AssetsDetailActivity;
import com.vallatia.supernest.ui.activity.TransferActivity;
import com.vallatia.supernest.ui.activity.TxRecordDetailActivity;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the asset, transfer, message and detail screen tests: a transfer through TransferActivity and the like. */
abstract class SendTestBase extends AppTestBase {
    /** The NN contract (Constants.NN_ADDRESS), which the wallet tab and AssetsDetailActivity read and hand to TransferActivity. */
    static final String NN = "0xc028e81e11f374f7c1a3be6b8d2a815fa3e96e6e";

    AssetsDetailActivity openAssets(String tokenType) {
        return start(AssetsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AssetsDetailActivity.class).putExtra("TokenType", tokenType));
    }

    /** What the pull gesture calls. */
    static void pullToRefresh(View refreshLayout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refreshLayout)).onRefresh();
    }

    /** Opens the transfer screen as AssetsDetailActivity does and waits for its balances and gas price. */
    TransferActivity openTransfer(String symbol, String token) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransferActivity.class)
                .putExtra("assets_name", symbol).putExtra("assets_address", token);
        TransferActivity transfer = start(TransferActivity.class, intent);
        waitUntil(() -> transfer.findViewById(R.id.seek_bar).isEnabled());
        return transfer;
    }

    static void fill(Activity transfer, String to, String amount) {
        ((EditText) transfer.findViewById(R.id.target_address)).setText(to);
        ((EditText) transfer.findViewById(R.id.transfer_amount)).setText(amount);
        idle();
    }

    /** Next, the confirm popup's button, then the password. */
    static void confirm(Activity transfer, String password) {
        transfer.findViewById(R.id.btn_next).performClick();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.button_confirm).performClick();
        idle();
        enterPassword(password);
    }

    /** A whole transfer; returns the detail screen's intent the send opens. */
    Intent send(String symbol, String token, String to, String amount) throws Exception {
        TransferActivity transfer = openTransfer(symbol, token);
        fill(transfer, to, amount);
        confirm(transfer, PASSWORD);
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(transfer).getNextStartedActivity()) != null);
        assertEquals(TxRecordDetailActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The text of a shown snackbar (or any text view) in the activity's window, or null. */
    static String shownText(Activity activity, int stringId) {
        return find(activity.getWindow().getDecorView(), activity.getString(stringId));
    }

    private static String find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return text;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (find(((ViewGroup) view).getChildAt(i), text) != null) return text;
        return null;
    }
}
