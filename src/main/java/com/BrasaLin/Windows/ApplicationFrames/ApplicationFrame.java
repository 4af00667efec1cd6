package com.BrasaLin.Windows.ApplicationFrames;

/**
 * A component that the main window shows: its title, tool tip and heading, and whether the
 * user may close it.
 */
public interface ApplicationFrame
{
	String getTitle();

	String getTooltip();

	String getHeading();

	boolean isClosable();
}
