/*
 * Holds a program's date, start and end time, name, id and download state, and renders these as
 * zero-padded text. toString, toDayString, toStartString and toEndString all build on format.
 * toLong reuses toString to turn the start moment into one number.
 */
package com.ralnenix.model;

import java.util.ArrayList;

public class ProgramModel
{
	public int				id;
	public String			name;
	public int				year;
	public int				month;
	public int				day;
	public int				hour;
	public int				mins;
	public int				endHour;
	public int				endMins;
	public ArrayList<DownModel>		downList;
	public int				downFlag;	// 下载状态

	public ProgramModel()
	{

	}

	public ProgramModel(int theyear, int themonth, int theday, int thehour,
			int themins)
	{
		this.year = theyear;
		this.month = themonth;
		this.day = theday;
		this.hour = thehour;
		this.mins = themins;
	}

	public ProgramModel(int theyear, int themonth, int theday, int thehour,
			int themins, int endHour, int endMins, String name, int id,
			int downFlag)
	{
		this.year = theyear;
		this.month = themonth;
		this.day = theday;
		this.hour = thehour;
		this.mins = themins;
		this.endHour = endHour;
		this.endMins = endMins;
		this.name = name;
		this.id = id;
		this.downFlag = downFlag;
	}

	/**
	 * Gives year-MM-dd HH:mm. The year is appended as is and is not padded.
	 */
	public String toString()
	{
		StringBuffer str = new StringBuffer();
		str.append(year).append("-");
		str.append(format(month)).append("-");
		str.append(format(day)).append(" ");
		str.append(format(hour)).append(":");
		str.append(format(mins));
		return str.toString();
	}

	public String toDayString()
	{
		StringBuffer str = new StringBuffer();
		str.append(year).append("-");
		str.append(format(month)).append("-");
		str.append(format(day));
		return str.toString();
	}

	public String toStartString()
	{
		StringBuffer str = new StringBuffer();
		str.append(format(hour)).append(":");
		str.append(format(mins));
		return str.toString();
	}

	public String toEndString()
	{
		StringBuffer str = new StringBuffer();
		str.append(format(endHour)).append(":");
		str.append(format(endMins));
		return str.toString();
	}

	/**
	 * Pads only values below 10. For example, 5 becomes "05" and 12 stays "12".
	 */
	String format(int value)
	{
		if (value < 10)
			return "0" + value;
		else
			return String.valueOf(value);
	}

	/**
	 * Strips the separators from toString and parses what is left. For example, year 123, month 4,
	 * day 5, hour 6 and mins 7 give "123-04-05 06:07", which becomes 12304050607. Any text left
	 * that is not a number makes parseLong throw NumberFormatException.
	 */
	public long toLong()
	{
		return Long.parseLong(toString().replaceAll(" ", "").replaceAll("-",
				"").replaceAll(":", ""));
	}
}
