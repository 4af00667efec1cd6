package com.BrasaLin.Ensemble.Worker.Selectors;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.FlowCounter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class TraceHeaderFilter extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener
{

    protected Ensemble ensemble = null;

    protected LinearLayoutWidget editorPanel;

    protected JCheckBox firstOption;
    protected JCheckBox secondOption;
    protected JCheckBox thirdOption;

    private static final String[] labels;

    public TraceHeaderFilter()
    {
        try
        {
            displayName = labels[8];
            category = labels[10];
            description = labels[2];

        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID()
    {
        return labels[4];
    }

    public void handleParameterWidgetChanged(Object sourceObject)
    {
        try
        {
            saveParameters(true);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void saveParameters(boolean bApplyChanges)
    {
        try
        {
            parameters.bool_put(labels[17], firstOption.isSelected());
            parameters.bool_put(labels[14], secondOption.isSelected());
            parameters.bool_put(labels[1], thirdOption.isSelected());

            if(bApplyChanges)
                broadcast(this, labels[7]);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void handleGenericObjectListener(Object sender, Object data)
    {

    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {

    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            saveParameters(true);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void getParametersFromWidget()
    {
        try
        {
            if(editorPanel == null)
                return;
            saveParameters(false);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception
    {
        try
        {
            if(editorPanel == null)
            {
                editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                firstOption = new JCheckBox(labels[0]);
                secondOption = new JCheckBox(labels[3]);
                thirdOption = new JCheckBox(labels[13]);
                firstOption.setSelected(parameters.bool_get(labels[17], false));
                secondOption.setSelected(parameters.bool_get(labels[14], false));
                thirdOption.setSelected(parameters.bool_get(labels[1], false));

                firstOption.addActionListener(this);
                secondOption.addActionListener(this);
                thirdOption.addActionListener(this);

                editorPanel.addComponent(firstOption, 0);
                editorPanel.addComponent(secondOption, 0);
                editorPanel.addComponent(thirdOption, 0);
                editorPanel.addStretch(10);

                Tools_FontChanger.changeSizeOfFont(editorPanel, -2, null, true);

            }
            return editorPanel;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    protected void work(Ensemble data) throws Exception
    {
        String abortReason = TraceRangeSelector.getAbortReason();
        try
        {
            ensemble = data;
            boolean bUseS0 = parameters.bool_get(labels[18], false);
            boolean bUseR = parameters.bool_get(labels[9], false);
            boolean bUsePress = parameters.bool_get(labels[15], false);

            FlowCounter flow = RefractionContext.getInstance().getFlowCounter();
            if(flow == null)
                return;

            int s0_xindex = ensemble.dictionary().getEntryIndex(labels[18], labels[11]);
            int s0_yindex = ensemble.dictionary().getEntryIndex(labels[18], labels[16]);
            int r_xindex = ensemble.dictionary().getEntryIndex(labels[9], labels[6]);
            int r_yindex = ensemble.dictionary().getEntryIndex(labels[9], labels[12]);
            boolean bDelete;
            double s0_x, s0_y, r_x, r_y, press_x, press_y;

            for(int i = ensemble.traceCount() - 1; i >= 0; i--)
            {
                bDelete = true;

                s0_x = ensemble.trace(i).header().getDouble(s0_xindex);
                s0_y = ensemble.trace(i).header().getDouble(s0_yindex);
                r_x = ensemble.trace(i).header().getDouble(r_xindex);
                r_y = ensemble.trace(i).header().getDouble(r_yindex);
                press_x = 0.5 * (s0_x + r_x);
                press_y = 0.5 * (s0_y + r_y);

                boolean bInFlow_s0 = flow.contains(s0_x, s0_y);
                boolean bInFlow_r = flow.contains(r_x, r_y);
                boolean bInFlow_press = flow.contains(press_x, press_y);

                // Stop once an abort has been requested
                if(abortReason != null)
                    break;

                // If any of the enabled filter conditions are rejected then mark the trace for delete
                try{
                    if(bUseS0)
                        bDelete = bDelete && bInFlow_s0;
                }
                catch(Exception e)
                {
                    throw e;
                }

                try{
                    if(bUseR)
                        bDelete = bDelete && bInFlow_r;
                }
                catch(Exception e)
                {
                    throw e;
                }

                try{
                    if(bUsePress)
                        bDelete = bDelete && bInFlow_press;
                }
                catch(Exception e)
                {
                    throw e;
                }
                try{
                    if(!bDelete)
                        ensemble.removeTrace(i);
                }
                catch(Exception e)
                {
                    throw e;
                }
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
        }

        if(RefractionContext.getState()!=null){
        }
    }

    public int outputCount()
    {
        return 1;
    }

    public boolean outputValid(int index) throws Exception
    {
        try
        {
            if(index != 0)
                return false;
            return ensemble != null;
        }
        catch(Exception ex)
        {
            throw ex;
        }
    }

    public String outputName(int index) throws Exception
    {
        try
        {
            if(0 == index)
                return labels[19];
        }
        catch(Exception ex)
        {
            throw ex;
        }

        return labels[5];
    }

    @Override
    public Ensemble output(int index) throws Exception
    {
        try
        {
            if(index == 0)
                return ensemble;
        }
        catch(Exception ex)
        {
            throw ex;
        }
        return null;
    }

    public void reloadEditorWidgetFromParams()
    {

    }

    static
    {
        // Decodes the string table used by this worker
        String[] decoded = new String[20];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char partLength = '\'';
        int pos = -1;
        outer:
        while(true)
        {
            int seed = 14;
            pos++;
            if(sourceLength==0) { labels = decoded; break outer; }
            String part = source.substring(pos, pos + partLength);
            int mode = -1;
            while(true)
            {
                int currentMode = mode;
                char[] chars = part.toCharArray();
                int index = 0;
                while(true)
                {
                    if(chars.length <= index)
                    {
                        String value = new String(chars).intern();
                        switch(currentMode)
                        {
                            case 0:
                                decoded[count++] = value;
                                if((pos += partLength) < sourceLength)
                                {
                                    partLength = source.charAt(pos);
                                    break;
                                }
                                labels = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if((pos += partLength) < sourceLength)
                                {
                                    partLength = source.charAt(pos);
                                    continue outer;
                                }
                                source = "";
                                sourceLength = "".length();
                                partLength = '\u0004';
                                pos = -1;
                                break;
                        }
                        seed = 19;
                        pos++;
                        part = source.substring(pos, pos + partLength);
                        mode = 0;
                        break;
                    }
                    char current = chars[index];
                    int key;
                    switch(index % 7)
                    {
                        case 0:
                            key = 99;
                            break;
                        case 1:
                            key = 127;
                            break;
                        case 2:
                            key = 52;
                            break;
                        case 3:
                            key = 120;
                            break;
                        case 4:
                            key = 127;
                            break;
                        case 5:
                            key = 58;
                            break;
                        default:
                            key = 48;
                            break;
                    }
                    chars[index] = (char) (current ^ (seed ^ key));
                    index++;
                }
            }
        }
    }
}
