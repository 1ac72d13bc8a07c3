/*
 * A station category holding its child stations.
 */
package com.ralnenix.model;

import java.util.List;

/**
 * A category of stations; type 0 is built in.
 */
public class ClassificationModel
{
	public int				id;
	public String			name;
	public int				type;
	public boolean			checked;
	public List<RadioModel>	child;

	/**
	 * Equality and hash use only id, so name, type and checked never affect lookup.
	 */
	@Override
	public boolean equals(Object o)
	{
		return o instanceof ClassificationModel && ((ClassificationModel) o).id == id;
	}

	@Override
	public int hashCode()
	{
		return id;
	}
}
