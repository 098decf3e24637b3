/*
 * Declares one integer constant, _all, whose value is zero.
 */
package com.evlezo.activity;

public class BR {
    public static final int _all = 0;
}
