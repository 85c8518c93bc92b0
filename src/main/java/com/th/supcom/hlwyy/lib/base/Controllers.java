/*
 * Lazily creates one instance per class annotated with Controller and caches it, keyed by the
 * class. init must run before get, because get dereferences the static instance. A class without
 * the annotation yields null and is not cached.
 */
package com.th.supcom.hlwyy.lib.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Controllers {

  private Map<Class, Object> cache = new ConcurrentHashMap<>();

  private static Controllers me;

  private Controllers() {

  }

  public static void init() {
    me = new Controllers();
  }

  @SuppressWarnings("unchecked")
  public static <T> T get(Class<T> clazz) {
    if (me.cache.containsKey(clazz)) {
      return (T) me.cache.get(clazz);
    } else if (clazz.getAnnotation(Controller.class) == null) {
      return null;
    } else {
      try {
        T controller = clazz.newInstance();
        me.cache.put(clazz, controller);
        return controller;
      } catch (Exception e) {
        e.printStackTrace();
        throw new IllegalStateException("创建Controller出错：" + clazz.getName(), e);
      }
    }
  }
}
