package com.BrasaLin.Ensemble.Worker.Picker;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Parameter.SliderWidget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import com.BrasaLin.Ensemble.EnsemblePickHelper;
import com.BrasaLin.Refraction.PickConfig;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class RefractionPickerWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener {
    protected Ensemble ensemble = null;
    protected float[] values = null;

    protected LinearLayoutWidget editorLayout;
    protected SliderWidget thresholdSlider;
    protected JComboBox<String> eventTypeCombo;
    protected JButton runButton;

    protected String tag;

    private static final String[] STRINGS;

    // Decodes the string table used by this worker.
    static {
        String[] decoded = new String[22];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0018';
        int position = -1;
        decode: while (true) {
            int key = 20;
            position++;
            if (packedLength == 0) { STRINGS = decoded; break decode; }
            String chunk = packed.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                while (true) {
                    if (chars.length <= index) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    break;
                                }
                                STRINGS = decoded;
                                break decode;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    continue decode;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\u0007';
                                position = -1;
                                break;
                        }
                        key = 102;
                        position++;
                        chunk = packed.substring(position, position + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 49;
                            break;
                        case 1:
                            mask = 24;
                            break;
                        case 2:
                            mask = 68;
                            break;
                        case 3:
                            mask = 43;
                            break;
                        case 4:
                            mask = 54;
                            break;
                        case 5:
                            mask = 126;
                            break;
                        default:
                            mask = 107;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    public RefractionPickerWorker() {
        this.tag = STRINGS[19];
        try {
            enabled = true;
            displayName = STRINGS[1];
            category = STRINGS[10];
            description = STRINGS[16];
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() { return STRINGS[3]; }

    public void handleParameterWidgetChanged(Object value) {
        try {
            this.saveParameters(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void getParametersFromWidget()
    {
        try {
            if (this.editorLayout == null)
                return;

            this.saveParameters(false);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget() {
		return true;
	}

    @Override
	public JComponent editorWidget() throws Exception
    {
        try {
            if (this.editorLayout == null) {
                RefractionContext context = RefractionContext.getInstance();
                boolean isInitialized = context.isProjectOpen();

                this.editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                JLabel label = new JLabel(STRINGS[18]);
                label.setBorder(BorderFactory.createRaisedBevelBorder());
                this.editorLayout.addComponent(label, 0);

                String eventTypeString = parameters.string_get(STRINGS[17], PickConfig.Peak.name());
                double threshold = parameters.double_get(STRINGS[5], 0.0);
                this.thresholdSlider = new SliderWidget(this, null, STRINGS[0], 0, threshold, -200.0, 200.0);
                this.thresholdSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(this.thresholdSlider, -1, null, true);
                this.editorLayout.addComponent(this.thresholdSlider, 0);

                this.eventTypeCombo = new JComboBox<String>();
                this.eventTypeCombo.addItem(PickConfig.Peak.name());
                this.eventTypeCombo.addItem(PickConfig.Trough.name());
                this.eventTypeCombo.addItem(PickConfig.NoEvent.name());

                if( eventTypeString.equalsIgnoreCase(PickConfig.Peak.name()) )
                    this.eventTypeCombo.setSelectedIndex(0);
                else if( eventTypeString.equalsIgnoreCase(PickConfig.Trough.name()) )
                    this.eventTypeCombo.setSelectedIndex(1);
                else
                    this.eventTypeCombo.setSelectedIndex(2);

                this.eventTypeCombo.addItemListener(this);

                GridLayoutWidget grid = this.editorLayout.createGridLayoutWidget(3, 0);
                grid.addSimple(0, new JLabel(STRINGS[17]), this.eventTypeCombo);
                this.editorLayout.createGapLabel(20);

                String label2 = "";
                if( isInitialized )
                    label2 = STRINGS[15];
                else
                    label2 = STRINGS[2];

                this.runButton = this.editorLayout.createButton(label2, this, 0);
                this.editorLayout.addStretch(10);
                Tools_FontChanger.changeSizeOfFont(this.editorLayout, -2, null, true);
            }

            return this.editorLayout;
        } catch( Exception e ) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public void reloadEditorWidgetFromParams() { }

    public void reset() { }

    // Save parameters
    protected void saveParameters(boolean broadcastChange) {
        try {
            parameters.double_put(STRINGS[7], this.thresholdSlider.getDoubleValue());
            parameters.string_put(STRINGS[12], (String) this.eventTypeCombo.getSelectedItem());

            if (broadcastChange)
                super.broadcast(this, STRINGS[21]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

	@Override
	public String getColumnName()
	{
		try
		{
			String value = parameters.string_get(STRINGS[9], "");
			return STRINGS[11] + value;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return "";
		}
		
	}

    @Override
	public void itemStateChanged(ItemEvent e) {
        try {
            this.saveParameters(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }		
    }
    
    @Override
	public void actionPerformed(ActionEvent event) {
        try {
            if( this.runButton == event.getSource() )
                super.broadcast(this, STRINGS[13]);
            else
                this.saveParameters(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

	protected void work(Ensemble inputEnsemble) throws Exception
	{
		try {
        // Get Refraction context
        RefractionContext context = RefractionContext.getInstance();
        context.isProjectOpen();

		this.ensemble = inputEnsemble;
        double threshold = parameters.double_get(STRINGS[5], 0.0);
        String eventType = parameters.string_get(STRINGS[17], PickConfig.Peak.name());

		if (!this.ensemble.dictionary().containsEntry(STRINGS[14], STRINGS[8])) {
            workSucceeded = false;
            errorMessage = STRINGS[6];
            return;
        }

        PickConfig pickConfig = PickConfig.Peak;
        if( eventType.equalsIgnoreCase(PickConfig.Trough.name()) )
            pickConfig = PickConfig.Trough;
        else if( eventType.equalsIgnoreCase(PickConfig.NoEvent.name()) )
            pickConfig = PickConfig.NoEvent;
 
        // Pick values
        EnsemblePickHelper.pick(inputEnsemble, pickConfig, (float)threshold);
		}
		catch(Exception e)
		{
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
		}
	}
	
	public int outputCount() { return 1; }
	public boolean outputValid(int outputIndex) throws Exception
	{
		try
		{
			if( outputIndex != 0 ) return false;
			return this.ensemble != null;
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	public String outputName(int outputIndex ) throws Exception
	{
		try
		{
			if( outputIndex == 0 ) return STRINGS[20];
		}
		catch(Exception e)
		{
			throw e;
		}
		return STRINGS[4];
	}
	@Override
	public Ensemble output(int outputIndex) throws Exception
	{
		try
		{
			if( outputIndex == 0 ) return this.ensemble;
			return null;
		}
		catch(Exception e)
		{
			throw e;
		}
	}
}
