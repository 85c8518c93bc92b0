/*
 * Process-wide key-value store over a SnappyDB database. init, called at startup, opens the named
 * database and installs a new singleton, and getInstance returns it, which is null before init or
 * after close. put and get serialize objects through SnappyDB and report failures by returning
 * false or null instead of throwing. close shuts the database and clears the singleton so that a
 * later init can open it again.
 */
package com.th.supcom.hlwyy.lib.commons;

import android.content.Context;
import android.widget.Toast;

import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;
import com.th.supcom.hlwyy.lib.ui.ToastUtils;
import com.xuexiang.xutil.common.logger.Logger;

import java.io.Serializable;

/**
 * 基于snappydb 的 数据存储
 */
public class DataManager {
    private final static String TAG = "DataManager";

    /**
     * Set by init and cleared by close.
     */
    private static DataManager instance;

    protected DB db;

    private DataManager() {
        db = null;
    }

    private static Object lock = new Object();

    /**
     * 初始化时机是应用刚启动时
     */
    public static void init(Context context, String databaseName) {
        try {
            // A new manager is built only when none exists or its database is closed; otherwise
            // the call just logs a warning.
            if (instance == null || instance.db == null || !instance.db.isOpen()) {
                //进行db的初始化
                instance = new DataManager();
                //db被关闭了，需要重新创建
                if (instance.db == null || !instance.db.isOpen()) {
                    synchronized (lock) {

                        //db被关闭了，需要重新创建
                        if (instance.db == null || !instance.db.isOpen()) {
                            instance.db = DBFactory.open(context, databaseName);
                            Logger.dTag(TAG, "创建Snappydb 数据成功");
                        }
                    }
                }
            } else {
                Logger.wTag(TAG, "请勿重复初始化 Snappydb");
            }
        } catch (SnappydbException e) {
            Logger.eTag(TAG, "创建Snappydb 数据失败:" + e.getMessage());
            e.printStackTrace();
            // If opening fails, the new instance keeps a null db, so put returns false and get
            // returns null until init succeeds.
            ToastUtils.error("数据库创建失败", Toast.LENGTH_LONG);
        }
    }

    public static DataManager getInstance() {
        return instance;
    }

    /**
     * 保存数据
     *
     * @param key
     * @param value
     * @return
     */
    public synchronized boolean put(String key, Object value) {
        try {
            // Without an open db the method returns false without throwing.
            if (this.db != null) {
                db.put(key, value);
            } else {
                return false;
            }
            // The value is logged as JSON through toJson.
            Logger.dTag(TAG, "数据保存成功，线程：" + Thread.currentThread().getName() + "， Key:" + key + ", Value: " + CommonUtils.toJson(value));
            return true;
        } catch (SnappydbException e) {
            Logger.eTag(TAG, "数据保存失败，线程：" + Thread.currentThread().getName() + "， Key:" + key + ", Value: " + CommonUtils.toJson(value));
            return false;
        }
    }

    /**
     * 获取数据，读不出来为null
     *
     * @param key
     * @param clazz 必须是可序列化的Model
     * @param <T>
     * @return
     */
    public synchronized <T extends Serializable> T get(String key, Class<T> clazz) {
        T value = null;
        try {
            long now = System.currentTimeMillis();
            //对应的key是可以读取到的，则直接读取该key的数据
            if (this.db != null && this.db.exists(key)) {
                value = this.db.getObject(key, clazz);
            }
            Logger.dTag(TAG, "获取数据Key：" + key + ", value:" + CommonUtils.toJson(value) + "\n 耗时： " + (System.currentTimeMillis() - now));
        } catch (SnappydbException e) {
            Logger.eTag(TAG, "获取数据失败Key：" + key);
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 读取数据，读不出来还需要设置默认值
     *
     * @param key
     * @param clazz
     * @param defaultValue
     * @param <T>
     * @return
     */
    public <T extends Serializable> T get(String key, Class<T> clazz, T defaultValue) {
        // Read errors also return null from get, so the default covers both a missing key and a
        // failed read.
        T value = get(key, clazz);
        if (value != null) {
            return value;
        } else {
            return defaultValue;
        }
    }

    /**
     * 删除数据项
     *
     * @param key
     * @return
     */
    public boolean delete(String key) {
        try {
            // A missing key counts as success, so the method returns true.
            if (this.db != null && this.db.exists(key)) {
                this.db.del(key);
            }
            return true;
        } catch (SnappydbException e) {
            Logger.eTag(TAG, "Snappydb 删除失败:" + e.getMessage());
            return false;
        }
    }

    /**
     * 关闭数据库
     */
    public final void close() {
        // The singleton is cleared before closing, so getInstance returns null even if db.close
        // throws.
        instance = null;
        if (db != null) {
            try {
                db.close();
                db = null;
                Logger.dTag(TAG, "Snappydb 关闭");
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }
    }
}
