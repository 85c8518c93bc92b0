/*
 * Generic callback that receives a result code, a message and typed data.
 */
package com.th.supcom.hlwyy.lib.commons;

public interface ICallback<T> {
    void callback(String code, String message, T data);
}
