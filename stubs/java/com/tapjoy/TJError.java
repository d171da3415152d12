package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK's TJError (ad service, not rebuilt): a parameter type of the listener only.
 */
public class TJError {
}
