package com.melbevan.satelightmenu;

public abstract interface IDegreeProvider
{
  /**
   * Returns count angles laid out within total; implementations define the spacing.
   */
  public abstract float[] getDegrees(int count, float total);
}
