package com.BrasaLin.Windows.Refraction.DelayTime;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayModeKind;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeContext;
import com.BrasaLin.Windows.Shared.RadioButtonWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DelayTimeOptionsDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    protected RefractionContext project;

    //  Objects that contain the delay time calculator.

    protected DelayTimeContext context;
    protected DelayTimeCalculator settings;

    //  Velocity.

    protected JTextField velocityField = new JTextField(labels[17]);

    //  Window length.

    protected JTextField windowField = new JTextField(labels[3]);

    //  Limit option.

    protected JCheckBox limitCheckBox = new JCheckBox(labels[14]);

    //  Limit value.

    protected JTextField limitField = new JTextField(labels[16]);

    //  Enable option.

    protected JCheckBox enableCheckBox = new JCheckBox(labels[7]);

    //  Uphole group.

    protected RadioButtonWidget upholeGroup;

    //  Second option group.

    protected RadioButtonWidget secondGroup;

    protected JButton applyButton = new JButton(labels[13]);
    protected JButton cancelButton = new JButton(labels[19]);

    //  Returns true if the option is enabled.

    public boolean isOptionEnabled()
    {
        return enableCheckBox.isSelected();
    }

    //  Returns the limit value.

    public double getLimit()
    {
        return Tools_Widget.extractDouble(limitField, 2.0, 1.0, 100.0);
    }

    //  Returns the Velocity value.

    public double getVelocity()
    {
        return Tools_Widget.extractDouble(velocityField, 1000.0, 1.0, 20000.0);
    }

    //  Returns the window length.

    public double getWindowLength()
    {
        return Tools_Widget.extractDouble(windowField, 30.0, 1.0, 100.0);
    }

    //  Returns the selected uphole method.

    public DelayModeKind.DelayModeOption getUpholeMethod()
    {
        DelayModeKind.DelayModeOption result;
        if (upholeGroup.getSelectedIndex() == 1)
            result = DelayModeKind.DelayModeOption.JustUseUpholeTime;
        else if (upholeGroup.getSelectedIndex() == 2)
            result = DelayModeKind.DelayModeOption.None;
        else
            result = DelayModeKind.DelayModeOption.SoftwareDeterminesBest;
        return result;
    }

    //  Return true if the option at index 1 of the second group is selected.

    public boolean isSecondGroupFirstOption()
    {
        try
        {
            return secondGroup.getSelectedIndex() == 1;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        return false;
    }

    //  Accepted from dialog.

    public boolean accepted = false;

    public DelayTimeOptionsDialog()
    {
        try
        {
            //  Get the data objects that analyzes the data.

            project = RefractionContext.getInstance();
            context = project.getDelayTimeContext();
            settings = context.getCalculator();
            
            //  Arrange widgets.
            
            getContentPane().setLayout(new BorderLayout());
            
            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            JLabel label = new JLabel(labels[6]);
            layout.addComponent(label, 0);
            label.setForeground(Color.red);
            layout.addComponent(new JLabel(labels[1]), 0);

            GridLayoutWidget grid = layout.createGridLayoutWidget(0, labels[4], 0);
            int rowCounter = 0;
            grid.addSimple(rowCounter++, new JLabel(labels[12]), velocityField);
            grid.addSimple(rowCounter++, new JLabel(labels[2]), windowField);
            grid.addSimple(rowCounter++, new JLabel(""), enableCheckBox);
            grid.addSimple(rowCounter++, new JLabel(labels[10]), limitField);
            
            enableCheckBox.setSelected(true);
            
            upholeGroup = new RadioButtonWidget(LinearLayoutWidget.Direction.Vertical,
                labels[0],
                DelayModeKind.DelayModeOption.values()[0].Description,
                DelayModeKind.DelayModeOption.values()[1].Description,
                DelayModeKind.DelayModeOption.values()[2].Description);
            layout.addComponent(upholeGroup, 0);

            secondGroup = new RadioButtonWidget(LinearLayoutWidget.Direction.Vertical,
                labels[9],
                labels[15],
                labels[11]);
            layout.addComponent(secondGroup, 0);

            LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttons.addComponent(applyButton, 0);
            buttons.addComponent(cancelButton, 0);
            buttons.addStretch(10);

            applyButton.addActionListener(this);
            cancelButton.addActionListener(this);

            getContentPane().add(layout, labels[18]);
            getContentPane().add(buttons, labels[5]);
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            pack();
            setTitle(labels[8]);
            setLocationRelativeTo(null);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    //  Show the dialog

    public void showDialog()
    {
        try
        {
            accepted = false;

            //  Display the current values.

            DelayModeKind.DelayModeOption modeOption = project.getDelayMode();
            int optionIndex = DelayModeKind.toIndex(modeOption);
            upholeGroup.select(optionIndex);

            setVisible(true);
            requestFocus();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    //  This implements the interface in GenericObjectListener.Listener.

    public void handleGenericObjectListener(Object sender, Object data)
    {
    }
    
    //  This implements the abstract method in ActionListener.

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            //  Process the Apply button.

            if (e.getSource() == applyButton)
            {
                //  Save the current settings.

                int uphole = upholeGroup.getSelectedIndex();
                DelayModeKind.DelayModeOption option = DelayModeKind.fromIndex(uphole);
                
                project.setDelayMode(option);
                accepted = true;
                dispose();
            }

            //  Process the Cancel button.

            if (e.getSource() == cancelButton)
            {
                dispose();
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    //  This contains the labels used in the dialog.

    private static final String[] labels;

    static
    {
        String[] table = new String[20];
        int counter = 0;
        String encoded = "";
        int length = "".length();
        char key = '\u0018';
        int i = -1;
        decode:
        while (true)
        {
            int mask = 61;
            i++;
            if (length == 0) { labels = table; break decode; }
            String decoded = encoded.substring(i, i + key);
            int phase = -1;
            while (true)
            {
                char [] pidgin = decoded.toCharArray();
                int index = 0;
                while (true)
                {
                    if (pidgin.length <= index)
                    {
                        String result = new String(pidgin).intern();
                        switch (phase)
                        {
                            case 0:
                            {
                                table[counter++] = result;
                                if ((i += key) < length)
                                {
                                    key = encoded.charAt(i);
                                    break;
                                }
                                labels = table;
                                break decode;
                            }
                            default:
                            {
                                table[counter++] = result;
                                if ((i += key) < length)
                                {
                                    key = encoded.charAt(i);
                                    continue decode;
                                }
                                encoded = "";
                                length = "".length();
                                key = '\u0006';
                                i = -1;
                                break;
                            }
                        }
                        mask = 112;
                        i++;
                        decoded = encoded.substring(i, i + key);
                        phase = 0;
                        break;
                    }
                    int salt;
                    switch (index % 7)
                    {
                        case 0:
                            salt = 87;
                            break;
                        case 1:
                            salt = 23;
                            break;
                        case 2:
                            salt = 123;
                            break;
                        case 3:
                            salt = 33;
                            break;
                        case 4:
                            salt = 84;
                            break;
                        case 5:
                            salt = 27;
                            break;
                        default:
                            salt = 25;
                            break;
                    }
                    pidgin[index] = (char) (pidgin[index] ^ (mask ^ salt));
                    index++;
                }
            }
        }
    }
}
