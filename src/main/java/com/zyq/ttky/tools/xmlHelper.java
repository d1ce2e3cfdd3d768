/*
 * An empty class with no fields or methods.
 */
package com.zyq.ttky.tools;

public class xmlHelper {

}
