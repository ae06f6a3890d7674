/*
 * Fills a title and body into the supplied CenterDialog and shows it at once; the only way out is
 * its button.
 */
package com.vallatia.supernest.dialog;

import android.view.View;
import android.widget.TextView;

import com.vallatia.supernest.R;

/**
 * 提示对话框 (布局 dlg_dont_screenshot): 标题, 内容和"我知道了"按钮, 创建即显示
 */
public class KnowDialog {

    public KnowDialog(final CenterDialog dialog, final BtnListener listener, String title, String content) {
        ((TextView) dialog.getContentView().findViewById(R.id.tv_title)).setText(title);
        ((TextView) dialog.getContentView().findViewById(R.id.tv_content)).setText(content);
        dialog.getContentView().findViewById(R.id.btn_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before iKnow runs, so the listener may open another
                // dialog straight away.
                dialog.dismiss();
                listener.iKnow();
            }
        });
        // Back presses and outside touches do not close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    public interface BtnListener {
        void iKnow();
    }
}
