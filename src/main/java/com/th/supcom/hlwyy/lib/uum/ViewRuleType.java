/*
 * Tells whether a parsed rule is the accept or reject side.
 */
package com.th.supcom.hlwyy.lib.uum;

/**
 * <p>View规则类型</p>
 */
public enum ViewRuleType {
    ACCEPT, REJECT
}
