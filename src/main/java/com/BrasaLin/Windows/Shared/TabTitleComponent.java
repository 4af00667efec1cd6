/*
 * Builds a tab header for a JTabbedPane from a label that reads its title live from the pane and a
 * small hand-drawn close button that removes the tab it sits on. Both find their tab by calling
 * indexOfTabComponent on each use, so the header must be installed as a tab component, and it
 * keeps working as other tabs move or close. While the header is not installed, the label text is
 * null and clicks do nothing. The close button reaches the pane through a weak reference, and one
 * static mouse listener shared by all buttons shows a button's border only while the pointer is
 * over it.
 */
package com.BrasaLin.Windows.Shared;

import com.PecosCore.Shared.ExceptionMonitor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.plaf.basic.BasicButtonUI;

public class TabTitleComponent extends JPanel
{
    /**
     * Read with get() on each click; a null result makes the close action do nothing.
     */
    protected WeakReference<JTabbedPane> tabPageRef;

    private final static MouseListener hoverListener = new MouseAdapter()
    {
        @Override
        public void mouseEntered(MouseEvent event)
        {
            try {
					Component component = event.getComponent();
					if (component instanceof AbstractButton)
					{
						 AbstractButton button = (AbstractButton)component;
						 button.setBorderPainted(true);
					}
            	}
            catch (Exception e) { ExceptionMonitor.add(e); }
        }

        @Override
        public void mouseExited(MouseEvent event)
        {
            try {
					Component component = event.getComponent();
					if (component instanceof AbstractButton)
					{
						 AbstractButton button = (AbstractButton)component;
						 button.setBorderPainted(false);
					}
            	}
            catch (Exception e) { ExceptionMonitor.add(e); }
        }
    };

    /**
     * Message for the exception thrown when the constructor receives a null pane.
     */
    private final static String nullMessage = TabTitleComponent.<String>DeobfuscateString(
    			"");


    private class CloseButton extends JButton implements ActionListener
    {
        private BasicStroke stroke = new BasicStroke(2.0f);
        public CloseButton()
        {
        	try {
				  int size = 17;
				  setPreferredSize(new Dimension(size, size));
				  // A basic UI with no content fill draws a plain button, and the empty updateUI
				  // below keeps a look-and-feel change from replacing it.
				  setUI(new BasicButtonUI());
				  setContentAreaFilled(false);
				  setFocusable(false);
				  setBorder(BorderFactory.createEtchedBorder());
				  // The border stays hidden until hoverListener paints it on mouse entry.
				  setBorderPainted(false);
				  addMouseListener(hoverListener);
				  setRolloverEnabled(true);
				  addActionListener(this);
        		}
        	catch (Exception e) { ExceptionMonitor.add(e); }
        }

        @Override
        public void actionPerformed(ActionEvent event)
        {
            try {
					JTabbedPane tabs = tabPageRef.get();
					if (tabs == null)
						 return;

					int index = tabs.indexOfTabComponent(TabTitleComponent.this);
					if (index != -1)
					{
						 tabs.remove(index);
					}
            	}
            catch (Exception e) { ExceptionMonitor.add(e); }
        }

        @Override
        public void updateUI() { }

        @Override
        protected void paintComponent(Graphics g)
        {
            try {
							  super.paintComponent(g);

							  // Drawing on a copy keeps the translate, stroke and colour out of
							  // the caller's Graphics; the copy is disposed after drawing.
							  Graphics2D g2 = (Graphics2D)g.create();

							  //shift the image for pressed buttons
							  if (getModel().isPressed())
									g2.translate(1, 1);

							  g2.setStroke(stroke);
							  g2.setColor(Color.BLACK);
							  if (getModel().isRollover())
									g2.setColor(Color.MAGENTA);

							  // The cross is inset six pixels. On a 17 by 17 button its lines run
							  // from (6,6) to (10,10) and from (10,6) to (6,10), and they shift
							  // one pixel right and down while pressed.
							  int delta = 6;
							  g2.drawLine(delta, delta, getWidth()-delta-1, getHeight()-delta-1);
							  g2.drawLine(getWidth()-delta-1, delta, delta, getHeight()-delta-1);

							  g2.dispose();
            	}
            catch (Exception e) { ExceptionMonitor.add(e); }
        }
    }

    public TabTitleComponent(final JTabbedPane tabs)
    {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));

        try {
			  // The thrown exception is caught below and reported, so a null pane leaves the panel
			  // with no children.
			  if (tabs == null)
					throw new NullPointerException(nullMessage);

			  tabPageRef = new WeakReference<JTabbedPane>(tabs);
			  setOpaque(false);
			  JLabel label = new JLabel()
			  {
					@Override
					public String getText()
					{
						 // Looking the title up on every call keeps the label showing the pane's
						 // current title.
						 int index = tabs.indexOfTabComponent(TabTitleComponent.this);
						 if (index != -1)
							  return tabs.getTitleAt(index);

						 return null;
					}
			  };

			  add(label);
			  // Five pixels of right padding separate the title from the close button.
			  label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
			  JButton closeButton = new CloseButton();
			  add(closeButton);
			  setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
        	}
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

	// Decodes an encoded string constant.
	private static <T> T DeobfuscateString(String text)
	{
		char[] charArray = text.toCharArray();
		char secret = (char) 15;
		int index=0;

		while (index < charArray.length)
		{
			int mask;
			switch (index % 7)
			{
				case 0: mask = 85; break;
				case 1: mask = 122; break;
				case 2: mask = 34; break;
				case 3: mask = 99; break;
				case 4: mask = 72; break;
				case 5: mask = 31; break;
				default: mask = 58; break;
			}
			// Each character is XORed with 15 and a mask chosen by position modulo 7.
			charArray[index] = (char)(charArray[index] ^ (secret ^ mask));
			index++;
		}

		return (T)new String(charArray).intern();
	}
}
