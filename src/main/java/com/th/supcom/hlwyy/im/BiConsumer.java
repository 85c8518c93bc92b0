package com.th.supcom.hlwyy.im;

@FunctionalInterface
public interface BiConsumer<T, U> {
    /**
     * 接受两个参数，完成一些操作，无返回
     * @param t t
     * @param u u
     */
    void accept(T t, U u);
}
