package com.PecosCore.Windows.Refraction.Picking;

/**
 * The kind of gather that first breaks are picked on: common shot, common receiver, common bin, a
 * sparse selection of traces, or an offset class.
 */
public enum PickPlaneEnum
{
	Shot,
	Receiver,
	Bin,
	Sparse,
	Offset;

	/** The text a chooser shows for the kind */
	public final String Description = name();
}
