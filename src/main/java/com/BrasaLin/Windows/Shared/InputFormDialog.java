package com.BrasaLin.Windows.Shared;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * A form dialog asking for the specified number of text fields
 * with the given text labels.
 */
public class InputFormDialog extends JDialog implements ActionListener
{
    protected LinearLayoutWidget buttonBar;
    protected GridLayoutWidget fieldGrid;
    protected int fieldCount;
    protected JButton okButton, cancelButton;
    protected ArrayList<JLabel> labelList;
    protected ArrayList<JTextField> fieldList;
    public boolean confirmed;
    
    /**
     * Constructor
     * @param parentFrame
     * @param title
     * @param fieldLabels 
     */
    public InputFormDialog(Frame parentFrame, String title, String... fieldLabels)
    {
        super(parentFrame, title, true);

        buttonBar=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
        fieldGrid=new GridLayoutWidget(3, null);

        fieldCount=0;
        okButton=new JButton(labels[0]);
        cancelButton=new JButton(labels[1]);

        labelList=new ArrayList<JLabel>();
        fieldList=new ArrayList<JTextField>();

        confirmed=false;
        
        try
        {
            getContentPane().setLayout(new BorderLayout());
            
            fieldCount=0;
            for (String fieldLabel: fieldLabels)
            {
                JLabel label=new JLabel(fieldLabel);
                labelList.add(label);
                JTextField field=new JTextField("");
                fieldList.add(field);
                fieldGrid.addSimple(fieldCount++, label, field);
            }
            
            getContentPane().add(fieldGrid, labels[3]);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            buttonBar.addComponent(okButton, 0);
            buttonBar.addComponent(cancelButton, 0);
            buttonBar.addStretch(10);
            getContentPane().add(buttonBar, labels[2]);

            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            pack();
            setSize(getSize().width+250, getSize().height);
            setLocationRelativeTo(null);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
    
    /**
     * Return the number of text fields 
     * @return 
     */
    public int getFieldCount() { return fieldCount; }
    
    /**
     * Return the grid controlling and positioning the text fields 
     * @return 
     */
    public GridLayoutWidget getFieldGrid() { return fieldGrid; }
    
    /**
     * Sets the text of the confirm button, then shows the dialog and waits for the user
     * @param text
     */
    public void showWithButtonText(String text)
    {
        try
        {
            okButton.setText(text);
            confirmed=false;
            setVisible(true);
            requestFocus();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
    
    /**
     * Shows the dialog and waits for the user to confirm or cancel
     */
    public void display()
    {
        try
        {
            confirmed=false;
            setVisible(true);
            requestFocus();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
    
    /**
     * Sets the text in the specified text fields
     * @param fieldIndex
     * @param text
     * @throws Exception 
     */
    public void setFieldText(int fieldIndex, String text) throws Exception
    {
        try
        {
            fieldList.get(fieldIndex).setText(text);
        }
        catch (Exception e) { ExceptionMonitor.add(e); throw e; }
    }
    
    /**
     * Returns the text in the specified text fields
     * @param fieldIndex
     * @return
     * @throws Exception 
     */
    public String getFieldText(int fieldIndex) throws Exception
    {
        try
        {
            return fieldList.get(fieldIndex).getText();
        }
        catch (Exception e) { ExceptionMonitor.add(e); throw e; }
    }
    
    /**
     * Returns the double value in the specified text field
     * @param fieldIndex
     * @param defaultValue
     * @param minValue
     * @param maxValue
     * @return
     * @throws Exception 
     */
    public double getFieldDouble(int fieldIndex, double defaultValue, double minValue, double maxValue) throws Exception
    {
        try
        {
            return Tools_Widget.extractDouble(fieldList.get(fieldIndex), defaultValue, minValue, maxValue);
        }
        catch (Exception e) { ExceptionMonitor.add(e); throw e; }
    }
    
    /**
     * Returns the integer value in the specified text field
     * @param fieldIndex
     * @param defaultValue
     * @param minValue
     * @param maxValue
     * @return
     * @throws Exception 
     */
    public int getFieldInteger(int fieldIndex, int defaultValue, int minValue, int maxValue) throws Exception
    {
        try
        {
            return Tools_Widget.extractInteger(fieldList.get(fieldIndex), defaultValue, minValue, maxValue);
        }
        catch (Exception e) { ExceptionMonitor.add(e); throw e; }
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
            if (e.getSource()==okButton)
            {
                confirmed=true;
                dispose();
            }
            else if (e.getSource()==cancelButton)
            {
                dispose();
            }
        }
        catch (Exception exc) { ExceptionMonitor.add(exc); }
    }

    private static final String[] labels;
    static
    {
        // Decodes the label texts from two encoded blocks of length-prefixed parts
        final String[] text=new String[4];
        int count=0;
        String encoded="";
        int partLength='\u0010';
        int key=40;
        boolean secondBlock=false;
        int position=0;
        for (;;)
        {
            if (encoded.length() == 0) break;
            final char[] part=encoded.substring(position, position+partLength).toCharArray();
            for (int index=0;index<part.length;index++)
            {
                final int mask;
                switch (index % 7) { case 0: mask=29; break; case 1: mask=93; break; case 2: mask=72; break; case 3: mask=72; break; case 4: mask=21; break; case 5: mask=38; break; default: mask=120; break; }
                part[index]=(char)(part[index]^(key^mask));
            }
            text[count++]=new String(part).intern();
            position+=partLength;
            if (position<encoded.length())
            {
                partLength=encoded.charAt(position);
                position++;
            }
            else if (!secondBlock)
            {
                encoded="";
                partLength='\u0005';
                key=57;
                position=0;
                secondBlock=true;
            }
            else break;
        }
        labels=text;
    }
}
