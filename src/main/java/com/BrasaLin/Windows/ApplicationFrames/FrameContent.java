package com.BrasaLin.Windows.ApplicationFrames;

/**
 * A component of which several may be open: the main window hands each its page, the count
 * of the same class already open.
 */
public interface FrameContent
{
	int getPage();

	void setPage(int page);
}
