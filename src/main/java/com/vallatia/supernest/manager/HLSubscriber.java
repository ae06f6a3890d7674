/*
 * DisposableSubscriber that turns Flowable signals into two callbacks: each item goes to success,
 * and an error goes to failure wrapped in HLError. If a context is given with showLoading true, a
 * progress dialog opens at subscription and closes on completion or error.
 */
package com.vallatia.supernest.manager;

import android.app.ProgressDialog;
import android.content.Context;

import com.vallatia.supernest.R;

import io.reactivex.subscribers.DisposableSubscriber;

/**
 * 统一的订阅者: onNext 交给 success, onError 包成 HLError 交给 failure, 都在调用它的线程上执行.
 * showLoading 为 true 时, 订阅期间显示加载框.
 */
public abstract class HLSubscriber<T> extends DisposableSubscriber<T> {

    private Context context;
    private boolean showLoading;
    private ProgressDialog loadingDialog;

    public HLSubscriber() {
        // No context, so no loading dialog is shown.
        this(null, false);
    }

    public HLSubscriber(Context context, boolean showLoading) {
        this.context = context;
        this.showLoading = showLoading;
    }

    @Override
    protected void onStart() {
        // The dialog appears only when both a context and showLoading are given.
        if (showLoading && context != null) {
            loadingDialog = ProgressDialog.show(context, null, context.getString(R.string.loading_wait));
        }
        // The parent's onStart requests items, so the dialog is shown before any item can arrive.
        super.onStart();
    }

    @Override
    public void onNext(T t) {
        // The loading dialog stays up across items and closes only at onComplete or onError.
        success(t);
    }

    @Override
    public void onError(Throwable t) {
        dismissLoading();
        failure(new HLError(t));
    }

    @Override
    public void onComplete() {
        dismissLoading();
    }

    private void dismissLoading() {
        // The isShowing check makes a second dismiss harmless.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected abstract void success(T data);

    protected abstract void failure(HLError error);
}
