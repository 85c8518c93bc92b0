package com.th.supcom.hlwyy.fingerprint;

/**
 * 指纹验证结果回调
 */
public interface FingerprintCallback {

    /**
     * 验证通过
     */
    void onSucceeded();

    /**
     * 验证未通过（指纹不匹配，或失败次数过多被锁定）
     */
    void onFailed();

    /**
     * 用户选择使用密码
     */
    void onUsepwd();

    /**
     * 用户取消验证
     */
    void onCancel();

    /**
     * 设备没有可用的指纹硬件
     */
    void onHwUnavailable();

    /**
     * 设备未录入指纹
     */
    void onNoneEnrolled();
}
