/*
 * An empty public class with no fields or methods.
 */
package com.obrato.app;

public class DataBindingTriggerClass {
}
