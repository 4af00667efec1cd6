package com.BrasaLin.Refraction.layers;

/**
 * One refractor layer of the open project: the path (without suffix) under which its files are kept.
 */
public class LayerInfo
{
	public String path;

	public LayerInfo(String path)
	{
		this.path = path;
	}
}
