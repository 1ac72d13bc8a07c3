/*
 * Holds one goods item as the poster data gives it. Every descriptive field is kept as a String
 * with no parsing or checks, and the thumbnail bitmap is attached separately once loaded. Members
 * only read or write fields.
 */
package com.ralnenix.model;

import android.graphics.Bitmap;

/**
 * One goods item on a poster picture; pic_bitmap is its loaded thumbnail.
 */
public class BaoBeiDescModel
{
	/**
	 * No equals or hashCode is defined, so two items with the same id are still distinct objects
	 * in lists and maps.
	 */
	private String id;
	private String click_url;
	private String pic_url;
	/**
	 * Price and volume stay text, so any sum or sort must parse them first.
	 */
	private String price;
	private String title;
	private String location;
	private String seller_credit_score;
	private String volume;
	private String shop_click_url;
	private String commission;
	private String commission_num;
	private String commission_rate;
	private String commission_volume;
	private String nick;
	/**
	 * Null until setPic_bitmap is called; this model keeps the reference and does not load or
	 * recycle the bitmap.
	 */
	private Bitmap pic_bitmap;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getClick_url()
	{
		return click_url;
	}

	public void setClick_url(String click_url)
	{
		this.click_url = click_url;
	}

	public String getPic_url()
	{
		return pic_url;
	}

	public void setPic_url(String pic_url)
	{
		this.pic_url = pic_url;
	}

	public String getPrice()
	{
		return price;
	}

	public void setPrice(String price)
	{
		this.price = price;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setLocation(String location)
	{
		this.location = location;
	}

	public void setSeller_credit_score(String seller_credit_score)
	{
		this.seller_credit_score = seller_credit_score;
	}

	public String getVolume()
	{
		return volume;
	}

	public void setVolume(String volume)
	{
		this.volume = volume;
	}

	public void setShop_click_url(String shop_click_url)
	{
		this.shop_click_url = shop_click_url;
	}

	public void setCommission(String commission)
	{
		this.commission = commission;
	}

	public void setCommission_num(String commission_num)
	{
		this.commission_num = commission_num;
	}

	public void setCommission_rate(String commission_rate)
	{
		this.commission_rate = commission_rate;
	}

	public void setCommission_volume(String commission_volume)
	{
		this.commission_volume = commission_volume;
	}

	public void setNick(String nick)
	{
		this.nick = nick;
	}

	public Bitmap getPic_bitmap()
	{
		return pic_bitmap;
	}

	public void setPic_bitmap(Bitmap pic_bitmap)
	{
		this.pic_bitmap = pic_bitmap;
	}
}
