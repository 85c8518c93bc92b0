/*
 * Three lifecycle states: SDK not initialised, initialised, and logged in.
 */
package com.th.supcom.hlwyy.im.tencent;

public enum TimStatusEnum {
    UNINITIALIZED,
    INITIALIZED,
    LOGIN;
}
