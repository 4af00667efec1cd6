/*
 * A dialog that shows SEG-Y header and dictionary views in tabs and copies screenshots to the
 * system clipboard. Two Edit menu items call copyToClipboard: one captures only the dialog's own
 * screen rectangle and the other the whole screen. A Robot takes the capture, and the image is
 * wrapped in an ImageTransferable and handed to the clipboard with this dialog as owner. Both data
 * panels share one Segy and one Segy_Dictionary, and a nested tab pane holds diagnostic views.
 * Every visible string comes from the static labels table, which class initialization fills before
 * any instance field initializer reads it.
 */
package com.BrasaLin.Windows.Segy;

import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Seismic.Segy.Segy_Dictionary;
import com.PecosCore.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Menus.RefractionMenu;
import com.BrasaLin.Windows.Shared.EnvironmentTablePane;
import com.BrasaLin.Windows.Shared.ExceptionMonitorPanel;
import com.BrasaLin.Windows.Shared.SystemPropertiesTablePane;
import com.BrasaLin.Windows.Synthetic.SyntheticMenu;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

public class ScreenCaptureDialog extends JDialog implements ActionListener,ClipboardOwner
{
  protected JMenuBar menuBar = new JMenuBar();
    /**
     * Reads labels during instance initialization, which is valid only because the static
     * initializer below has already filled the table.
     */
    protected JMenu fileMenu = new JMenu(labels[8]);
  protected RefractionMenu menuBuilder;
        
  protected SyntheticMenu shortcutBinder;
    
        protected JTabbedPane tabs = new JTabbedPane();
        
  /**
   * One Segy and one Segy_Dictionary are passed to both panels, so the two views work on the same
   * objects.
   */
  protected Segy segy = new Segy();
  protected Segy_Dictionary dictionary = new Segy_Dictionary();

  protected SegyHeaderPanel segyPanel;
  protected DictionaryPanel dictionaryPanel;
  
        protected JMenuItem fullScreenItem;
        protected JMenuItem windowItem;
  protected JMenuItem closeItem;

        protected JMenu editMenu = new JMenu(labels[10]);

        /**
         * Builds the menus and tabs, sizes and centres the dialog, then shows it. Any exception
         * here is sent to ExceptionMonitor instead of escaping the constructor, so the dialog may
         * end up partly built.
         */
        public ScreenCaptureDialog(boolean modal) {
    
    try{
      
            if (modal) {
                try {
                    setModalityType(JDialog.ModalityType.APPLICATION_MODAL);
                } catch (Exception ex) {
                    throw wrapException(ex);
                }
            }
            // This runs after the modal branch, so a nonzero static mode turns even a requested
            // modal dialog back to modeless.
            if (!modal || getMode() != 0) {
              try {
                  setModalityType(JDialog.ModalityType.MODELESS);
              } catch (Exception ex) {
                  throw wrapException(ex);
              }
          }
      
      this.setJMenuBar(this.menuBar);
      this.menuBar.add(this.fileMenu);
      
      closeItem = new JMenuItem(labels[2]);
      
                this.fileMenu.add(closeItem);
                
                closeItem.addActionListener(this);
                
      shortcutBinder = new SyntheticMenu(menuBar);

      this.menuBar.add(this.editMenu);
      
      fullScreenItem = new JMenuItem(labels[6]);
      this.editMenu.add(fullScreenItem);

                fullScreenItem.addActionListener(this);
      
      windowItem = new JMenuItem(labels[12]);
      this.editMenu.add(windowItem);

                windowItem.addActionListener(this);
            
      getContentPane().setLayout(new BorderLayout());

                // The BorderLayout constraint for the tab pane is taken from the label table.
                getContentPane().add(tabs,labels[4]);
      
      // The panels are created only after the menus are set up, and initTabs must follow so that
      // its nested pane is added after these two tabs.
      segyPanel = new SegyHeaderPanel(segy, dictionary);
      
      dictionaryPanel = new DictionaryPanel(segy, dictionary);
            
                tabs.addTab(labels[9],segyPanel);
                tabs.addTab(labels[3],dictionaryPanel);
            
      initTabs(); 

                // 1100 by 950 is also the area a window capture copies, because copyToClipboard
                // uses the current size.
                this.setSize(1100,950);

                this.setLocationRelativeTo(null);
      
      this.setTitle(labels[7]);
      // For an application-modal dialog this call blocks until the dialog closes, so requestFocus
      // runs only afterwards.
      this.setVisible(true);
      
      this.requestFocus();
      

    } catch (Exception ex) {
      
        ExceptionMonitor.add(ex);

    }
    
  }
        
    /**
     * Losing clipboard ownership needs no cleanup, because the captured image is held only by the
     * transferable.
     */
    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents) {}
    
    /**
     * Offers one captured image under the single image flavor.
     */
    private class ImageTransferable implements Transferable {
        
        Image image;
        
        public ImageTransferable(Image image) {

            this.image = image;
            
        }
        
        @Override
        public Object getTransferData(DataFlavor flavor)throws UnsupportedFlavorException, IOException {

          boolean test;
            
            // The image is returned only for imageFlavor and a non-null image. Any other flavor,
            // or a null image, throws UnsupportedFlavorException.
            test = flavor.equals(DataFlavor.imageFlavor);
          
                    if (test && image != null) {
                        return image;
                    }
                    throw new UnsupportedFlavorException(flavor);
        }
        
        @Override
        public DataFlavor[] getTransferDataFlavors() {

      DataFlavor[] flavors = new DataFlavor[1];
      
      flavors[0] = DataFlavor.imageFlavor;
      
      return flavors;
      
        }
        
        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) {

      // getModeCode gives 38 when mode is 0 and 0 otherwise. With a code of 0 the loop stops after
      // the first comparison. Because the flavor list has exactly one entry, both paths return the
      // same answer.
      int modeCode = getModeCode();
      
      DataFlavor[] flavors = getTransferDataFlavors();
      
      boolean supported = false;
      
      for (int i = 0; i < flavors.length; i++) {
        
        supported = flavor.equals(flavors[i]);
        
        // With a mode code of 0 only the first flavor is checked
        if (modeCode == 0) {
          break;
        }
        
        if (supported) {
          
                  return true;
                  
        }
          
      }
          
      if (RefractionContext.getInstance() != null) {
          modeCode++;
      }
      
      return supported;
          
        }

        private static UnsupportedFlavorException wrapUnsupported(UnsupportedFlavorException ex) {
            return ex;
        }
        
    }
    
    /**
     * Captures the screen area into an image and places it on the system clipboard. For example, a
     * dialog at (100, 50) with size 1100x950 captures Rectangle(100, 50, 1100, 950). In
     * full-screen mode the rectangle starts at (0, 0) with the screen size. Failures, such as
     * Robot being unavailable, are reported to ExceptionMonitor.
     */
    protected void copyToClipboard(boolean fullScreen) {
        
        try {
            Point locationOnScreen = getLocationOnScreen();
            Dimension size = getSize();
            Rectangle rect = new Rectangle(locationOnScreen, size);
            if (fullScreen) {
                rect = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
            }
            Robot robot;
            robot = new Robot();
            BufferedImage image = robot.createScreenCapture(rect);
            ImageTransferable transferable = new ImageTransferable(image);
            Clipboard sysClip = Toolkit.getDefaultToolkit().getSystemClipboard();
            // Passing this as the owner means lostOwnership is called when another program
            // replaces the clipboard contents.
            sysClip.setContents(transferable, this);
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
        
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        
    try {
            try {
                if (e.getSource() == windowItem) {
                    copyToClipboard(false);
                }
            } catch (Exception ex) {
                throw wrapException(ex);
            }
            
            try {
                if (e.getSource() == fullScreenItem) {
                    copyToClipboard(true);
                }
            } catch (Exception ex) {
                throw wrapException(ex);
            }

            try {
                if (e.getSource() == closeItem) {
                    this.dispose();
                }
            } catch (Exception ex) {
                throw wrapException(ex);
            }
        }
        
            catch(Exception ex) {
                ExceptionMonitor.add(ex);
            }
            
        }
        
        /**
         * Groups the exception monitor, system properties, environment and plot panels in a second
         * tab pane, which becomes one more tab of the outer pane. Errors here go to standard
         * error, not to ExceptionMonitor.
         */
        protected void initTabs(){

            try {
                JTabbedPane tabbedPane = new JTabbedPane();
                tabbedPane.addTab(labels[1],new ExceptionMonitorPanel());
                tabbedPane.addTab(labels[5],new SystemPropertiesTablePane());
                tabbedPane.addTab(labels[0],new EnvironmentTablePane());
                tabbedPane.addTab(labels[13],new PlotPanel(false));
                tabs.add(labels[11],tabbedPane);
            }
        
            catch(Exception ex) {
                ex.printStackTrace();
            }
            
        }

        /**
         * Static mode shared by all instances. The constructor's modality choice and getModeCode
         * both read it.
         */
        private static int mode =0;
        private static final String[] labels;
        // Decodes the label strings
        static {
            String[] values = new String[14];
            int valueIndex = 0;
            String data = "";
            
            int dataLength = "".length();
            char chunkLength = '\u0015';
            int pos = -1;
            // Sets mode from inside the static block. The initializer for mode appears earlier in
            // the text, so it has already run.
            setMode(0);
            decode:
            while (true) {
                int key = 39;
                pos++;
                if (dataLength == 0) { labels = values; break decode; }
                String chunk = data.substring(pos,pos + chunkLength);
                int stage = -1;
                while (true) {
                    int branch = stage;
                    char[] work = chunk.toCharArray();
                    int charCount = work.length;
                    int ikey = key;
                    int idx = 0;
                    while (true) {
                        if (charCount <= idx) {
                            String value = new String(work).intern();
                            switch (branch) {
                                case 0:
                                    values[valueIndex++] = value;
                                    if ((pos += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(pos);
                                        break;
                                    }
                                    labels = values;
                                    break decode;
                                default:
                                    values[valueIndex++] = value;
                                    if ((pos += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(pos);
                                        continue decode;
                                    }
                                    data = "";
                                    dataLength = "".length();
                                    chunkLength = '\r';
                                    pos = -1;
                                    break;
                            }
                            key = 43;
                            pos++;
                            chunk = data.substring(pos,pos + chunkLength);
                            stage = 0;
                            break;
                        }
                        char ch = work[idx];
                        int mask;
                        // The mask repeats every seven characters, so a character's position
                        // within its chunk selects its mask.
                        switch (idx % 7) {
                            case 0:   mask = 29; break;
                            case 1:   mask = 38; break;
                            case 2:   mask = 73; break;
                            case 3:   mask = 29; break;
                            case 4:   mask = 22; break;
                            case 5:   mask = 20; break;
                            default:   mask = 58; break;
                        }
                        // Each character is XORed with the current pass key combined with its
                        // position mask.
                        work[idx] = (char)(ch ^ (ikey ^ mask));
                        idx++;
                    }
                }
            }
        }
      /**
       * Returns its argument unchanged, so callers rethrow the original exception.
       */
      private static Exception wrapException(Exception ex) {
           return ex;
       }

        public static void setMode(int value) {
            mode = value;
        }

        public static int getMode() {
            return mode;
        }

        /**
         * Maps mode 0 to 38 and any other mode to 0. isDataFlavorSupported is the only caller
         * shown.
         */
        public static int getModeCode() {
            return getMode() == 0 ? 38 : 0;
        }
}
