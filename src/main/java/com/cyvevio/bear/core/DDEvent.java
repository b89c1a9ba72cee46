/*
 * Event object posted on the EventBus: an int code plus optional data, which is null when built
 * with the code only.
 */
package com.cyvevio.bear.core;

/**
 * EventBus 事件：code 见各 onEvent 的 switch，data 为附带的数据
 */
public class DDEvent {
    private int event;
    private Object data;

    public DDEvent(int event) {
        this(event, null);
    }

    public DDEvent(int event, Object data) {
        this.event = event;
        this.data = data;
    }

    public int getEvent() {
        return event;
    }

    public Object getData() {
        return data;
    }
}
