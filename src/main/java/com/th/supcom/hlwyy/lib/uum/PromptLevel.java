package com.th.supcom.hlwyy.lib.uum;

/**
 * <p>提示级别</p>
 */
public enum PromptLevel {
    /**
     * 不提示（ViewRule、SubViewRule 与 ViewRuleInfo 的默认值）
     */
    NONE
}
