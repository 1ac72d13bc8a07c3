package com.ralnenix.model;

/**
 * A station; icon is an index into Configs.images, parentid the category it belongs to.
 * Two models loaded separately are the same station when their ids match.
 */
public class RadioModel
{
	public int			id;
	public String		name;
	public int			icon;
	public int			parentid;
	public String		info;
	public int			type;
	public boolean		checked;
	public String		url;
	public String		initial;

	/**
	 * Equal by id only, so list contains and remove find a station loaded elsewhere; two search
	 * error models, both id -10, are equal too.
	 */
	@Override
	public boolean equals(Object o)
	{
		return o instanceof RadioModel && ((RadioModel) o).id == id;
	}

	@Override
	public int hashCode()
	{
		return id;
	}
}
