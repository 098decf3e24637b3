/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.evlezo.activity;

public class DataBindingInfo {

}
