package com.ralnenix.model;

/**
 * A recorded or downloaded file in the local library.
 */
public class LocalModel
{
	/**
	 * No equals here, so two models of the same file compare unequal.
	 */
	public int			id;
	public String		name;
	public String		path;
	public String		lrcPath;
	public int			headerSize;
	public int			packageSize;
	public int			bitRate;
	public boolean		checked;
	public String		filetype;
}
