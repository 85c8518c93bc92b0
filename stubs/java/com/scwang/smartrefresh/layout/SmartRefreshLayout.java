// Stand-in for SmartRefreshLayout (the SmartRefreshLayout library): pull to refresh handed on to androidx SwipeRefreshLayout; load more by autoLoadMore().
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    // the simple name OnRefreshListener means SwipeRefreshLayout's own inside this class
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore = true;
    private boolean loadingMore;
    private final Runnable finishRefreshTask = () -> setRefreshing(false);
    private final Runnable finishLoadMoreTask = () -> loadingMore = false;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnRefreshListener(() -> {
            if (refreshListener != null) {
                refreshListener.onRefresh(this);
            }
        });
    }

    public SmartRefreshLayout setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        loadMoreListener = listener;
        return this;
    }

    /** May be called from any thread (a page's bridge call): the view is changed on the main thread. */
    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setEnabled(enabled);
        } else {
            post(() -> setEnabled(enabled));
        }
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    /** There is no footer: nothing to translate. */
    public SmartRefreshLayout setEnableFooterTranslationContent(boolean enabled) {
        return this;
    }

    /** The content may hold its scrolling view deeper down (a WebView in a container, a list in a CoordinatorLayout). */
    @Override
    public boolean canChildScrollUp() {
        return canScrollUp(this);
    }

    private static boolean canScrollUp(View view) {
        if (view.getVisibility() == VISIBLE && view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Shows the refresh spinner and calls the refresh listener, as a pull down does. */
    public boolean autoRefresh() {
        if (!isEnabled() || isRefreshing()) {
            return false;
        }
        setRefreshing(true);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
        return true;
    }

    /** Calls the load-more listener, as a pull up at the end does. */
    public boolean autoLoadMore() {
        if (!enableLoadMore || loadingMore) {
            return false;
        }
        loadingMore = true;
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
        return true;
    }

    @Override
    public void finishRefresh() {
        finishRefresh(0);
    }

    @Override
    public void finishRefresh(int delayed) {
        removeCallbacks(finishRefreshTask);
        if (delayed <= 0 && Looper.myLooper() == Looper.getMainLooper()) {
            finishRefreshTask.run();
        } else {
            postDelayed(finishRefreshTask, delayed);
        }
    }

    @Override
    public void finishLoadMore() {
        finishLoadMore(0);
    }

    @Override
    public void finishLoadMore(int delayed) {
        removeCallbacks(finishLoadMoreTask);
        if (delayed <= 0 && Looper.myLooper() == Looper.getMainLooper()) {
            finishLoadMoreTask.run();
        } else {
            postDelayed(finishLoadMoreTask, delayed);
        }
    }
}
