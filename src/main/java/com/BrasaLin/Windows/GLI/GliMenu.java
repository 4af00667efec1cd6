/*
 * Adds one menu with a single item to a given menu bar and, when that item is chosen, asks the
 * application's shared component manager to show the GliPanel component. The menu title and
 * component labels come from a static strings table that the static initializer builds before any
 * instance field is set up. A static RefractionContext array is also held, readable and writable
 * through static accessors.
 */
package com.BrasaLin.Windows.GLI;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Windows.Shared.IComponentManager;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.GLI.GliPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class GliMenu implements ActionListener
    {
    public GliMenu( JMenuBar menuBar )
        {
        try
            {
            // Field initializers run before this body, so menu already exists with its title from
            // the static table; any exception here is reported to ExceptionMonitor instead of
            // being thrown.
            menuBar.add( menu );
            if (enabled == false) menu.setEnabled( false );
            menuItem = addItem( menu, strings[0] );
            }
            
        catch (Exception e) { ExceptionMonitor.add( e ); }
        }

    /**
     * Registers this object as listener so actionPerformed receives clicks; on failure the
     * exception is logged and null is returned.
     */
    protected JMenuItem addItem( JMenu menu, String title )
        {
        JMenuItem menuItem;
        
        try
            {
            menuItem = new JMenuItem( title );
            menu.add( menuItem );
            menuItem.addActionListener( this );
            return menuItem;
            }
            
        catch (Exception e) { ExceptionMonitor.add( e ); }
        return null;
        }
        
    @Override
    public void actionPerformed( ActionEvent event )
        {
            try
            {
            IComponentManager componentManager;
            SharedApplicationData data;
            
            data = SharedApplicationData.singleton();
            componentManager = data.getComponentManager();
            
            // Events from any other source are ignored, so only the item made in the constructor
            // shows the panel.
            if (event.getSource() != menuItem) return;
            
            componentManager.showComponent
                ( 
                GliPanel.class.getName(), 
                strings[1], 
                strings[1],
                true 
                );
            }
            
        catch (Exception e) { ExceptionMonitor.add( e ); }
        }
        
    /**
     * The array is shared by every instance; the setter stores the reference as given.
     */
    public static void setComponents( RefractionContext [] newComponents ) { components = newComponents; }
    public static RefractionContext [] getComponents() { return components; }
    
    protected JMenu menu = new JMenu( strings[2] );
    protected JMenuItem menuItem;
    protected boolean enabled = true;
    
    private static RefractionContext components[];
    
    private static final String strings[];

    static
        {
        String[] decoded = new String[ 3 ];
        String source;
        int count, sourceLength, offset, mask, i;
        char chunkLength;
        
        count = 0;
        source = "";
        sourceLength = "".length();
        setComponents( null );
        chunkLength = '\u0014';
        offset = -1;
        
        /*
        Decode the length-prefixed chunks of the source.
        */
        
        while (true)
            {
            offset++;
            // A source of zero length ends decoding before any chunk is read.
            if (sourceLength == 0) break;
            char [] chars = source.substring( offset, offset + chunkLength ).toCharArray();
            
            for (i = 0; i < chars.length; i++)
                {
                // Each character is XORed with 105 combined with a mask picked by its position
                // modulo 7, so the pattern repeats every seven characters.
                switch (i % 7)
                {
                case 0: mask = 44; break;
                case 1: mask = 19; break;
                case 2: mask = 93; break;
                case 3: mask = 32; break;
                case 4: mask = 82; break;
                case 5: mask = 70; break;
                default: mask = 22; break;
                }
                chars[i] = (char) (chars[i] ^ (105 ^ mask));
                }
                
            decoded[ count++ ] = new String( chars ).intern();
            offset += chunkLength;
            
            // The character right after a chunk gives the next chunk's length; reaching the
            // source's end stops the loop.
            if (offset < sourceLength) { chunkLength = source.charAt( offset ); continue; }
            break;
            }

        strings = decoded;
        }
    
    }
