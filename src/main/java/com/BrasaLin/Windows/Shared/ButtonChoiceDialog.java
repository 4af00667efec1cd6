/*
 * Modal dialog that shows one button per given label in a linear bar and records which one was
 * pressed. The constructor builds the buttons and registers the dialog as their listener;
 * display() then blocks inside setVisible until actionPerformed disposes the dialog. Callers read
 * selectedIndex after display() returns. Exceptions are reported to ExceptionMonitor, not thrown.
 */
package com.BrasaLin.Windows.Shared;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * A dialog which displays the specified number of buttons and close automatically
 * when one of them is pressed
 * 
 */
public class ButtonChoiceDialog extends JDialog implements ActionListener
{
    protected LinearLayoutWidget buttonBar;
    /**
     * Holds the buttons in label order, so a button's list position is the index reported in
     * selectedIndex.
     */
    protected ArrayList<JButton> buttons;
    public int selectedIndex;

    /**
     * Constructor
     * @param direction
     * @param parentFrame
     * @param title
     * @param buttonLabels 
     */
    public ButtonChoiceDialog(LinearLayoutWidget.Direction direction, Frame parentFrame, String title, String... buttonLabels)
    {
        // The true flag makes the dialog modal, which is what lets display() wait for a choice.
        super(parentFrame, title, true);

        buttons=new ArrayList<JButton>();
        // Starts at 0, so closing the window without pressing a button gives the same result as
        // choosing the first button.
        selectedIndex=0;
        
        try
        {
            getContentPane().setLayout(new BorderLayout());
            buttonBar=new LinearLayoutWidget(direction, 3, null);
            for (String label: buttonLabels)
            {
                JButton button=new JButton(label);
                button.addActionListener(this);
                buttons.add(button);
                buttonBar.addComponent(button, 0);
            }
            
            getContentPane().add(buttonBar, buttonPanelConstraint);

            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            // Packing first gives the dialog its final size, so the null-relative placement
            // centres it correctly.
            pack();
            setLocationRelativeTo(null);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
    
    /**
     * Shows the dialog and waits for the user to press a button
     */
    public void display()
    {
        try
        {
            selectedIndex=0;
            setVisible(true);
            // Runs only after the modal setVisible returns, which is after the dialog has been
            // closed.
            requestFocus();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Respond to action events 
     * @param e 
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            for (int index=0;index<buttons.size();index++)
            {
                JButton button=buttons.get(index);
                // Compares by identity, so buttons with duplicate labels still map to their own
                // index.
                if (e.getSource()==button)
                {
                    selectedIndex=index;
                    dispose();
                    return;
                }
            }
        }
        catch (Exception exc) { ExceptionMonitor.add(exc); }
    }

    private static final String buttonPanelConstraint;
    static
    {
        final char[] convert="".toCharArray();
        for (int index=0;index<convert.length;index++)
        {
            final int k;
            switch (index % 7) { case 0: k=97; break; case 1: k=39; break; case 2: k=18; break; case 3: k=26; break; case 4: k=7; break; case 5: k=77; break; default: k=112; break; }
            convert[index]=(char)(convert[index]^(33^k));
        }
        buttonPanelConstraint=new String(convert).intern();
    }
}
