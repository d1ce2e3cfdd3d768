/*
 * Static globals shared app-wide; strings start empty and arrays start null.
 */
package com.zyq.ttky.tools;

public class pubclass {
	public static String struserid = "";
	public static String strusername = "";
	public static String strusermm = "";
	public static int dlusersf = 0;
	public static String[][] arrbiaoqian = null;
	public static String[][] arrnianji = null;
}
