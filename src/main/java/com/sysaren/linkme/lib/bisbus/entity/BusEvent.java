package com.sysaren.linkme.lib.bisbus.entity;

/**
 * One message on the app-wide bus: an id that says what happened and an optional extra
 * (null or, for example, a Bundle).
 */
public class BusEvent {

    private final int id;
    private final Object extra;

    public BusEvent(int id, Object extra) {
        this.id = id;
        this.extra = extra;
    }

    public int getId() {
        return id;
    }

    public Object getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "BusEvent{id=" + id + ", extra=" + extra + "}";
    }
}
