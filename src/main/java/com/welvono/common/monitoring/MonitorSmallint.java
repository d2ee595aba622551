/*
 * A mutable short holder that carries the codec's running value across calls.
 */
package com.welvono.common.monitoring;

public class MonitorSmallint {

    public short value;

    public MonitorSmallint(short value) {
        this.value = 0;
        this.value = value;
    }
}
