/*
 * Stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout (SmartRefreshLayout 1.x), which no registry here
 * serves. Pull-to-refresh is handed to the support library's SwipeRefreshLayout; load-more is called when the
 * RecyclerView inside is scrolled to its end. Only the calls the app makes.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// SwipeRefreshLayout.OnRefreshListener shadows the imported name in here, so this one is written out in full
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    private OnLoadMoreListener onLoadMoreListener;
    private boolean enableLoadMore = true;
    private boolean loading;
    private boolean noMoreData;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RecyclerView) {
                ((RecyclerView) getChildAt(i)).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // at the end of a list that has been scrolled (a list that fits the screen never loads more)
                        if (!recyclerView.canScrollVertically(1) && recyclerView.canScrollVertically(-1)
                                && enableLoadMore && !loading && !noMoreData && onLoadMoreListener != null) {
                            loading = true;
                            onLoadMoreListener.onLoadMore(SmartRefreshLayout.this);
                        }
                    }
                });
            }
        }
    }

    @Override
    public RefreshLayout setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        super.setOnRefreshListener(() -> {
            noMoreData = false;
            listener.onRefresh(this);
        });
        return this;
    }

    /**
     * For Kotlin lambdas: SwipeRefreshLayout's own setOnRefreshListener makes a lambda argument ambiguous
     * between the two listener types; a Kotlin function type is chosen without SAM conversion.
     */
    public RefreshLayout setOnRefreshListener(Function1<? super RefreshLayout, Unit> listener) {
        return setOnRefreshListener((com.scwang.smartrefresh.layout.listener.OnRefreshListener) listener::invoke);
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        setRefreshing(false);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        loading = false;
        noMoreData = true;
        return this;
    }
}
