/*
 * Plain holder for one poster picture: its text fields, the list of goods items on it and the
 * picture bitmap once loaded.
 */
package com.ralnenix.model;

import android.graphics.Bitmap;

import java.util.List;

/**
 * One picture of a poster with its caption and the goods shown on it; img is the loaded picture.
 */
public class PosterModel
{
	private String id;
	private String desc;
	private String imgUrl;
	/**
	 * Null until setBbs is called; the list passed in is stored as is, so later changes to it show
	 * here.
	 */
	private List<BaoBeiDescModel> bbs;
	private String short_title;
	/**
	 * Null until the picture is set.
	 */
	private Bitmap img;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getDesc()
	{
		return desc;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}

	public String getImgUrl()
	{
		return imgUrl;
	}

	public void setImgUrl(String imgUrl)
	{
		this.imgUrl = imgUrl;
	}

	public List<BaoBeiDescModel> getBbs()
	{
		return bbs;
	}

	public void setBbs(List<BaoBeiDescModel> bbs)
	{
		this.bbs = bbs;
	}

	public String getShort_title()
	{
		return short_title;
	}

	public void setShort_title(String short_title)
	{
		this.short_title = short_title;
	}

	public Bitmap getImg()
	{
		return img;
	}

	public void setImg(Bitmap img)
	{
		this.img = img;
	}
}
