/*
 * Serializable latitude and longitude pair whose toString renders a script-style constructor call,
 * e.g. new MM.Location(1.5,2.5), and whose (0,0) value counts as invalid.
 */
package com.melbevan.helper;

import java.io.Serializable;

public class Coordinate implements Serializable
{
	private static final long serialVersionUID = 1L;
	public double Latitude;
	public double Longitude;

	public Coordinate()
	{

	}

	public Coordinate(double lat, double lng)
	{
		Latitude = lat;
		Longitude = lng;
	}

	@Override
	public String toString()
	{
		return "new MM.Location(" + Latitude + "," + Longitude + ")";
	}

	public boolean isInvalid()
	{
		return Latitude == 0 && Longitude == 0;
	}

}
