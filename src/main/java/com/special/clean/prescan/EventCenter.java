/*
 * Routes notifications to listeners by event type. The singleton keeps one DeferredList per
 * EventType, indexed by ordinal, so each type's listeners stay apart. dispatch opens an iteration
 * on the list for the walk, which lets a listener unregister itself or others inside a callback.
 */
package com.special.clean.prescan;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 事件分发中心
 */

public class EventCenter {

    public interface Listener {
        void onNotification(EventType type, Object arg1, Object arg2);
    }

    public enum EventType {
        TYPE_NIGHT_MODE,
        TYPE_SET_CHANGE,
        TYPE_KSACC_SYNC,
        TYPE_LOGIN_SUCCESS, //登陆成功
        TYPE_WEATHERBG_FINISH,

        CLOSE_AD_TIP,
        TYPE_AD_GIFTBOX,

        TYPE_HOME_REFRESH_COMPLETE,
        TYPE_CONTENT_TYPE,
        TYPE_REFRESH_PAGE,

        TYPE_AD_CHANNEL_CONFIG, //广告配置
        TYPE_AD_TTG_CONFIG, //广告配置
        TYPE_GENGRAL_CONFIG,
        TYPE_OPERATION_CONFIG,
        TYPE_AD_CARD_CONFIG, //广告配置

        TYPE_CLEAN_MASTER,
    }

    private static EventCenter instance;

    public static EventCenter getInstance() {
        if (instance == null) {
            instance = new EventCenter();
        }
        return instance;
    }

    public static int typeCount = EventType.values().length;

    private ArrayList<DeferredList<Listener>> listeners;

    private EventCenter() {
        listeners = new ArrayList<>(typeCount);
        for (int i = 0; i < typeCount; ++i) {
            listeners.add(new DeferredList<Listener>());
        }
    }

    /**
     * No duplicate check: a listener registered twice is called twice, and one unregister removes
     * only the first entry.
     */
    public void registerListener(EventType type, Listener listener) {
        listeners.get(type.ordinal()).add(listener);
    }

    public void unregisterListener(EventType type, Listener listener) {
        listeners.get(type.ordinal()).remove(listener);
    }

    public void dispatch(EventType type, Object arg1, Object arg2) {
        DeferredList<Listener> deferredList = listeners.get(type.ordinal());
        if (!deferredList.isEmpty()) {
            notifyListeners(deferredList, type, arg1, arg2);
        }
    }

    private void notifyListeners(DeferredList<Listener> deferredList, EventType type, Object arg1, Object arg2) {
        // A listener removed during this walk is still called, as the snapshot keeps it; one added
        // is not called until the next dispatch. Null slots can come from removals made during an
        // outer dispatch on the same list.
        deferredList.beginIteration();
        try {
            Iterator<Listener> iterator = deferredList.iterator();
            while (iterator.hasNext()) {
                Listener listener = iterator.next();
                if (listener != null) {
                    listener.onNotification(type, arg1, arg2);
                }
            }
        } finally {
            // Runs even if a listener throws, so pending removals are still compacted.
            deferredList.endIteration();
        }
    }
}
