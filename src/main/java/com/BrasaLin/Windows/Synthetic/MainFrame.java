/*
 * Builds the top-level window around one SyntheticSignalPanel, sizing and centring it, and starts
 * it from main once a licence check passes. Its labels come from a string table that a static
 * initializer decodes once, before any frame exists.
 */
package com.BrasaLin.Windows.Synthetic;

import com.PecosCore.Shared.ExceptionMonitor;

import java.awt.BorderLayout;

import javax.swing.JFrame;

/**
 * Main window that houses the main panel.
 */

public class MainFrame extends JFrame {

	protected SyntheticSignalPanel mainPanel;

	private static final String[] STRINGS;

	// Decodes the string table
	static {
		// The first part's length is the initial constant, and each later part's length is read
		// from the char before it. Every char is XORed with 57 combined with a mask chosen by its
		// index modulo 7.
		String[] decoded = new String[2];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char partLength = '%';
		int pos = -1;
		outer: while (true) {
			pos++;
			if (encodedLength == 0) { STRINGS = decoded; break outer; }
			char[] chars = encoded.substring(pos, pos + partLength).toCharArray();
			int charCount = chars.length;
			int key = 57;
			int index = 0;
			while (true) {
				if (charCount <= index) {
					String value = new String(chars).intern();
					decoded[count++] = value;
					if ((pos += partLength) < encodedLength) {
						partLength = encoded.charAt(pos);
						break;
					}
					STRINGS = decoded;
					break outer;
				}
				char current = chars[index];
				int mask;
				switch (index % 7) {
				case 0:
					mask = 65;
					break;
				case 1:
					mask = 16;
					break;
				case 2:
					mask = 4;
					break;
				case 3:
					mask = 67;
					break;
				case 4:
					mask = 80;
					break;
				case 5:
					mask = 100;
					break;
				default:
					mask = 10;
					break;
				}
				chars[index] = (char) (current ^ (key ^ mask));
				index++;
			}
		}
	}

	public MainFrame() {
		try {
			// Any failure here goes to ExceptionMonitor instead of propagating, so the frame may
			// come back only partly built.
			mainPanel = new SyntheticSignalPanel();

			getContentPane().setLayout(new BorderLayout());

			getContentPane().add(mainPanel, STRINGS[1]);

			setSize(1100, 950);
			setLocationRelativeTo(null);
			setTitle(STRINGS[0]);
			// Closing this frame ends the whole JVM.
			setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);

		}
	}

	/** The signal designer's own start, behind the program's licence check */
	public static void main(String[] args) {
		// A failed check exits with status 1 before any window is created.
		if (!com.BrasaLin.Application.Main.checkLicense(args))
			System.exit(1);
		// The frame is built and shown on the Swing event thread.
		javax.swing.SwingUtilities.invokeLater(() -> new MainFrame().setVisible(true));
	}
}
