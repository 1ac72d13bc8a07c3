/*
 * Plain record that ties a scheduled ProgramModel to its parent entry by id, name and type, with
 * state and checked flags.
 */
package com.ralnenix.model;

public class ReserveModel
{
	public int				parentId;
	public String			parentName;
	public int				parentType;
	public ProgramModel		story;// 节目
	public boolean			state;
	public int				type;
	
	public int          icon;
	public boolean      checked;
}
