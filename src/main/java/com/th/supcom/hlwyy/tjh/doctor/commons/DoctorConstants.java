/*
 * Gathers the doctor client's shared string constants in one place: the terminal type and the log
 * tag, business type codes in BizTypeConstants, keys for stored data in DataKeyConstants, and the
 * IM administrator account name. Nothing here holds state, and other code reads each member
 * directly as a static final String.
 */
package com.th.supcom.hlwyy.tjh.doctor.commons;

/**
 * 医生端 - 常量定义
 */
public class DoctorConstants {
    /**
     * 终端类型
     */
    public static final String TERMINAL_TYPE = "Android";
    /**
     * 日志打印的TAG
     */
    public static final String DOCTOR_LOG_TAG = "HLWYY-DOCTOR";

    /**
     * 业务类型
     */
    public static final class BizTypeConstants {
        /**
         * Each code string is identical to its constant's name, e.g. PAT_ATTEND_MEETING holds
         * "PAT_ATTEND_MEETING". Keep the two in step when adding a code.
         */
        public static final String PAT_ATTEND_MEETING = "PAT_ATTEND_MEETING";
        public static final String OPEN_ARRANGE_TEST = "OPEN_ARRANGE_TEST";
        public static final String IMG_TXT_MSG = "IMG_TXT_MSG";
    }

    /**
     * 存储数据的key
     */
    public static final class DataKeyConstants {
        /**
         * 用户账户信息key
         */
        public static final String KEY_ACCOUNT_INFO = "account-info";
        /**
         * 设备id
         */
        public static final String KEY_DEVICE_ID = "device-id";
        /**
         * 注册的账户列表
         */
        public static final String KEY_ACCOUNT_LIST = "account-list";
        /**
         * 自动登录标识
         */
        public static final String KEY_AUTO_LOGIN_FLAG = "auto-login";
        /**
         * 自动登录选择
         */
        public static final String KEY_AUTO_LOGIN_CHECKBOX = "auto_login_checkbox";
        /**
         * 协议选择
         */
        public static final String KEY_UER_AGREEMENT_CHECKBOX = "key_uer_agreement_checkbox";
        /**
         * 科室列表
         */
        public static final String KEY_DEPT_LIST = "dept-list";
        /**
         * 常用科室列表
         */
        public static final String KEY_RECENT_USE_DEPT_LIST = "recent_use_dept-list";
        /**
         * 医信信息的key
         */
        public static final String KEY_IM_INFO = "im-info";
    }

    /**
     * 医信系统管理员
     */
    public static final String IM_ADMIN = "administrator";
}
