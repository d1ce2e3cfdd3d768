/*
 * Plain data holder for a video's ID, title, file path, duration and size.
 */
package com.zyq.ttky.domain;

public class VideoEntity {
	public int		ID;
	public String	title;
	public String	filePath;
	public int		duration;
	public int		size;
}
