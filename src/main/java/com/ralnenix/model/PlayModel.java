/*
 * Plain data record for a playable item, with its url, record and reserve-record flags, and a week
 * array of ProgramModel lists.
 */
package com.ralnenix.model;

import java.util.ArrayList;

public class PlayModel
{
	public int			id;
	public String		name;
	public int			icon;
	public String  		url;
	public int			type;
	public int			recordId;
	public String		recordName;
	/**
	 * state starts at -1, not at the default 0 that the other int fields get.
	 */
	public int			state	= -1;
	public boolean		isRecord = false;
	public boolean      isReservRecord=false;
	public ArrayList<ProgramModel>[]		week;

	public boolean      checked;
	public String       info;
	
	public String       filetype;
	public boolean      isStream;
	
}
