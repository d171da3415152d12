package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK's TJActionRequest (ad service, not rebuilt): a parameter type of the listener only.
 */
public interface TJActionRequest {
}
