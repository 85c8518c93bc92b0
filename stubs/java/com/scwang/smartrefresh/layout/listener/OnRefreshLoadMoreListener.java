// Stand-in for SmartRefreshLayout's OnRefreshLoadMoreListener (the SmartRefreshLayout library).
package com.scwang.smartrefresh.layout.listener;

public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}
