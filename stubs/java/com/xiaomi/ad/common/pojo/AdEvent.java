/** Stand-in for the Xiaomi ad SDK's AdEvent (ad service, not rebuilt): the events this stand-in reports, with the mType the project reads (0 show, 2 close). */
package com.xiaomi.ad.common.pojo;

public enum AdEvent {
    SHOW(0), CLOSE(2);

    public final int mType;

    AdEvent(int type) {
        mType = type;
    }
}
