/*
 * Queues IDownloader tasks and runs them from one lazily started background thread, keeping a set
 * of running ids that callbacks attached at enqueue and dequeue clear on finish, error or cancel.
 * addDownloadTask, the loop and those callbacks share the deque and id set, with writes to the set
 * guarded by m_lock. shutdown() clears the queue and stops the thread; a later add starts a new
 * one.
 */
package com.th.supcom.hlwyy.lib.upgrade.download;

import android.text.TextUtils;

import com.xuexiang.xutil.common.logger.Logger;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载任务分发器
 */
public class DownloadDispatcher {

    private static final String TAG = "AppUpgrade";

    /**
     * Eager singleton behind every static method.
     */
    private static DownloadDispatcher me = new DownloadDispatcher();

    /**
     * 最大并发任务数
     */
    private static int MAX_RUNNING_TASK_NUM = 2;

    /**
     * 任务ID产生器
     */
    private static final AtomicInteger ID = new AtomicInteger();

    /**
     * Holds at most 20 tasks, so offerFirst fails when full; tasks enter at the head and leave
     * from the tail, so they run first-in first-out.
     */
    private LinkedBlockingDeque<IDownloader> m_blockingDeque;  // 下载任务阻塞队列
    private Set<Integer> m_runningTaskIds;  // 正在下载中的任务id
    private Object m_lock;
    private Thread m_loopThread;
    /**
     * Volatile so the loop thread sees shutdown() setting it false without taking the lock.
     */
    private volatile boolean m_isRunning;

    private DownloadDispatcher() {
        m_blockingDeque = new LinkedBlockingDeque<>(20);
        m_runningTaskIds = new HashSet<>();
        m_lock = new Object();
        m_isRunning = false;
    }

    /**
     * 添加下载任务
     */
    public static boolean addDownloadTask(IDownloader download) {
        // Tasks without a URL are rejected before any loop thread is started.
        if (download == null || TextUtils.isEmpty(download.getDownloadUrl())) {
            Logger.eTag(TAG, "download task or download url is empty");
            return false;
        }

        synchronized (me.m_lock) {
            if (!me.m_isRunning) { // 第一个下载任务进来时，启动线程进行队列轮询
                me.m_loopThread = new Thread("DownloadDispatcher") {

                    @Override
                    public void run() {
                        me.loop();
                    }
                };
                me.m_isRunning = true;
                me.m_loopThread.start();
            }

            int taskId = download.getId();
            // Only running ids are checked; an id still waiting in the queue can be added again.
            if (me.m_runningTaskIds.contains(taskId)) { // 任务正在下载，则不需要添加进队列
                return false;
            }

            download.addDownloadCallback(me.new InnerDownloadCallback());

            if (me.m_blockingDeque.offerFirst(download)) {
                return true;
            }

            return false;
        }
    }

    private void loop() {

        Logger.dTag(TAG, "DownloadDispatcher start loop thread");

        while (m_isRunning) {

            // Polls every 500 ms while the running count is at the limit; an interrupt during the
            // sleep ends the loop.
            if (m_runningTaskIds.size() >= MAX_RUNNING_TASK_NUM) { // 当正在运行的任务数量大于最大数量，则等待

                try {
                    Thread.sleep(500);
                    continue;
                } catch (InterruptedException e) {
                    Logger.dTag(TAG, "阻塞状态被中断1");
                    break;
                }

            }

            // 其他条件则从阻塞队列中获取任务
            try {
                // Blocks until a task is queued; the interrupt from shutdown() breaks out here.
                IDownloader downloader = m_blockingDeque.takeLast();
                // Attaches a second inner callback; removing the same id twice leaves the set
                // unchanged.
                downloader.addDownloadCallback(new InnerDownloadCallback());
                Logger.dTag(TAG, "Execute download task:" + downloader.getDownloadUrl());
                synchronized (m_lock) {
                    // Recorded before download() so a concurrent addDownloadTask for this id is
                    // refused.
                    m_runningTaskIds.add(downloader.getId());
                }
                // Runs on this loop thread; with a blocking downloader the next task is taken only
                // after this one returns.
                downloader.download();

            } catch (InterruptedException e) {
                Logger.dTag(TAG, "阻塞状态被中断2");
                break;
            }

        }

        Logger.dTag(TAG, "loop thread finished");
    }

    /**
     * 关闭
     */
    public static void shutdown() {
        // 先清空阻塞队列，停止添加任务
        me.m_blockingDeque.clear();

        // 再中断loop线程，防止loop线程中任务执行完后，从队列中取任务时，进行阻塞
        me.m_isRunning = false;

        if (me.m_loopThread != null) {
            me.m_loopThread.interrupt();
        }
    }

    /**
     * 配置最大任务数量
     *
     * @param maxTaskNum 最大任务数量
     */
    public static void configMaxTaskNum(int maxTaskNum) {
        // Read by the loop at its next size check, without synchronization.
        MAX_RUNNING_TASK_NUM = maxTaskNum;
    }

    /**
     * 生成下载任务id
     */
    public static int genDownloadId() {
        // Ids start at 1 and stay unique across threads for the life of the process.
        return ID.incrementAndGet();
    }

    /**
     * 内部下载回调，用来移除已经下载完成的任务
     */
    private class InnerDownloadCallback extends DownloadCallback {

        @Override
        public void onFinished(int downloadId, String url, File saveFile) {
            super.onFinished(downloadId, url, saveFile);
            synchronized (m_lock) {
                // Frees a concurrency slot so the loop can take the next task.
                m_runningTaskIds.remove(downloadId);
            }
        }

        @Override
        public void onError(int downloadId, String url, String exceptionString) {
            super.onError(downloadId, url, exceptionString);
            synchronized (m_lock) {
                m_runningTaskIds.remove(downloadId);
            }
        }

        @Override
        public void onCancel(int downloadId, String url) {
            super.onCancel(downloadId, url);
            synchronized (me.m_lock) {
                m_runningTaskIds.remove(downloadId);
            }
        }
    }
}
