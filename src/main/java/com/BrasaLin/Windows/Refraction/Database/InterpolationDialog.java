package com.BrasaLin.Windows.Refraction.Database;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.BinningGrid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.FlowCounter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/** Dialog for binning and interpolating a surface from point values */
@SuppressWarnings("serial")

public class InterpolationDialog extends JDialog implements GenericObjectListener.Listener, ActionListener
{
//Input
	protected RefractionContext context;
	protected JButton closeButton = new JButton(strings[41]);
	protected JButton runButton = new JButton(strings[49]);
	protected JCheckBox shotTableCheckBox = new JCheckBox(strings[24]);
	protected JCheckBox receiverTableCheckBox = new JCheckBox(strings[5]);
	protected JCheckBox includeShotsCheckBox = new JCheckBox(strings[2]);
	protected JCheckBox includeReceiversCheckBox=new JCheckBox(strings[37]);
	protected JCheckBox previewCheckBox = new JCheckBox(strings[31]);
	protected ComboStringListWrapper surfaceCombo=new ComboStringListWrapper();
	protected JRadioButton gridRadio = new JRadioButton(strings[17]);
	protected JRadioButton modelRadio = new JRadioButton(strings[36]);
	protected ButtonGroup radioGroup = new ButtonGroup();
	protected LinearLayoutWidget optionsPanel;
	protected JLabel statusLabel=new JLabel(" ");
	protected JTextField minValueField = new JTextField(strings[42]);
	protected JTextField maxValueField = new JTextField(strings[40]);
	protected JLabel messageLabel=new JLabel(strings[7]);
	protected double weightedSum=0.0;
	protected double weightTotal=0.0;
	private static final String[] strings;
	static
	{String[] decoded=new String[58];
	int count=decodeSegment("",'\u001b',104,decoded,0);
	decodeSegment("",'\u0004',121,decoded,count);
	strings=decoded;}
/** Method to decode one segment of length prefixed packed strings */
private static int decodeSegment(String data, int firstLength, int key, String[] target, int count)
{int length=firstLength;
	int position=0;
	if (data.length()==0) {return count;}
	while (true)
	{char[] chars=data.substring(position,position+length).toCharArray();
	for (int index=0;index<chars.length;++index)
	{chars[index]=(char)(chars[index]^(key^maskAt(index%7)));}
	target[count++]=new String(chars).intern();
	position+=length;
	if (position>=data.length()) {return count;}
	length=data.charAt(position);
	++position;}}
/** Method to return the mask for a character slot */
private static int maskAt(int slot)
{switch (slot)
	{case 0: return 111;
	case 1: return 62;
	case 2: return 59;
	case 3: return 85;
	case 4: return 57;
	case 5: return 24;
	default: return 48;}}
//Constructor
    public InterpolationDialog()
    {
        try
        {//Variables
		context=RefractionContext.getInstance();
		FlowCounter m=context.getFlowCounter();

		getContentPane().setLayout(new BorderLayout());
		LinearLayoutWidget mainLayout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
		LinearLayoutWidget section=mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,strings[21],0);
			section.addComponent(includeShotsCheckBox,0);
			section.addComponent(includeReceiversCheckBox,0);
			includeShotsCheckBox.addActionListener(this);
			includeShotsCheckBox.setSelected(true);
			includeReceiversCheckBox.addActionListener(this);
			includeReceiversCheckBox.setSelected(true);
		section=mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,strings[32], 0);
			section.addComponent(surfaceCombo,0);
			section.addComponent(messageLabel,0);
			surfaceCombo.listener().addListener(this);
			surfaceCombo.setPreferredSelected(strings[53]);

		section=mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,strings[57], 0);
			section.addComponent(gridRadio,0);
			section.addComponent(modelRadio,0);
			modelRadio.addActionListener(this);
			gridRadio.addActionListener(this);
			radioGroup.add(gridRadio);
			radioGroup.add(modelRadio);
			gridRadio.setSelected(true);
			modelRadio.setEnabled(context.getFlowCounter().isValid());

		optionsPanel=mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,strings[8],0);
		String preview= strings[16];
		optionsPanel.addComponent(new JLabel(preview),0);
		optionsPanel.addComponent(statusLabel,0);
			GridLayoutWidget grid=optionsPanel.createGridLayoutWidget(3,0);
			grid.addSimple(0,new JLabel(strings[44]),minValueField);
			grid.addSimple(1,new JLabel(strings[12]),maxValueField);

		section=mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,strings[45],0);
			section.addComponent(shotTableCheckBox,0);
			section.addComponent(receiverTableCheckBox,0);
			shotTableCheckBox.addActionListener(this);
			shotTableCheckBox.setSelected(true);
			receiverTableCheckBox.addActionListener(this);
			receiverTableCheckBox.setSelected(true);
		mainLayout.addComponent(previewCheckBox,0);

		LinearLayoutWidget buttonRow=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
			buttonRow.addStretch(10);
			buttonRow.addComponent(runButton,0);
			buttonRow.addComponent(closeButton,0);
			buttonRow.addStretch(10);
			runButton.addActionListener(this);
			closeButton.addActionListener(this);

		getContentPane().add(mainLayout,strings[50]);
		getContentPane().add(buttonRow,strings[6]);
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		pack();
		refreshSurfaceList();
		setTitle(strings[4]);
		setLocationRelativeTo(null);
		setVisible(true);
		requestFocus();
	}
	catch (Exception ex) {ExceptionMonitor.add(ex);}
    }
//Methods
/** Method to refresh the surface to be gridded list */
protected void refreshSurfaceList()
{try {boolean receivers=(includeReceiversCheckBox.isSelected()||receiverTableCheckBox.isSelected());
	boolean shots=(includeShotsCheckBox.isSelected()||shotTableCheckBox.isSelected());
	ArrayList<String> surfaces=null;
	if (shots&&(!receivers)) {surfaces=getConnection().getColumnNames(strings[26]);}
	if ((!shots)&&receivers) {surfaces=getConnection().getColumnNames(strings[11]);}
	if (shots&&receivers) {surfaces=getConnection().intersectColumns(strings[18],strings[13]);}
	try {surfaceCombo.setEnabled(surfaces!=null);
		if (surfaces!=null) {surfaceCombo.setStringArray(surfaces);}
	} catch (Exception ex) {throw ex;}
	validateInputs();
} catch (Exception ex) {ExceptionMonitor.add(ex);}}
/** Method to bin and interpolate a surface into a table */
protected void applyGrid()
        {try {if (!validateInputs()) {return;}
                String surface=surfaceCombo.getSelectedString();
                double minValue=Tools_Widget.extractDouble(minValueField,0.0,-1.0e30,1.0e30);
                double maxValue=Tools_Widget.extractDouble(maxValueField,0.0,-1.0e30,1.0e30);
                if (minValue>=maxValue)
                        {messageLabel.setText(strings[22]);
                        messageLabel.setForeground(Color.red);
                        return;}

                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                BinningGrid grid=context.createGrid();
                grid.clear();
                grid.reset();
                int count=0;
                if (includeReceiversCheckBox.isSelected())
                {count+=addPointsInRange(context.receiverTable(), grid);}
                if (includeShotsCheckBox.isSelected())
                {count+=addPointsInRange(context.shotTable(),grid);}
                if (count<1)
                        {messageLabel.setText(strings[10]);
                        messageLabel.setForeground(Color.red);
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        return;}
                try {grid.setRadius(5);
                        if (receiverTableCheckBox.isSelected())
                        {fillGridColumn(context.receiverTable(),grid);
                        getConnection().updateRows(context.receiverTable(),surface);}

                        } catch (Exception ex) {throw ex;}
                try {if (shotTableCheckBox.isSelected())
                        {fillGridColumn(context.shotTable(),grid);
                        getConnection().updateRows(context.shotTable(),surface);}

                        } catch (Exception ex) {throw ex;}
        } catch (Exception ex) {ExceptionMonitor.add(ex);}
        try {setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } catch (Exception ex) {ExceptionMonitor.add(ex);}}
/** Method to bin and interpolate a surface into a table */
protected void applyModel()
        {try {if (!validateInputs()) {return;}
                String surface=surfaceCombo.getSelectedString();

                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                BinningGrid grid=context.createGrid();
                grid.clear();
                grid.reset();
                int count=0;
                if (includeReceiversCheckBox.isSelected())
                {count+=addUnmaskedPoints(context.receiverTable(), grid);}
                if (includeShotsCheckBox.isSelected())
                {count+=addUnmaskedPoints(context.shotTable(),grid);}
                if (count<1)
                        {messageLabel.setText(strings[54]);
                        messageLabel.setForeground(Color.red);
                        setCursor(Cursor.getDefaultCursor()); return;}
                try {grid.setRadius(1);
                        if (receiverTableCheckBox.isSelected())
                        {exportGridTable(context.receiverTable(),grid);
                        getConnection().updateRows(context.receiverTable(),surface);}

                        } catch (Exception ex) {throw ex;}
                try {if (shotTableCheckBox.isSelected())
                        {exportGridTable(context.shotTable(),grid);
                        getConnection().updateRows(context.shotTable(),surface);}

                        } catch (Exception ex) {throw ex;}
        } catch (Exception ex) {ExceptionMonitor.add(ex);}
        try {setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } catch (Exception ex) {ExceptionMonitor.add(ex);}}
/** Method to run the selected interpolation action */
protected void runAction()
{try	{if (!validateInputs()) {return;}
	if (modelRadio.isSelected())
	{if (previewCheckBox.isSelected()) {exportModel();return;}
	applyModel();return;}
	if (gridRadio.isSelected())
	{if (previewCheckBox.isSelected()) {exportGrid();return;}
	applyGrid();return;}
} catch (Exception ex) {ExceptionMonitor.add(ex);}}
/** Method to return weighted estimate of a column outside the value range */
protected void interpolateColumn(Table_Abstract table)
{try	{FlowCounter m= context.getFlowCounter();
	String surface=surfaceCombo.getSelectedString();
	double minValue=Tools_Widget.extractDouble(minValueField,0.0,-1.0e30,1.0e30);
	double maxValue=Tools_Widget.extractDouble(maxValueField,0.0,-1.0e30,1.0e30);
	int xColumn=table.column_indexOfColumn(strings[39]);
	int yColumn=table.column_indexOfColumn(strings[27]);
	int valueColumn=table.column_indexOfColumn(surface);
	for (int trace=0; trace<table.row_count();++trace)
	{double value=table.getDouble(trace,valueColumn);
	double x=table.getDouble(trace,xColumn);
	double y=table.getDouble(trace,yColumn);
	if ((value<minValue)||(value>maxValue))
	{weightedSum=0.0;weightTotal=1.0e-40;
	if  (includeReceiversCheckBox.isSelected())
	{accumulateWeightInRange(context.receiverTable(),x,y);}
	if  (includeShotsCheckBox.isSelected())
	{accumulateWeightInRange(context.shotTable(),x,y);}
	value=weightedSum/weightTotal;
	table.putDouble(trace,valueColumn,value);}
}} catch (Exception ex) {ExceptionMonitor.add(ex);}}
/** Method to return model estimate of a column */
protected void interpolateColumnFromModel(Table_Abstract table)
{try	{FlowCounter m= context.getFlowCounter();
	String surface=surfaceCombo.getSelectedString();
	double minValue=Tools_Widget.extractDouble(minValueField,0.0,-1.0e30,1.0e30);
	double maxValue=Tools_Widget.extractDouble(maxValueField,0.0,-1.0e30,1.0e30);
	int xColumn=table.column_indexOfColumn(strings[39]);
	int yColumn=table.column_indexOfColumn(strings[27]);
	int valueColumn=table.column_indexOfColumn(surface);
	for (int trace=0; trace<table.row_count();++trace)
	{double value=table.getDouble(trace,valueColumn);
	double x=table.getDouble(trace,xColumn);
	double y=table.getDouble(trace,yColumn);
	if (m.contains(x,y))
	{weightedSum=0.0;weightTotal=1.0e-40;
	if  (includeReceiversCheckBox.isSelected())
	{accumulateWeight(context.receiverTable(),x,y);}
	if  (includeShotsCheckBox.isSelected())
	{accumulateWeight(context.shotTable(),x,y);}
	value=weightedSum/weightTotal;
	table.putDouble(trace,valueColumn,value);}
}} catch (Exception ex) {ExceptionMonitor.add(ex);}}
/** Method to bin and interpolate a surface into a table */
protected void exportModel()
{try {if (!validateInputs()) {return;}
	String surface=surfaceCombo.getSelectedString();
	try 	{setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		if (receiverTableCheckBox.isSelected())
		{interpolateColumnFromModel(context.receiverTable());
		getConnection().updateRows(context.receiverTable(),surface);}

	} catch (Exception ex) {throw ex;}
	try {if (shotTableCheckBox.isSelected())
		{interpolateColumnFromModel(context.shotTable());
		getConnection().updateRows(context.shotTable(),surface);}

	} catch (Exception ex) {throw ex;}
} catch (Exception ex) {ExceptionMonitor.add(ex);}
try {setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
} catch (Exception ex) {ExceptionMonitor.add(ex);}}
/** Method to bin and interpolate a surface into a table */
protected void exportGrid()
{try {if (!validateInputs()) {return;}
	String surface=surfaceCombo.getSelectedString();
	double minValue=Tools_Widget.extractDouble(minValueField,0.0,-1.0e30,1.0e30);
	double maxValue=Tools_Widget.extractDouble(maxValueField,0.0,-1.0e30,1.0e30);
	if (minValue>=maxValue)
	{messageLabel.setText(strings[23]);
	messageLabel.setForeground(Color.red);
	return;}
	try 	{setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		if (receiverTableCheckBox.isSelected())
		{interpolateColumn(context.receiverTable());
		getConnection().updateRows(context.receiverTable(),surface);}

	} catch (Exception ex) {throw ex;}

	try {if (shotTableCheckBox.isSelected())
		{interpolateColumn(context.shotTable());
		getConnection().updateRows(context.shotTable(),surface);}

	} catch (Exception ex) {throw ex;}
} catch (Exception ex) {ExceptionMonitor.add(ex);}
try {setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
} catch (Exception ex) {ExceptionMonitor.add(ex);}}
/** Method to accumulate inverse distance weights of points outside the model */
protected void accumulateWeight(Table_Abstract table, double x, double y)
{try	{String surface=surfaceCombo.getSelectedString();
	FlowCounter m= context.getFlowCounter();
	int xColumn=table.column_indexOfColumn(strings[39]);
	int yColumn=table.column_indexOfColumn(strings[27]);
	int keyColumn=table.column_indexOfColumn(strings[38]);
	int valueColumn=table.column_indexOfColumn(surface);
	for (int trace=0; trace<table.row_count();++trace)
	{double value=table.getDouble(trace,valueColumn);
	double tx=table.getDouble(trace,xColumn);
	double ty=table.getDouble(trace,yColumn);
	if ((!m.contains(tx,ty))&&(!table.getBool(trace,keyColumn)))
	{double dx=x-tx;double dy=y-ty;
	double weight=10.0/(10.0+dx*dx+dy*dy);
	weightedSum+=weight*value;
	weightTotal+=weight;}
}} catch (Exception ex) {ExceptionMonitor.add(ex);}}
/** Method to accumulate inverse distance weights of points in range*/
protected void accumulateWeightInRange(Table_Abstract table, double x, double y)
{try	{String surface=surfaceCombo.getSelectedString();
	double minValue=Tools_Widget.extractDouble(minValueField,0.0,-1.0e30,1.0e30);
	double maxValue=Tools_Widget.extractDouble(maxValueField,0.0,-1.0e30,1.0e30);
	int xColumn=table.column_indexOfColumn(strings[39]);
	int yColumn=table.column_indexOfColumn(strings[27]);
	int keyColumn=table.column_indexOfColumn(strings[38]);
	int valueColumn=table.column_indexOfColumn(surface);
	for (int trace=0; trace<table.row_count();++trace)
	{double value=table.getDouble(trace,valueColumn);
	if ((value>=minValue)&&(value<=maxValue))
	{if (table.getBool(trace,keyColumn)) {continue;}
	double tx=table.getDouble(trace,xColumn);
	double ty=table.getDouble(trace,yColumn);
	double dx=x-tx;double dy=y-ty;
	double weight=10.0/(10.0+dx*dx+dy*dy);
	weightedSum+=weight*value;
	weightTotal+=weight;}
}} catch (Exception ex) {ExceptionMonitor.add(ex);}}
/** Method to return a table estimate of a surface */
protected void fillGridColumn(Table_Abstract table, BinningGrid grid)
{try	{String surface=surfaceCombo.getSelectedString();
	double minValue=Tools_Widget.extractDouble(minValueField,0.0,-1.0e30,1.0e30);
	double maxValue=Tools_Widget.extractDouble(maxValueField,0.0,-1.0e30,1.0e30);
	int xColumn=table.column_indexOfColumn(strings[39]);
	int yColumn=table.column_indexOfColumn(strings[27]);
	int valueColumn=table.column_indexOfColumn(surface);
	for (int trace=0; trace<table.row_count();++trace)
	{double value=table.getDouble(trace,valueColumn);
	if ((value<minValue)||(value>maxValue))
	{double x=table.getDouble(trace,xColumn);
	double y=table.getDouble(trace,yColumn);
	value=grid.valueAt(x,y);
	table.putDouble(trace,valueColumn,value);}
}} catch (Exception ex) {ExceptionMonitor.add(ex);}}
/** Method to export a grid table */
protected void exportGridTable(Table_Abstract table, BinningGrid grid)
{try {FlowCounter m= context.getFlowCounter();
	String surface=surfaceCombo.getSelectedString();
	String tableName=table.name();
	Table_Abstract output=new Table_Memory();
	output.setName(tableName);
	int fileID=-9999;int lineID=-9999;int deltaColumn=-9999;
	fileID=output.column_append(strings[30],DataType.Int);
	lineID=output.column_append(strings[15],DataType.Int);
	int gridColumn=output.column_append(surface,DataType.Double);
	int valueColumn=output.column_append(surface+strings[48],DataType.Double);
	deltaColumn=output.column_append(strings[51],DataType.Double);
	int xColumn=output.column_append(strings[39],DataType.Double);
	int yColumn=output.column_append(strings[27],DataType.Double);
	int sourceLineID=-9999;int nearOffsetID=-9999;
	if (table.column_exists(strings[56]))
	{sourceLineID=table.column_indexOfColumn(strings[56]);
	nearOffsetID=output.column_append(strings[56], DataType.Int);}

	int fileIDColumn0=table.column_indexOfColumn(strings[30]);
	int lineIDColumn0=table.column_indexOfColumn(strings[15]);
	int xColumn0=table.column_indexOfColumn(strings[39]);
	int yColumn0=table.column_indexOfColumn(strings[27]);
	int valueColumn0=table.column_indexOfColumn(surface);
	for (int trace=0; trace<table.row_count();++trace)
	{double value=table.getDouble(trace,valueColumn0);

	double x=table.getDouble(trace,xColumn0);
	double y=table.getDouble(trace,yColumn0);
	if (!m.contains(x,y)) {continue;}
	try	{float gridValue=grid.valueAt(x,y);
		table.putDouble(trace,valueColumn0,gridValue);
		int fileID0=table.getInt(trace,fileIDColumn0);
		int lineID0=table.getInt(trace,lineIDColumn0);
		int row=output.row_increment();
		output.putInt(row,fileID,fileID0);
		output.putInt(row,lineID,lineID0);
		output.putDouble(row,xColumn,x);
		output.putDouble(row,yColumn,y);
		output.putDouble(row,gridColumn,gridValue);
		output.putDouble(row,valueColumn,value);
		output.putDouble(row,deltaColumn,gridValue-value);
		if (nearOffsetID>=0)
		{int lineID1=table.getInt(trace,sourceLineID);
		output.putInt(row,nearOffsetID, lineID1);}

	} catch (Exception ex) {throw ex;}}
	String outputFile=context.projectPath()+""+tableName+strings[35];
	output.exportColumn(outputFile);
} catch (Exception ex) {ExceptionMonitor.add(ex);}}
/** Method to add a table of points to a binning grid */
protected int addUnmaskedPoints(Table_Abstract table, BinningGrid grid)
{try	{int count=0;
	FlowCounter m= context.getFlowCounter();
	String surface=surfaceCombo.getSelectedString();
	int xColumn=table.column_indexOfColumn(strings[39]);
	int yColumn=table.column_indexOfColumn(strings[27]);
	int valueColumn=table.column_indexOfColumn(surface);
	for (int trace=0; trace<table.row_count();++trace)
	{double x=table.getDouble(trace,xColumn);
	double y=table.getDouble(trace,yColumn);
	double value=table.getDouble(trace,valueColumn);
	boolean contains= m.contains(x,y);
	if (!contains)
	{grid.addSample(x,y,(float)value,1.0f);++count;}
	}
return count;} catch (Exception ex) {ExceptionMonitor.add(ex);}return 0;}
/** Method to add a table of points to a binning grid */
protected int addPointsInRange(Table_Abstract table, BinningGrid grid)
{try	{int count=0;
	FlowCounter m= context.getFlowCounter();
	boolean modelMode=modelRadio.isSelected()&&m.isValid();
	String surface=surfaceCombo.getSelectedString();
	double minValue=Tools_Widget.extractDouble(minValueField,0.0,-1.0e30,1.0e30);
	double maxValue=Tools_Widget.extractDouble(maxValueField,0.0,-1.0e30,1.0e30);
	int xColumn=table.column_indexOfColumn(strings[39]);
	int yColumn=table.column_indexOfColumn(strings[27]);
	int keyColumn=table.column_indexOfColumn(strings[3]);
	int valueColumn=table.column_indexOfColumn(surface);
	for (int trace=0; trace<table.row_count();++trace)
	{double value=table.getDouble(trace,valueColumn);
	if ((value>=minValue)&&(value<=maxValue))
	{if (table.getBool(trace,keyColumn)) {continue;}
	double x=table.getDouble(trace,xColumn);
	double y=table.getDouble(trace,yColumn);
	grid.addSample(x,y,(float)value,1.0f);++count;}
}
return count;} catch (Exception ex) {ExceptionMonitor.add(ex);}return 0;}
/** Method to verify input selections and act accordingly */
protected boolean validateInputs()
{try {boolean receivers=(includeReceiversCheckBox.isSelected()||includeShotsCheckBox.isSelected());
    boolean shots=(receiverTableCheckBox.isSelected()||shotTableCheckBox.isSelected());
    runButton.setEnabled(false);
    if (!shots)
	{messageLabel.setText(strings[9]);
        messageLabel.setForeground(Color.red);
	return false;}
    if (!receivers)
	{messageLabel.setText(strings[33]);
        messageLabel.setForeground(Color.red);
	return false;}
   if (!surfaceCombo.isEnabled())
	{messageLabel.setText(strings[14]);
        messageLabel.setForeground(Color.red);
	return false;}
    String surface=surfaceCombo.getSelectedString();
    boolean unsupported=(surface.equalsIgnoreCase(strings[1])||surface.equalsIgnoreCase(strings[52])||
	surface.equalsIgnoreCase(strings[25])||surface.equalsIgnoreCase(strings[34])||
	surface.equalsIgnoreCase(strings[28])||surface.equalsIgnoreCase(strings[55])||
	surface.equalsIgnoreCase(strings[46]));
	if (unsupported)
	{messageLabel.setText(strings[47]);
	messageLabel.setForeground(Color.red);
	return false;}
    messageLabel.setText(strings[0]);
    messageLabel.setForeground(Color.blue);
    runButton.setEnabled(true);
    return true;
} catch (Exception ex)  {ExceptionMonitor.add(ex);return false;}}
/** Method to return the database connection */
protected DatabaseConnection getConnection()
{try {RefractionContext regionContext=RefractionContext.getInstance();
	return regionContext.getDatabase();
} catch (Exception ex) {ExceptionMonitor.add(ex);return null;}}
/** Method to revalidate the inputs when notified of a selection change */
public void handleGenericObjectListener(Object sender, Object eventData)
{try {validateInputs();}
catch (Exception ex) {ExceptionMonitor.add(ex);}}
/** Method to act on button presses */
@Override public void actionPerformed(ActionEvent event)
{try {
	minValueField.setEnabled(gridRadio.isSelected());maxValueField.setEnabled(gridRadio.isSelected());
	if (gridRadio.isSelected()) {statusLabel.setText(strings[19]);}
	else {statusLabel.setText(strings[29]);statusLabel.setForeground(Color.red);}
	if (event.getSource()==gridRadio) {statusLabel.setText(strings[20]);return;}
	if ((event.getSource()==includeReceiversCheckBox)||(event.getSource()==receiverTableCheckBox) ||
	(event.getSource()==includeShotsCheckBox)||(event.getSource()==shotTableCheckBox))
	{refreshSurfaceList();return;}
	if (event.getSource()==runButton){runAction();return;}//Calculate Result
	if (event.getSource()==closeButton) {dispose();return;}
} catch (Exception ex) {ExceptionMonitor.add(ex);}}
 }
