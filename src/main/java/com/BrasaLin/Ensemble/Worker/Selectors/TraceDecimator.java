/*
 * Thins an ensemble by keeping every Nth trace, with N read from the worker's parameters and
 * edited through one text field. The editor panel is built lazily by editorWidget. Pressing Enter
 * in the field, an item change or a parameter-widget change each calls saveParameter(true), which
 * stores the field's integer and broadcasts a notice. getParametersFromWidget saves without
 * broadcasting, and only once the panel exists. work keeps the given ensemble in a field and
 * removes traces from it in place, and that same object is the single output at index 0.
 */
package com.BrasaLin.Ensemble.Worker.Selectors;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class TraceDecimator extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener
{
    /**
     * Holds the ensemble last passed to work; it is edited in place and returned as output 0, so
     * outputValid is false until work has run once.
     */
    protected Ensemble ensemble = null;
    
    /**
     * Created once by editorWidget; while it is null, getParametersFromWidget skips saving because
     * intervalField has not been built yet.
     */
    protected LinearLayoutWidget editorPanel;
    protected JTextField intervalField;
    
    /**
     * Filled by the static initializer before any constructor runs; the fixed indices supply both
     * display text and parameter keys.
     */
    private static final String[] labels;
    
    /**
     * Failures here are passed to ExceptionMonitor rather than thrown, so construction itself does
     * not fail on them.
     */
    public TraceDecimator()
    {
        try
        {
            displayName = labels[7];
            category = labels[8];
            description = labels[5];
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID()
    {
        return labels[1];
    }

    public void handleParameterWidgetChanged(Object sourceObject)
    {
        try
        {
            saveParameter(true);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * The flag separates user edits, which broadcast, from getParametersFromWidget, which only
     * stores the value; if reading the field throws, the put is skipped and the exception is
     * logged.
     */
    protected void saveParameter(boolean bReprocess)
    {
        try
        {
            parameters.int_put(labels[4], Tools_Widget.extractInteger(intervalField, 1, 1, 100));
            
            if(bReprocess)
                broadcast(this, labels[6]);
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
        try
        {
            saveParameter(true);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            saveParameter(true);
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

            saveParameter(false);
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
            // Built only on the first call; later calls return the same panel, so the field keeps
            // its listener and text.
            if(editorPanel == null)
            {
                editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                // The initial text is read as a string under labels[0], with labels[9] as the
                // default; work reads the interval under that same key.
                String value = parameters.string_get(labels[0], labels[9]);
                intervalField = new JTextField(value);
                intervalField.addActionListener(this);

                GridLayoutWidget grid = editorPanel.createGridLayoutWidget(3, 0);
                grid.addSimple(0, new JLabel(labels[0]), intervalField);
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
        // The abort reason is read once before the loop, so an abort requested while the loop runs
        // is not seen by this call.
        String abortReason=TraceRangeSelector.getAbortReason();
        try
        {
            ensemble = data;
            // Defaults to 10 when no value is stored; an interval of 0 would make the modulo below
            // throw, which the catch records as a failed run.
            int interval = parameters.int_get(labels[0], 10);
            // Keeps only the traces whose index is a multiple of the interval
            int i = ensemble.traceCount() - 1;
            // Walks from the last index down, so removing trace i does not shift any index still
            // to be visited. With 7 traces and interval 3, indices 6, 3 and 0 stay, and 5, 4, 2
            // and 1 are removed.
            do
            {
                // This return ends the method, including at once for an empty ensemble, where i
                // starts at -1.
                if(i < 0 || abortReason != null)
                    return;
                boolean bKillTrace = i % interval != 0;
                if(bKillTrace)
                    ensemble.removeTrace(i);
                i--;
            }
            while(abortReason == null);
            RefractionContext.setState(new int[2]);
        }
        catch(Exception e)
        {
            // Failures are recorded on the worker instead of being thrown, so the caller learns of
            // them through workSucceeded and errorMessage.
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
        }
    }

    public int outputCount()
    {
        return 1;
    }

    /**
     * Only index 0 can be valid, and only after work has stored an ensemble.
     */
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

    /**
     * Index 0 has its own name; every other index falls through to one shared fallback name.
     */
    public String outputName(int index) throws Exception
    {
        try
        {
            if(0 == index)
                return labels[2];
        } 
        catch(Exception ex)
        {
            throw ex;
        }
        return labels[3];
    }

    /**
     * Returns the worked ensemble itself, not a copy, so callers share the in-place removals.
     */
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

    /**
     * Each part of the source is preceded by a character giving its length; the part's characters
     * are transformed one by one and stored in order into decoded.
     */
    static
    {
        // Decodes the string table used by this worker
        String[] decoded = new String[10];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char partLength = '\n';
        int pos = -1;
        outer:
        while(true)
        {
            int seed = 13;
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
                                partLength = '\u001a';
                                pos = -1;
                                break;
                        }
                        seed = 104;
                        pos++;
                        part = source.substring(pos, pos + partLength);
                        mode = 0;
                        break;
                    }
                    char current = chars[index];
                    int key;
                    // The key depends on the character's position modulo 7, so the same seven keys
                    // repeat along each part.
                    switch(index % 7)
                    {
                        case 0:
                            key = 3;
                            break;
                        case 1:
                            key = 7;
                            break;
                        case 2:
                            key = 86;
                            break;
                        case 3:
                            key = 81;
                            break;
                        case 4:
                            key = 15;
                            break;
                        case 5:
                            key = 2;
                            break;
                        default:
                            key = 1;
                            break;
                    }
                    // Each character is XORed with seed ^ key; XOR with the same value again gives
                    // the original character back.
                    chars[index] = (char) (current ^ (seed ^ key));
                    index++;
                }
            }
        }
    }
}
