/** Stand-in for the Xiaomi ad SDK's AdError (ad service, not rebuilt): the one error this stand-in reports. */
package com.xiaomi.ad.common.pojo;

public enum AdError {
    ERROR_EMPTY_ID
}
