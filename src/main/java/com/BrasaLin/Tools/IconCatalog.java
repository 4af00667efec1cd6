package com.BrasaLin.Tools;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

public class IconCatalog {

    /**
     * Resource names for the icons available from this catalog, together with
     * the base path under which they are looked up.
     */
    private static final String[] resourceNames;

    protected ImageIcon iconA;

    protected ImageIcon iconB;

    protected ImageIcon iconC;

    protected ImageIcon iconD;

    protected ImageIcon iconE;

    protected ImageIcon iconF;

    protected ImageIcon iconG;

    protected ImageIcon iconH;

    /**
     * The singleton instance of this class.
     */
    protected static IconCatalog instance;

    /*
     * Singleton Infrastructure
     */

    static {
        // The names are stored encoded in two segments, each with its own key.
        String[] decoded = new String[9];
        int count = decodeSegment("", '\u0006', 62, decoded, 0);
        decodeSegment("", '\f', 2, decoded, count);
        resourceNames = decoded;
        instance = null;
    }

    /**
     * Decodes a run of length-prefixed chunks from the source into the target
     * array, starting at the given count.
     *
     * @return The number of entries in the target after decoding.
     */
    private static int decodeSegment(String source, char firstLength, int key, String[] target, int count) {
        int[] mask = { 26, 78, 90, 116, 100, 36, 82 };
        int length = source.length();
        char chunkLength = firstLength;
        int position = -1;
        while (true) {
            position++;
            if (length == 0) return count;
            char[] chars = source.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
            }
            target[count++] = new String(chars).intern();
            position += chunkLength;
            if (position >= length) {
                return count;
            }
            chunkLength = source.charAt(position);
        }
    }


    /**
     * Hidden constructor that loads the icons of this catalog.
     */
    protected IconCatalog() {
    	
        try {

        	iconE = loadIcon(resourceNames[1]);
        	iconF = loadIcon(resourceNames[6]);
        	iconG = loadIcon(resourceNames[8]);
        	iconH = loadIcon(resourceNames[0]);
        	iconA = loadIcon(resourceNames[2]);
        	iconB = loadIcon(resourceNames[3]);
        	iconC = loadIcon(resourceNames[7]);
        	iconD = loadIcon(resourceNames[5]);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the singleton instance of this class.
     * 
     * @return The singleton instance of this class.
     */
    public static IconCatalog getInstance() {

        try {

            if (instance == null) {
                instance = new IconCatalog();
            }

            return instance;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /*
     * Accessors & Mutators
     */

    public static ImageIcon sharedIconH() {
        return getInstance().getIconH();
    }

    public static ImageIcon sharedIconG() {
        return getInstance().getIconG();
    }

    public ImageIcon getIconH() {
        return iconH;
    }

    public ImageIcon getIconG() {
        return iconG;
    }

    public static ImageIcon sharedIconE() {
        return getInstance().getIconE();
    }

    public static ImageIcon sharedIconF() {
        return getInstance().getIconF();
    }

    public ImageIcon getIconE() {
        return iconE;
    }

    public ImageIcon getIconF() {
        return iconF;
    }

    public static ImageIcon sharedIconD() {
        return getInstance().getIconD();
    }

    public static ImageIcon sharedIconC() {
        return getInstance().getIconC();
    }

    public static ImageIcon sharedIconB() {
        return getInstance().getIconB();
    }

    public static ImageIcon sharedIconA() {
        return getInstance().getIconA();
    }

    public ImageIcon getIconD() {
        return iconD;
    }

    public ImageIcon getIconB() {
        return iconB;
    }

    public ImageIcon getIconC() {
        return iconC;
    }

    public ImageIcon getIconA() {
        return iconA;
    }

    /*
     * Utility Methods
     */

    public static URL findResource(String aResourceName) {
        try {
            
            String resourceBase = resourceNames[4];
            
            return IconCatalog.class.getResource(resourceBase + aResourceName);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return null;
    }
    
    public static JButton addButtonToLayout(
            LinearLayoutWidget aLayout,
            ToolIcon aToolIcon,
            String aTip,
            ActionListener aListener) {
        
        try {
            
            JButton button = createButton(aToolIcon, aTip, aListener);
            
            aLayout.addComponent(button, 0);
            
            return button;
            
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        
        return null;
    }
    
    public static JButton addButtonToLayout(
            LinearLayoutWidget aLayout,
            ToolIcon aToolIcon,
            ActionListener aListener) {
        
        try {
            
            JButton button = createButton(aToolIcon, aListener);
            
            aLayout.addComponent(button, 0);
            
            return button;
            
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        
        return null;
    }
    
    public static JButton addButtonToToolBar(
            JToolBar aToolBar,
            ToolIcon aToolIcon,
            String aTip,
            ActionListener aListener) {
        
        try {
            
            JButton button = createButton(aToolIcon, aTip, aListener);
            
            aToolBar.add(button);
            
            return button;
            
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        
        return null;
    }
    
    public static JButton addButtonToToolBar(
            JToolBar aToolBar,
            ToolIcon aToolIcon,
            ActionListener aListener) {
        
        try {
            
            JButton button = createButton(aToolIcon, aListener);
            
            aToolBar.add(button);
            
            return button;
            
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        
        return null;
    }

    public static ImageIcon createIcon(ToolIcon aToolIcon) {
        try {

            URL requestedURL = findResource(aToolIcon.Bitmap);

            ImageIcon iconBitmap = new ImageIcon(requestedURL);

            return iconBitmap;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return null;
    }

    public static Image createImage(ToolIcon aToolIcon) {
        try {

            URL requestedURL = findResource(aToolIcon.Bitmap);

            ImageIcon iconBitmap = new ImageIcon(requestedURL);

            return iconBitmap.getImage();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return null;
    }

    public static ImageIcon loadIcon(String aToolIconBitmap) {
        try {

            URL requestedURL = findResource(aToolIconBitmap);

            if (requestedURL == null) return new ImageIcon(new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB));
            ImageIcon iconBitmap = new ImageIcon(requestedURL);

            return iconBitmap;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return null;
    }
    
    public static JButton createButton(ToolIcon aToolIcon, ActionListener aListener) {
        try {
            
            return createButton(aToolIcon.Bitmap, aToolIcon.DefaultText, aToolIcon.ToolTip, aListener);
            
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        
        return null;
    }
    
    public static JButton createButton(ToolIcon aToolIcon, String aToolTip, ActionListener aListener) {
        try {
            
            return createButton(aToolIcon.Bitmap, aToolIcon.DefaultText, aToolTip, aListener);
            
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        
        return null;
    }

    public static JButton createButton(String aToolIconBitmap, String aDefaultText, String aToolTip, ActionListener aListener) {
        
        boolean iconOnly = StrokeStyles.getStrokeState() != 0;
        
        try {
            
            String iconDefaultText = (aDefaultText != null ? aDefaultText : "");
            
            URL requestedURL = findResource(aToolIconBitmap);
    
            JButton button = new JButton();
            
            if (requestedURL != null) {
            
                button.setIcon(
                        new ImageIcon(requestedURL, iconDefaultText)
                    );
            
            }
            
            // Without an icon, or when the state is cleared, the text is shown too.
            if (requestedURL == null || !iconOnly) {
            
                button.setText(iconDefaultText);
                
            }
            
            if (aListener != null) {
                button.addActionListener(aListener);
            }
            
            if (aToolTip != null) {
                button.setToolTipText(aToolTip);
            }
            
            return button;
    
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    
        return null;
    }

}
