package com.BrasaLin.Windows.Shared;

import com.PecosCore.Ensemble.Worker.EnsembleWorker_Sequence;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
 *
 * Dialog window for entering the refraction sequence settings
 * 
 */
public class SequenceSettingsDialog extends JDialog implements ActionListener
{
    protected SequenceWidget sequenceWidget;
    protected JCheckBox minCheckBox;
    protected JTextField minField, maxField;
    protected JCheckBox angleCheckBox;
    protected JTextField startAngleField, endAngleField;
    protected JCheckBox modeCheckBox;
    protected JButton okButton;
    protected Timer refreshTimer;
    
    public SequenceSettingsDialog()
    {
        minCheckBox=new JCheckBox(labels[14]);
        minField=new JTextField("");
        maxField=new JTextField(labels[3]);
        angleCheckBox=new JCheckBox(labels[12]);
        startAngleField=new JTextField(labels[7]);
        endAngleField=new JTextField(labels[15]);
        modeCheckBox=new JCheckBox(labels[11]);
        refreshTimer=new Timer(1000, this);
        
        try
        {
            RefractionContext refractionContext=RefractionContext.getInstance();
            LinearLayoutWidget topPanel=LinearLayoutWidget.vert(5, null);
            getContentPane().setLayout(new BorderLayout());
            
            EnsembleWorker_Sequence worker=RefractionContext.getInstance().getSequenceWorker();
            worker.removeAllListeners();
            sequenceWidget=new SequenceWidget(worker);
            worker.setSelectedIndex(0);

            modeCheckBox.setSelected(refractionContext.isModeEnabled());
            topPanel.addComponent(modeCheckBox, 0);
            
            GridLayoutWidget grid=topPanel.createGridLayoutWidget(0, labels[8], 0);
            grid.addSimple(0, new JLabel(""), minCheckBox);
            grid.addSimple(1, new JLabel(labels[10]), minField);
            grid.addSimple(2, new JLabel(labels[2]), maxField);
            minCheckBox.setSelected(refractionContext.isRangeEnabled());
            minField.setText(Double.toString(refractionContext.getRangeMin()));
            maxField.setText(Double.toString(refractionContext.getRangeMax()));
            
            grid=topPanel.createGridLayoutWidget(0, labels[13], 0);
            grid.addSimple(0, new JLabel(""), angleCheckBox);
            grid.addSimple(1, new JLabel(labels[6]), startAngleField);
            grid.addSimple(2, new JLabel(labels[4]), endAngleField);
            angleCheckBox.setSelected(refractionContext.isAngleEnabled());
            startAngleField.setText(Double.toString(180.0*refractionContext.getStartAngle()/Math.PI));
            endAngleField.setText(Double.toString(180.0*refractionContext.getEndAngle()/Math.PI));

            topPanel.addComponent(sequenceWidget, 10);
            sequenceWidget.setBorder(BorderFactory.createLineBorder(Color.black));
            
            getContentPane().add(topPanel, labels[1]);
            
            LinearLayoutWidget buttonBar=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonBar.addStretch(10);
            okButton=buttonBar.createButton(labels[5], this, 0);
            buttonBar.addStretch(10);
            getContentPane().add(buttonBar, labels[0]);

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            pack();
            setSize(getSize().width+190, getSize().height+500);
            setTitle(labels[9]);
            setLocationRelativeTo(null);
            refreshTimer.start();
            setVisible(true);
            requestFocus();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            RefractionContext refractionContext=RefractionContext.getInstance();

            if (e.getSource()==okButton)
            {
                refractionContext.setModeEnabled(modeCheckBox.isSelected());
                refractionContext.updateMode();
                refractionContext.setRangeEnabled(minCheckBox.isSelected());
                double min=Tools_Widget.extractDouble(minField, 0.0, 0.0, 30000.0), max=Tools_Widget.extractDouble(maxField, min+100, min+100, 30000.0);
                refractionContext.setRangeMin(min);
                refractionContext.setRangeMax(max);
                double startAngle=Math.PI*Tools_Widget.extractDouble(startAngleField, 0.0, -360.0, 360.0)/180.0, endAngle=Math.PI *Tools_Widget.extractDouble(endAngleField, 45.0, 2.0, 90.0)/180.0;
                refractionContext.setAngleEnabled(angleCheckBox.isSelected());
                refractionContext.setStartAngle(startAngle);
                refractionContext.setEndAngle(endAngle);
                dispose();
            }
            
            else if (e.getSource()==refreshTimer)
            {
            }
        }
        catch (Exception exc) { ExceptionMonitor.add(exc); }
    }
    
    private static final String labels[];
    static
    {
        // Decodes the label texts from two encoded blocks of length-prefixed parts
        final String[] text=new String[16];
        int count=0;
        String encoded="";
        int partLength='\u0005';
        int key=95;
        boolean secondBlock=false;
        int position=0;
        for (;;)
        {
            if (encoded.length() == 0) break;
            final char[] part=encoded.substring(position, position+partLength).toCharArray();
            for (int index=0;index<part.length;index++)
            {
                final int mask;
                switch (index % 7) { case 0: mask=80; break; case 1: mask=47; break; case 2: mask=67; break; case 3: mask=127; break; case 4: mask=95; break; case 5: mask=101; break; default: mask=88; break; }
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
                partLength='\u0013';
                key=5;
                position=0;
                secondBlock=true;
            }
            else break;
        }
        labels=text;
    }
}
