/*
 * Contract that returns an array of angles for count items spread over a total angle.
 */
package com.melbevan.satelightmenu;

public interface IDegreeProvider
{
  public float[] getDegrees(int count, float total);
}
