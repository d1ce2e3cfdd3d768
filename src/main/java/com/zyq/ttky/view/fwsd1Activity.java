/*
 * Declares an empty class with no fields, methods or superclass.
 */
package com.zyq.ttky.view;

public class fwsd1Activity{
}
