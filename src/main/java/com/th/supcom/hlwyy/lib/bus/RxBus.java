/*
 * Process-wide publish/subscribe bus, keyed by event name and built on RxJava subjects. Each
 * register call creates its own serialized PublishSubject and subscribes the consumer to it,
 * optionally observed on the Android main thread. That subject is stored with its once flag in a
 * per-name list. registerUnique keeps at most one wrapper per name in a separate map and replaces
 * any earlier one. A post looks up both stores and pushes the RxEvent into each stored subject,
 * dropping once-only entries as they fire. Listeners are removed by the subject or consumer they
 * were registered with, or all at once per name.
 */
package com.th.supcom.hlwyy.lib.bus;

import com.th.supcom.hlwyy.lib.commons.CommonUtils;
import com.xuexiang.xutil.common.logger.Logger;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 事件总线
 */
public class RxBus {
    private static final String TAG = "RxBus";
    /**
     * Volatile so that the double-checked locking in get() never hands another thread a reference
     * to a half-built instance.
     */
    private static volatile RxBus sInstance;
    /**
     * Maps event name to its ordinary listeners. The lists are CopyOnWriteArrayList so that doPost
     * can remove once-only entries while it is iterating.
     */
    private ConcurrentHashMap<String, List<SubjectWrapper>> subjectCache = new ConcurrentHashMap<>();
    /**
     * Maps event name to at most one unique listener. This map is separate from subjectCache, and
     * a post reaches both.
     */
    private ConcurrentHashMap<String, SubjectWrapper> uniqueSubjectCache = new ConcurrentHashMap<>();

    public static RxBus get() {
        // The first check skips locking once the instance exists; the second check inside the lock
        // stops two threads that both saw null from creating two buses.
        if (sInstance == null) {
            synchronized (RxBus.class) {
                if (sInstance == null) {
                    sInstance = new RxBus();
                }
            }
        }
        return sInstance;
    }

    /**
     * 监听事件
     *
     * @param eventName
     * @param consumer
     * @param <T>
     * @return
     */
    public <T> Subject<RxEvent<T>> register(String eventName, Consumer<RxEvent<T>> consumer) {
        return register(eventName, consumer, false);
    }

    /**
     * 注册唯一事件（相同事件消息将会覆盖）
     *
     * @param eventName
     * @param consumer
     * @param <T>
     * @return
     */
    public <T> Subject<RxEvent<T>> registerUnique(String eventName, Consumer<RxEvent<T>> consumer) {
        return registerUnique(eventName, consumer, false);
    }

    /**
     * 监听事件
     *
     * @param eventName
     * @param consumer
     * @param once      是否只执行一次
     * @param <T>
     * @return
     */
    public <T> Subject<RxEvent<T>> register(String eventName, Consumer<RxEvent<T>> consumer, boolean once) {
        return register(eventName, consumer, once, null);
    }

    private <T> Subject<RxEvent<T>> register(String eventName, Consumer<RxEvent<T>> consumer, boolean once, Scheduler scheduler) {
        // Creates the list lazily the first time a name is registered.
        List<SubjectWrapper> subjects = subjectCache.get(eventName);
        if (subjects == null) {
            subjects = new CopyOnWriteArrayList<>();
            subjectCache.put(eventName, subjects);
        }

        // toSerialized lets posts arrive from several threads without overlapping onNext calls on
        // the same subject.
        Subject<RxEvent<T>> subject = PublishSubject.<RxEvent<T>>create().toSerialized();
        (scheduler == null ? subject : subject.observeOn(scheduler)).subscribe(consumer);

        // The wrapper keeps both the consumer and the subject, so unregister can later find the
        // entry by either one.
        subjects.add(new SubjectWrapper(consumer, subject, once));
        // The returned subject is the handle to pass to unregister. Calling onNext on it directly
        // also reaches this consumer.
        return subject;
    }

    /**
     * 注册唯一事件（相同事件消息将会覆盖）
     *
     * @param eventName
     * @param consumer
     * @param once      是否只执行一次
     * @param <T>
     * @return
     */
    public <T> Subject<RxEvent<T>> registerUnique(String eventName, Consumer<RxEvent<T>> consumer, boolean once) {
        return registerUnique(eventName, consumer, once, null);
    }

    private <T> Subject<RxEvent<T>> registerUnique(String eventName, Consumer<RxEvent<T>> consumer, boolean once, Scheduler scheduler) {
        // Any earlier unique listener is dropped from the map. Its subject stays subscribed, but
        // the bus no longer posts to it.
        SubjectWrapper oldSubjectWrapper = uniqueSubjectCache.remove(eventName);
        if (oldSubjectWrapper != null) {
            Logger.dTag(TAG, "移除Unique监听者【" + eventName + "】");
        }
        Subject<RxEvent<T>> subject = PublishSubject.<RxEvent<T>>create().toSerialized();
        (scheduler == null ? subject : subject.observeOn(scheduler)).subscribe(consumer);
        // Only this newest wrapper receives posts for the name from now on.
        uniqueSubjectCache.put(eventName, new SubjectWrapper(consumer, subject, once));
        Logger.dTag(TAG, "新增Unique监听者【" + eventName + "】");

        return subject;
    }

    /**
     * 监听事件， 事件订阅在主线程
     *
     * @param eventName
     * @param consumer
     * @param <T>
     * @return
     */
    public <T> Subject<RxEvent<T>> registerOnMainThread(String eventName, Consumer<RxEvent<T>> consumer) {
        return registerOnMainThread(eventName, consumer, false);
    }

    /**
     * 监听事件， 事件订阅在主线程
     *
     * @param eventName
     * @param consumer
     * @param once           是否只执行一次
     * @param <T>
     * @return
     */
    public <T> Subject<RxEvent<T>> registerOnMainThread(String eventName, Consumer<RxEvent<T>> consumer, boolean once) {
        // With observeOn the consumer runs on the main thread, whichever thread calls post.
        return register(eventName, consumer, once, AndroidSchedulers.mainThread());
    }

    /**
     * 监听事件， 事件订阅在主线程，且为唯一订阅
     *
     * @param eventName
     * @param consumer
     * @param <T>
     * @return
     */
    public <T> Subject<RxEvent<T>> registerUniqueOnMainThread(String eventName, Consumer<RxEvent<T>> consumer) {
        return registerUniqueOnMainThread(eventName, consumer, false);
    }

    /**
     * 监听事件， 事件订阅在主线程，且为唯一订阅
     *
     * @param eventName
     * @param consumer
     * @param once           是否只执行一次
     * @param <T>
     * @return
     */
    public <T> Subject<RxEvent<T>> registerUniqueOnMainThread(String eventName, Consumer<RxEvent<T>> consumer, boolean once) {
        return registerUnique(eventName, consumer, once, AndroidSchedulers.mainThread());
    }

    /**
     * 移除监听对象
     *
     * @param subject
     */
    public void unregister(String eventName, Subject subject) {
        // Builds a probe wrapper that holds only the subject. SubjectWrapper.equals matches it
        // against stored entries by identity.
        doUnregister(eventName, new SubjectWrapper(subject));
    }

    /**
     * 移除监听对象
     *
     * @param consumer
     */
    public void unregister(String eventName, Consumer consumer) {
        doUnregister(eventName, new SubjectWrapper(consumer));
    }

    private void doUnregister(String eventName, SubjectWrapper subjectWrapper) {
        List<SubjectWrapper> subjects = subjectCache.get(eventName);
        if (subjects != null) {
            Logger.dTag(TAG, String.format("准备移除监听【%s】，此时一共有%s个监听器", eventName, subjects.size()));
            // List.remove deletes only the first wrapper that equals the probe. A consumer
            // registered twice under one name therefore needs two unregister calls.
            boolean result = subjects.remove(subjectWrapper);
            Logger.dTag(TAG, "移除监听结果：" + result + "， 此时还有" + subjects.size() + "个监听器");
            // Drops the name's key once its last listener is gone, so doPost sees null instead of
            // an empty list.
            if (subjects.isEmpty()) {
                subjectCache.remove(eventName);
            }
        }

        SubjectWrapper uniqueSubjectWrapper = uniqueSubjectCache.get(eventName);
        // The call is made on the probe, so a missing unique entry (null) fails the instanceof
        // check and falls through to super.equals(null), which is false.
        if (subjectWrapper.equals(uniqueSubjectWrapper)) {
            Logger.dTag(TAG, "移除Unique监听器【" + eventName + "】");
            uniqueSubjectCache.remove(eventName);
        }
    }

    /**
     * 取消所有相同的注册事件
     *
     * @param eventName
     */
    public void unregisterAll(String eventName) {
        // Removes the name's list and unique entry without completing their subjects; those
        // subscriptions simply stop receiving posts.
        List<SubjectWrapper> subjects = subjectCache.get(eventName);
        if (subjects != null) {
            subjectCache.remove(eventName);
        }
        uniqueSubjectCache.remove(eventName);
    }

    /**
     * 事件消息
     *
     * @param eventName
     * @param data
     */
    public void post(String eventName, Object data) {
        // The data is wrapped in a raw RxEvent, so listeners of any T receive it and each consumer
        // relies on the type it expects.
        final List<SubjectWrapper> subjects = subjectCache.get(eventName);
        doPost(eventName, subjects, new RxEvent(eventName, data));
    }

    /**
     * 延时事件
     *
     * @param eventName
     * @param data
     * @param delay
     */
    public void postDelayed(final String eventName, final Object data, int delay) {
        final List<SubjectWrapper> subjects = subjectCache.get(eventName);
        // The delay is in seconds. The list is looked up now, while the unique entry is read only
        // when the task runs on the main thread.
        CommonUtils.runInUIThreadDelayed(() -> doPost(eventName, subjects, new RxEvent(eventName, data)), delay, TimeUnit.SECONDS);
    }

    /**
     * 事件消息
     *
     * @param eventName
     */
    public void post(String eventName) {
        post(eventName, null);
    }

    /**
     * 事件消息
     *
     * @param event
     */
    public void post(RxEvent event) {
        // The name is taken from the event itself, so the caller controls the name, data and
        // SYS_FLAG of what is delivered.
        final List<SubjectWrapper> subjects = subjectCache.get(event.EVENT_NAME);
        doPost(event.EVENT_NAME, subjects, event);
    }

    private void doPost(String eventName, List<SubjectWrapper> subjects, RxEvent event) {
        if (subjects != null && !subjects.isEmpty()) {
            // The CopyOnWriteArrayList iterator walks a snapshot, so subjects.remove inside the
            // loop neither throws nor skips entries.
            Iterator<SubjectWrapper> iterator = subjects.iterator();
            while (iterator.hasNext()) {
                SubjectWrapper subjectWrapper = iterator.next();
                // A once-only entry is removed before its onNext, so a post started from inside
                // its consumer does not deliver to it a second time.
                if (subjectWrapper.once) {
                    subjects.remove(subjectWrapper);

                    Logger.dTag(TAG, "移除一次性监听器：" + subjectWrapper + "， 此时还有" + subjects.size() + "个监听器");
                }

                subjectWrapper.subject.onNext(event);
            }
        }

        // The unique listener gets the event after all list listeners, and it gets it even when
        // the name has no list.
        SubjectWrapper uniqueSubjectWrapper = uniqueSubjectCache.get(eventName);
        if (uniqueSubjectWrapper != null) {
            uniqueSubjectWrapper.subject.onNext(event);

            // Unlike list entries, the unique entry is removed only after delivery.
            if (uniqueSubjectWrapper.once) {
                Logger.dTag(TAG, "移除一次性Unique监听器：" + eventName);
                uniqueSubjectCache.remove(eventName);
            }
        }
    }

    /**
     * Pairs a subscribed subject with its consumer and once flag. The one-argument constructors
     * build probes for unregister only.
     */
    private class SubjectWrapper {
        Consumer consumer;
        Subject subject;
        boolean once;

        SubjectWrapper(Consumer consumer, Subject subject) {
            this(consumer, subject, false);
        }

        SubjectWrapper(Consumer consumer, Subject subject, boolean once) {
            this.consumer = consumer;
            this.subject = subject;
            this.once = once;
        }

        SubjectWrapper(Consumer consumer) {
            this.consumer = consumer;
        }

        SubjectWrapper(Subject subject) {
            this.subject = subject;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof SubjectWrapper) {
                SubjectWrapper subjectWrapper = (SubjectWrapper) obj;

                // Matches when either field is the identical object. For example, a probe holding
                // only subject S equals the stored wrapper that holds S, whatever consumer that
                // wrapper has.
                return subjectWrapper.subject == subject || subjectWrapper.consumer == consumer;
            }

            // For any other type of object, equality falls back to identity.
            return super.equals(obj);
        }
    }
}
