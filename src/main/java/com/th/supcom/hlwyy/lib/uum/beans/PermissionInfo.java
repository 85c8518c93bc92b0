/*
 * Serializable holder for a permission code, its name and whether it is granted.
 */
package com.th.supcom.hlwyy.lib.uum.beans;

import java.io.Serializable;

/**
 * <p>权限信息</p>
 */
public class PermissionInfo implements Serializable {
    /** 权限编码 */
    public String code;
    /** 权限名称 */
    public String name;
    /** 是否授权 */
    public boolean granted;

    /**
     * The two-argument form leaves the permission not granted.
     */
    public PermissionInfo(String code, String name) {
        this(code, name, false);
    }

    public PermissionInfo(String code, String name, boolean granted) {
        this.code = code;
        this.name = name;
        this.granted = granted;
    }

    @Override
    public String toString() {
        // Prints all three fields inside 【】 brackets.
        return String.format("【%s, %s, %s】", code, name, granted);
    }
}
