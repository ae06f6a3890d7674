/*
 * Binds the password field, the close icon and the confirm button inside the supplied
 * CenterDialog, then shows it. The caller reads the typed password with getWalletPsd from inside
 * sure().
 */
package com.vallatia.supernest.dialog;

import android.view.View;
import android.widget.EditText;

import com.vallatia.supernest.R;

/**
 * 输入钱包密码的对话框 (布局 dlg_input_wallet_pwd), 创建即显示.
 * 点确定时调用 sure(); 对话框不自行关闭: 密码解开钱包后由调用方关闭, 密码错误时用户可以重新输入, 右上角关闭按钮关闭它.
 */
public class InputWalletPswDialog {

    private CenterDialog dialog;
    private EditText etWalletPsd;

    public InputWalletPswDialog(CenterDialog dialog, final BtnListener listener) {
        this.dialog = dialog;
        etWalletPsd = dialog.getContentView().findViewById(R.id.et_wallet_psd);
        dialog.getContentView().findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing does not call the listener, so the caller is never told of a cancel.
                InputWalletPswDialog.this.dialog.dismiss();
            }
        });
        dialog.getContentView().findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open here; the listener decides when to dismiss it.
                listener.sure();
            }
        });
        dialog.show();
    }

    public String getWalletPsd() {
        // Reads the field's current text on each call, which is an empty string if nothing was
        // typed.
        return etWalletPsd.getText().toString();
    }

    public interface BtnListener {
        void sure();
    }
}
