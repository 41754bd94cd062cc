/*
 * Two states, NORMAL then OFFLINE, with ordinals 0 and 1.
 */
package com.obreza.youyuan.utility;

public enum NetworkState {
    NORMAL, OFFLINE
}
