/*
 * Plain holder for one poster entry of a channel list. Ids and counts are ints, the rest is text
 * as given, and the cover bitmap is attached once loaded.
 */
package com.ralnenix.model;

import android.graphics.Bitmap;

/**
 * One poster of a channel as the poster list gives it; itemImage is its loaded cover.
 */
public class PostersModel
{
	/**
	 * An int here, while PosterModel keeps its id as a String.
	 */
	private int id;
	/**
	 * Creation and modification stamps stay unparsed text.
	 */
	private String create;
	private String modified;
	private String title;
	private String short_title;
	private String tags;
	private String weight;
	private String smallImage;
	private String bigImage;
	private int hits;
	/**
	 * Links the poster to a channel by number, while PostersChanelModel holds its id as a String,
	 * so matching the two needs a conversion.
	 */
	private int channel_id;
	/**
	 * Null until setItemImage is called.
	 */
	private Bitmap itemImage;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setCreate(String create)
	{
		this.create = create;
	}

	public void setModified(String modified)
	{
		this.modified = modified;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getShort_title()
	{
		return short_title;
	}

	public void setShort_title(String short_title)
	{
		this.short_title = short_title;
	}

	public void setTags(String tags)
	{
		this.tags = tags;
	}

	public void setWeight(String weight)
	{
		this.weight = weight;
	}

	public void setSmallImage(String smallImage)
	{
		this.smallImage = smallImage;
	}

	public String getBigImage()
	{
		return bigImage;
	}

	public void setBigImage(String bigImage)
	{
		this.bigImage = bigImage;
	}

	public void setHits(int hits)
	{
		this.hits = hits;
	}

	public void setChannel_id(int channel_id)
	{
		this.channel_id = channel_id;
	}

	public Bitmap getItemImage()
	{
		return itemImage;
	}

	public void setItemImage(Bitmap itemImage)
	{
		this.itemImage = itemImage;
	}
}
