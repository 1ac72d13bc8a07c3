package com.ralnenix.model;

/**
 * A download in the queue: position is the bytes already written, duration the whole size.
 */
public class DownModel
{
	public int			id;
	public String		name;
	/**
	 * int byte counts cap a download at 2,147,483,647 bytes.
	 */
	public int			position;
	public int			duration;
	public int			state;
	public boolean		checked;
	public String		url;
	public String		lrcUrl;
}
