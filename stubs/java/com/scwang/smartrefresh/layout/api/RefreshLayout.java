// Stand-in for SmartRefreshLayout's RefreshLayout (the SmartRefreshLayout library): what refresh listeners call back on.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    void finishRefresh();

    void finishRefresh(int delayed);

    void finishLoadMore();

    void finishLoadMore(int delayed);
}
