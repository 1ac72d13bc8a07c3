/*
 * Plain data record for a list entry whose child list holds RadioModel items. It has no behavior.
 */
package com.ralnenix.model;

import java.util.ArrayList;

public class ItemModel
{
	public int			id;
	public String		name;
	public int			icon;
	public int			type;
	public int			check;
	public String 		info;
	public String		url;
	public ArrayList<RadioModel>		child;
	public boolean      checked;

}
