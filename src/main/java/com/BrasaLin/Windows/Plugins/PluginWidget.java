package com.BrasaLin.Windows.Plugins;

import javax.swing.JPanel;

/**
 * A panel for the settings of the host's data plug-in, which an import page may hold; it has no members of its own.
 */
public class PluginWidget extends JPanel
{
	private static final long serialVersionUID = 1L;
}
