/*
 * Draws each worker of an EnsembleWorker_Sequence as one fixed-height row with a status icon, its
 * name, a status line and, for workers not disabled, a right-hand marker; the mouse selects rows
 * and any key toggles the row under the pointer. The constructor subscribes the panel to the
 * sequence, whose change events lead to repaints. paintComponent recomputes the view and content
 * heights, clamps the scroll offset, draws every row shifted up by that offset, then notifies
 * weakly held paint listeners. mouseMoved records the pointer's y for keyPressed, and mouseEntered
 * takes focus so that key events reach the panel.
 */
package com.BrasaLin.Windows.Ensemble.Sequence;

import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Sequence;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.BrasaLin.Tools.IconCatalog;
import com.BrasaLin.Tools.StrokeStyles;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;

/**
 * Displays the contents of a sequence in a vertical list.
 */
public class SequencePanel extends JPanel implements ComponentListener, KeyListener, MouseWheelListener, 
	MouseMotionListener, MouseListener, GenericObjectListener.Listener {
	
	/**
	 * Callback run at the end of each paintComponent pass that reaches the notification loop,
	 * after all rows are drawn.
	 */
	public static interface PaintListener {
		
		public void onPaint(SequencePanel sender);
		
	}
		
	/**
	 * Listeners are held weakly, so registering does not keep them alive; cleared references stay
	 * in the list and are skipped when painting.
	 */
	protected ArrayList<WeakReference<PaintListener>> listeners = new ArrayList<WeakReference<PaintListener>>();
	
	public void addListener(PaintListener listener) {
		try {
			this.listeners.add(new WeakReference<PaintListener>(listener));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected EnsembleWorker_Sequence sequence;

	protected Image messageIcon;
	protected Image progressIcon;
	protected Image stoppedIcon;
	protected Image enabledIcon;
	protected Image disabledIcon;
	
	protected Color highlightColor = new Color(192,255,255);
	
	/**
	 * Each row is as tall as the status icon, so row index and pixel y convert by plain division
	 * and multiplication.
	 */
	protected int rowHeight;
	
	/**
	 * viewHeight and contentHeight are overwritten on every paint; scrollOffset is how far the
	 * rows are shifted up.
	 */
	public int scrollOffset = 0;
	public int contentHeight;
	public int viewHeight;
	
	/**
	 * Last pointer y in panel coordinates, kept so keyPressed knows which row the pointer is over.
	 */
	protected int mouseY = 0;
	
	protected int textX = 24;
	
	protected Font headerFont;
	protected Font detailFont;
	
	
	/**
	 * Initializes a new panel instance.
	 * @param copy the sequence to display
	 */
	public SequencePanel(EnsembleWorker_Sequence copy) {
		try {
			this.sequence = copy;
			this.sequence.addListener(this);
			
			this.addComponentListener(this);
			this.addMouseMotionListener(this);
			this.addMouseWheelListener(this);
			this.addMouseListener(this);
			this.addKeyListener(this);

			this.rowHeight = IconCatalog.sharedIconA().getIconHeight();
			// Text starts 5 pixels past the status icon, which is drawn at x = 0.
			this.textX = IconCatalog.sharedIconA().getIconWidth()+5;
			this.enabledIcon = IconCatalog.sharedIconB().getImage();
			this.disabledIcon = IconCatalog.sharedIconC().getImage();
			this.messageIcon = IconCatalog.sharedIconA().getImage();			
			this.progressIcon = IconCatalog.sharedIconD().getImage();
			this.stoppedIcon = IconCatalog.sharedIconE().getImage();

			this.headerFont = new Font(strings[0], Font.PLAIN, 12);
			this.detailFont = new Font(strings[2], Font.PLAIN, 10);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}	

	@Override
	public void paintComponent(Graphics g)  {
		String[] widgetStrings = SequenceWidget.getStrings();
		try {
			this.viewHeight = this.getSize().height;
			int width = this.getSize().width;
			Graphics2D g2 = ((Graphics2D)g);
			g2.setColor(Color.WHITE);
			g2.setStroke(StrokeStyles.strokeWidth1);
			g2.fillRect(0,0, width, this.viewHeight);
			
			// Content height is one row per worker, e.g. 10 workers at 20 px gives 200.
			this.contentHeight = (int) (rowHeight * sequence.size()); 
			if (this.contentHeight <= this.viewHeight) {
				this.scrollOffset = 0;
			}
			// Keeps the last row from scrolling above the bottom edge: with content 200 and view
			// 150, maxOffset is 50, so an offset of 80 becomes 50.
			if (this.contentHeight > this.viewHeight || widgetStrings==null) {
				int maxOffset = this.contentHeight - this.viewHeight;
				this.scrollOffset = Math.min(this.scrollOffset, maxOffset);
			}

			int yOffset = -this.scrollOffset;
			// Rows, like the listener notifications below, are drawn only while
			// SequenceWidget.getStrings() returns non-null.
			for (int workerIndex=0; workerIndex<sequence.size() && widgetStrings!=null; workerIndex++) {

				EnsembleWorker_Base worker = sequence.worker(workerIndex);
				
				//  Paint any selection
				if (widgetStrings!=null && workerIndex == this.sequence.getSelectedIndex()) {
					g2.setColor(this.highlightColor);
					g2.fillRect(0, yOffset, width, rowHeight);
				}
				
				g2.setColor(Color.LIGHT_GRAY);
				g2.drawLine(0, yOffset+rowHeight, width, yOffset+rowHeight);

				g2.setColor(Color.BLACK);
				
				//  Display the worker header on the left
				g2.setFont(this.headerFont);
				// The header baseline sits one header-font line height below the row's top.
				int yShift = g2.getFontMetrics().getHeight();
				g2.drawString(worker.displayName, this.textX, yOffset + yShift);

				// Display status on the subsequent row
				g2.setFont(this.detailFont);
				// The status baseline sits 2 px above the gray divider drawn at the row's bottom.
				int yStatus = yOffset + rowHeight - 2;
				g2.setColor(Color.red);
				yShift = g2.getFontMetrics().getHeight();
				// Three mutually exclusive states: not running shows the stopped icon, running
				// with progress shows the progress value in blue, otherwise the worker's own
				// status message.
				if (!worker.running) {

					g2.drawImage(this.stoppedIcon,0,yOffset,null);
					g2.setColor(Color.red);
					g2.drawString(strings[1], this.textX, yStatus);

				} else if (worker.inProgress) {

					g2.drawImage(this.progressIcon,0,yOffset,null);
					g2.setColor(Color.blue);
					String free = String.format(strings[3], (float) worker.progress);
					g2.drawString(free, this.textX, yStatus);

				} else {

					g2.drawImage(this.messageIcon,0,yOffset,null);
					g2.setColor(Color.red);
					g2.drawString(worker.statusMessage, this.textX, yStatus);

				}

				//Icon for enabled/disabled
				if (!worker.disabled) {
					// Right-aligned by stepping back one row height from the panel's width.
					g2.drawImage(this.enabledIcon, width - rowHeight, yOffset,null);
				}					

				yOffset+= rowHeight;
			}

			//Notify subscribers that we have painted
			Iterator<WeakReference<PaintListener>> iter = this.listeners.iterator();
			while (iter.hasNext() && widgetStrings!=null) {
				WeakReference<PaintListener> listening = iter.next();
				PaintListener l = listening.get();
				if (l!=null) l.onPaint(this);
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}


	}

	@Override
	public void handleGenericObjectListener(Object sender, Object tag) {
		try {
			// Events from any other sender, or without the sequence's changed flag, cause no
			// repaint.
			if (sender==sequence && sequence.state.changed) {
				this.repaint();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void componentHidden(ComponentEvent arg0) {
		
		
	}

	@Override
	public void componentMoved(ComponentEvent arg0) { 
		
		
	}

	@Override
	public void componentResized(ComponentEvent arg0) {
				
		
	}

	@Override
	public void componentShown(ComponentEvent arg0) {
		
				
	}

	@Override
	public void keyPressed(KeyEvent arg0) {
		try {
			if (sequence.size()<1) return;
			
			// Uses the stored pointer position, not the key event: with offset 0, mouseY 45 and
			// row height 20, row 2 is toggled.
			int absoluteY = this.scrollOffset + this.mouseY;
			int selectorIndex = (int) (absoluteY / this.rowHeight);
			if (selectorIndex<0 || selectorIndex >= sequence.size()) return;
			sequence.worker(selectorIndex).disabled = !sequence.worker(selectorIndex).disabled;
			// Tells the sequence that this worker changed, with no tag, so the sequence can react
			// to the toggle.
			sequence.handleGenericObjectListener(sequence.worker(selectorIndex), null);
			this.repaint();
			return;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void keyReleased(KeyEvent arg0) {
		

	}

	@Override
	public void keyTyped(KeyEvent arg0) {
		

	}

	@Override
	public void mouseClicked(MouseEvent arg0) {
	}

	@Override
	public void mouseDragged(MouseEvent arg0) {
		

	}

	@Override
	public void mouseEntered(MouseEvent arg0) {

		try {
			// Key events go only to the focused component, so keyPressed depends on this call.
			this.requestFocus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
		

	}

	@Override
	public void mouseMoved(MouseEvent e) {
		try {
			this.mouseY = e.getY();
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
		}
	}

	@Override
	public void mousePressed(MouseEvent arg0) {
		try {
			int absoluteY = this.scrollOffset + arg0.getY();
			// Same row arithmetic as keyPressed, but the index is passed on without a range check
			// here, so clicks below the last row also reach setSelectedIndex.
			int selectorIndex = (int) (absoluteY / this.rowHeight);
			this.sequence.setSelectedIndex(selectorIndex);
			this.repaint();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void mouseReleased(MouseEvent arg0) {
		
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent arg0) {
		


	}

	/**
	 * Filled once by the static block: entries 0 and 2 are font names, 1 the stopped text and 3
	 * the progress format.
	 */
	private static final String[] strings;

	// Decodes the string table, stored as two encoded parts of length-prefixed chunks
	static {
		String[] decoded = new String[4];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\n';
		int position = -1;
		int key = 79;
		boolean lastPart = false;
		while (true) {
			position++;
			if (encodedLength == 0) break;
			// Each chunk is the chunkLength characters after position; the character following the
			// chunk gives the next chunk's length.
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				// The mask cycles with period 7 over a chunk's characters, e.g. index 8 gives 8 %
				// 7 = 1 and mask 100.
				switch (index % 7) {
				case 0:
					mask = 63;
					break;
				case 1:
					mask = 100;
					break;
				case 2:
					mask = 61;
					break;
				case 3:
					mask = 98;
					break;
				case 4:
					mask = 109;
					break;
				case 5:
					mask = 91;
					break;
				default:
					mask = 71;
					break;
				}
				// Each character is XORed with the part's key combined with that mask, so the
				// second part uses a different key.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			// While characters remain, the one at position is the next chunk's length and the loop
			// continues.
			if (position < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			// After the second part is finished the loop ends; otherwise the state is reset for
			// the second part.
			if (lastPart) {
				break;
			}
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\n';
			position = -1;
			key = 48;
			lastPart = true;
		}
		strings = decoded;
	}
}
