/*
 * Plain holder for a poster channel's name, description and id. The id is kept as a String, and
 * equality is only by identity.
 */
package com.ralnenix.model;

/**
 * A poster channel.
 */
public class PostersChanelModel
{
	private String name;
	private String desc;
	private String id;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDesc()
	{
		return desc;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}
}
