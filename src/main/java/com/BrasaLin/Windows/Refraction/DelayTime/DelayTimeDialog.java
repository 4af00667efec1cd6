/*
 * Shows a modal dialog that copies or spreads delay-time results from another project's line
 * database onto the current refraction context's shot and receiver tables. showDialog fills the
 * project combo, a project change refills the line combo, and each change re-checks the selected
 * database through updateRunState, which enables Run only when a calculator loaded from that line
 * reports at least one layer. runCalculation then picks, by the selected radio button, either key
 * matching (lookupColumnValues) or distance-based spreading (interpolateColumn) for each column.
 * Both write each column back through the context's database, then drop columns of unused layers,
 * save parameters and broadcast the change.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Map.HashMap_Integers;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTools;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DelayTimeDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, ItemListener
{
	public DelayTimeDialog(boolean advancedMode)
	{
		RefractionContext[] contexts = SessionRegistry.getContexts();
		// Components are created before the try block, so every field is non-null even if building
		// the layout below throws.
		closeButton		= new JButton(s[15]);
		runButton		= new JButton(s[11]);
		projectCombo	= new ComboStringListWrapper();
		lineCombo		= new ComboStringListWrapper();
		modeGroup		= new ButtonGroup();
		differenceRadio	= new JRadioButton(s[19]);
		fixedRadio		= new JRadioButton(s[7]);
		anisotropicRadio= new JRadioButton(s[21]);
		weightedRadio	= new JRadioButton(s[16]);
		radiusField		= new JTextField(s[39]);
		statusLabel		= new JLabel("", SwingConstants.CENTER);
		progressLabel	= new JLabel(s[34], SwingConstants.CENTER);
		// Set false first so the field has a value if the try block fails before the parameter is
		// copied in.
		this.advancedMode	= false;
		trimCheck			= new JCheckBox(s[10]);
		overwriteCheck		= new JCheckBox(s[45]);
		try
		{
			this.advancedMode	= advancedMode;
			if (advancedMode)	setTitle(s[4]);
			else				setTitle(s[48]);
			getContentPane().setLayout(new BorderLayout());

			// Top panel
			LinearLayoutWidget		vertical			= new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			GridLayoutWidget		gridLayout			= vertical.createGridLayoutWidget(0, s[18], 0);
			// Running grid row; each addSimple takes the next row, and the mode panel is placed at
			// the row that follows them.
			int						row					= 0;
	
			// Database selection stuff
			gridLayout.addSimple(row++, new JLabel(s[24]), 	projectCombo);
			gridLayout.addSimple(row++, new JLabel(s[29]),  	lineCombo);
			gridLayout.addSimple(row++, new JLabel(s[20]),	statusLabel);
			projectCombo.listener().addListener(this);
			lineCombo.listener().addListener(this);

			// Mode selection stuff
			LinearLayoutWidget		verticalPanel	= vertical.createVertical(row, s[2], 0);
			verticalPanel.addComponent(differenceRadio, 0);
			verticalPanel.addComponent(fixedRadio, 0);
			verticalPanel.addComponent(anisotropicRadio, 0);
			verticalPanel.addComponent(weightedRadio, 0);
			verticalPanel.addHorzPair(new JLabel(s[17]), 0, radiusField, 5);
			modeGroup.add(differenceRadio);
			modeGroup.add(fixedRadio);
			modeGroup.add(anisotropicRadio);
			modeGroup.add(weightedRadio);
			differenceRadio.addActionListener(this);
			fixedRadio.addActionListener(this);
			anisotropicRadio.addActionListener(this);
			weightedRadio.addActionListener(this);
			// Fixed is the default mode, so the radius field starts disabled; trimCheck likewise
			// starts disabled because difference mode is not selected.
			fixedRadio.setSelected(true);
			radiusField.setEnabled(!fixedRadio.isSelected());

			// Extras
			trimCheck.setEnabled(differenceRadio.isSelected());
			vertical.addComponent(trimCheck, 0);
			vertical.addComponent(progressLabel, 0);
			// The overwrite option appears only in advanced mode and then starts checked.
			if (advancedMode)
			{
				overwriteCheck.setSelected(true);
				vertical.addComponent(overwriteCheck, 0);
			}

			// OK Cancel
			LinearLayoutWidget		horizontal		= new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
			horizontal.addStretch(10);
			horizontal.addComponent(runButton, 0);
			horizontal.addComponent(closeButton, 0);
			horizontal.addStretch(10);
			runButton.addActionListener(this);
			closeButton.addActionListener(this);
			getContentPane().add(vertical, s[46]);
			getContentPane().add(horizontal, s[49]);

			// Finish up
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			// Widens the packed size by 200 pixels and keeps the packed height.
			setSize(getSize().width + 200, getSize().height);
			setLocationRelativeTo(null);
		}
		catch(Exception ex)	{ ExceptionMonitor.add(ex); }
	}
	/**
	 * Returns the current context's database, or null after logging any exception, so callers that
	 * chain on the result fail inside their own catch.
	 */
	protected DatabaseConnection getDatabase()
	{
		try							{ return RefractionContext.getInstance().getDatabase(); }
		catch(Exception ex)			{ ExceptionMonitor.add(ex); }
		return null;
	}
	/**
	 * A project change refills the line list, which itself re-runs updateRunState; a line change
	 * only re-runs the check.
	 */
	public void handleGenericObjectListener(Object sender, Object arg)
	{
		try
		{
			if		(sender == projectCombo)	refreshLineList();
			else if	(sender == lineCombo)		updateRunState();
		}
		catch(Exception ex)	{ ExceptionMonitor.add(ex); }
	}
	@Override
	public void itemStateChanged(ItemEvent e)
	{
	}
	protected void refreshLineList()
	{
		try
		{
			// The line list is the set of subdirectories under the project path plus a fixed
			// suffix from s.
			String	userDirectory	= SharedApplicationData.staticsProjectPath();
			String	projectName		= projectCombo.getSelectedString();
			String	firstLevel		= userDirectory				+ "" + projectName;
			firstLevel				+= s[28];
			ArrayList<String>		directories		= Tools_FileSystem.subdirectories(firstLevel, false);
			lineCombo.setStringArray(directories);
			updateRunState();
		}
		catch(Exception ex)	{ ExceptionMonitor.add(ex); }
	}
	/**
	 * Lists each subdirectory of the statics project path, skipping the current project (compared
	 * ignoring case) and any directory lacking the marker file built from s[5]. It then refills
	 * the line combo for the first selection.
	 */
	protected void loadProjectList()
	{
		RefractionContext[]		contexts		= SessionRegistry.getContexts();
		try
		{
			String					currentProject	= RefractionContext.getInstance().projectName();
			String					userDirectory	= SharedApplicationData.staticsProjectPath();
			ArrayList<String>		projects		= new ArrayList<String>();
			ArrayList<String>		directories		= Tools_FileSystem.subdirectories(userDirectory, false);
			for (String directory : directories)
			{
				boolean		isCurrent	= directory.equalsIgnoreCase(currentProject);
				String		projectPath	= userDirectory + "" + directory;
				String		wasFile		= projectPath + s[5];
				if (!isCurrent && Tools_FileSystem.exists_file(wasFile))
					projects.add(directory);
			}
			projectCombo.setStringArray(projects);
			refreshLineList();
		}
		catch(Exception ex)	{ ExceptionMonitor.add(ex); }
	}
	public void showDialog()
	{
		try
		{
			// Errors from loading the list are swallowed here, and loadProjectList also logs its
			// own, so the dialog still opens with empty combos.
			try						{ loadProjectList(); }
			catch(Exception ex)		{ }
			// For this modal dialog, setVisible blocks until the dialog is hidden or disposed.
			setVisible(true);
			this.requestFocus();
		}
		catch(Exception ex)	{ ExceptionMonitor.add(ex); }
	}
	/**
	 * Decides whether Run is allowed: the selected line's database must open, and a calculator
	 * loaded from the line path plus s[26] must report at least one layer. The status label shows
	 * the layer count in blue when allowed, otherwise a message in red.
	 */
	protected void updateRunState()
	{
		RefractionContext[]		contexts			= SessionRegistry.getContexts();
		try
		{
			boolean enableRun		= false;
			// The connection is opened only to test that the selected database is reachable;
			// openDatabase returns null after any failure.
			DatabaseConnection database		= openDatabase();
			if (database == null)
				statusLabel.setText(s[47]);
			else
			{
				String					databasePath	= getDatabasePath();
				DelayTimeCalculator	calculator		= new DelayTimeCalculator();
				databasePath					+= s[26];
				calculator.load(databasePath);
				if (calculator.count() < 1)
					statusLabel.setText(s[23]);
				else
				{
					statusLabel.setText(Integer.toString(calculator.count()) + s[35]);
					enableRun	= true;
				}
			}
			if (enableRun)	statusLabel.setForeground(Color.blue);
			else			statusLabel.setForeground(Color.red);
			runButton.setEnabled(enableRun);
		}
		catch(Exception ex)	{ ExceptionMonitor.add(ex); }
	}
	/**
	 * Appends a suffix from s to the selected line path; returns an empty string after logging any
	 * failure.
	 */
	protected String getDatabasePath()
	{
		try			{ return getSelectedPath() + s[37]; }
		catch(Exception ex)	{ ExceptionMonitor.add(ex); }
		return "";
	}
	/**
	 * Builds the statics project path, the project name, the suffix from s[1], then the selected
	 * line name; returns an empty string after logging any failure.
	 */
	protected String getSelectedPath()
	{
		try
		{
			String	userDirectory	= SharedApplicationData.staticsProjectPath();
			String	projectName		= projectCombo.getSelectedString();
			String	wasPath			= userDirectory + "" + projectName + s[1];
			String	lineName		= lineCombo.getSelectedString();
			return wasPath + "" + lineName;
		}
		catch(Exception ex)	{ ExceptionMonitor.add(ex); }
		return "";
	}
	protected DatabaseConnection openDatabase()
	{
		try
		{
			String		path		= getSelectedPath();
			String		fileName	= path + s[27];
			// The file under the line path is opened through JdbcTools; any exception is logged
			// and null is returned instead.
			return JdbcTools.createDefaultAccess(false, fileName);
		}
		catch(Exception ex)	{ ExceptionMonitor.add(ex); }
		return null;
	}
	/**
	 * Fills columnName in every dstTable row from srcTable rows, matched by X/Y position. Fixed
	 * mode takes the nearest unflagged source value. Anisotropic and weighted modes take a
	 * weighted mean of all unflagged sources. Each call scans every source row for every
	 * destination row, so cost grows with the product of the two row counts.
	 */
	protected void interpolateColumn(Table_Abstract dstTable, Table_Abstract srcTable, String columnName)
	{
		RefractionContext[]		contexts		= SessionRegistry.getContexts();
		try
		{
			progressLabel.setForeground(Color.blue);
			progressLabel.setText(dstTable.name() + s[3] + columnName);
			// Repaints the label at once so progress shows while this long loop holds the event
			// thread.
			progressLabel.paintImmediately(0, 0, getSize().width, 33);
			// A column missing from the source is skipped without changing the destination.
			if (!srcTable.column_exists(columnName))
				return;

			// lazy column insertion
			if (!dstTable.column_exists(columnName))
			{
				// The column is created both in the context database and in the in-memory table,
				// so the index lookup below finds it and updateRows has a database column to
				// write.
				getDatabase().createColumn(dstTable.name(), columnName, DataType.Double);
				dstTable.column_append(columnName, DataType.Double);
			}

			int		dstXpos		= dstTable.column_indexOfColumn(s[25]);
			int		dstYpos		= dstTable.column_indexOfColumn(s[41]);
			int		dstValue	= dstTable.column_indexOfColumn(columnName);
			int		srcXpos		= srcTable.column_indexOfColumn(s[40]);
			int		srcYpos		= srcTable.column_indexOfColumn(s[42]);
			int		srcValue	= srcTable.column_indexOfColumn(columnName);
			int		srcFlag		= srcTable.column_indexOfColumn(s[31]);

			fixedRadio.isSelected();
			boolean		anisotropic	= anisotropicRadio.isSelected();
			boolean		weighted	= weightedRadio.isSelected();
			// rad2 and rad4 are computed once here so the inner loop needs only dist2 and its
			// square.
			double		rad			= Tools_Widget.extractDouble(radiusField, 1000.0, 10.0, 100000.0);
			double		rad2		= rad * rad;
			double		rad4		= rad2 * rad2;

			for(int iDst=0; iDst<dstTable.row_count(); iDst++)
			{
				// Closest point setup
				double	min2	= Double.MAX_VALUE;		// closest val squared distance
				double	cval	= 0.0;						// closest val
				double	numer	= 0.0;
				// A tiny starting denominator keeps numer/denom finite when every source row is
				// flagged or the source is empty; the result is then 0.
				double	denom	= 1.0e-60;
				double	x		= dstTable.getDouble(iDst, dstXpos);
				double	y		= dstTable.getDouble(iDst, dstYpos);
				for(int iSrc=0; iSrc<srcTable.row_count(); iSrc++)
				{
					// Source rows whose flag column is true take part in neither the nearest-point
					// choice nor the weighted mean.
					if (srcTable.getBool(iSrc, srcFlag)) continue;

					// Differences and distance
					double	dx		= x - srcTable.getDouble(iSrc, srcXpos);
					double	dy		= y - srcTable.getDouble(iSrc, srcYpos);
					double	dist2	= dx * dx + dy * dy;
					double	value	= srcTable.getDouble(iSrc, srcValue);

					// Closest point
					if (dist2 < min2)
					{
						min2		= dist2;
						cval		= value;
					}

					// Anisotropic / Weighted
					double	factor	= 1.0;
					// The weight falls to one half at distance rad; with rad 1000, a source 2000
					// away has dist2 4e6 and factor 1e6/5e6 = 0.2.
					if (anisotropic)	factor	= rad2 / (rad2 +    dist2);
					// Uses the fourth power, so the weight drops faster past the radius: with rad
					// 1000, distance 1000 gives 0.5 but distance 2000 gives 1e12/17e12, about
					// 0.059.
					if (weighted)		factor	= rad4 / (rad4 + dist2*dist2);
					numer			+= factor * value;
					denom			+= factor;
				}

				// write to table
				if (anisotropic)	cval	= numer/denom;
				if (weighted)		cval	= numer/denom;
				dstTable.putDouble(iDst, dstValue, cval);
			}
			// Writes only this column for all destination rows back through the context database.
			getDatabase().updateRows(dstTable, columnName);
		}
		catch(Exception ex)	{ ExceptionMonitor.add(ex); }
	}

	/**
	 * Copies columnName into each dstTable row from the srcTable row with the same three integer
	 * key values. Rows without a match get -999999.0, and their count is printed to standard
	 * output.
	 */
	protected void lookupColumnValues(Table_Abstract dstTable, Table_Abstract srcTable, String columnName)
	{
		RefractionContext[] contexts = SessionRegistry.getContexts();
		try
		{
			progressLabel.setForeground(Color.blue);
			progressLabel.setText(dstTable.name() + s[6] + columnName);
			progressLabel.paintImmediately(0, 0, getSize().width, 33);
			if (!srcTable.column_exists(columnName))
				return;

			// lazy column insertion
			if (!dstTable.column_exists(columnName))
			{
				getDatabase().createColumn(dstTable.name(), columnName, DataType.Double);
				dstTable.column_append(columnName, DataType.Double);
			}

			int			dstLine		= dstTable.column_indexOfColumn(s[36]);
			int			dstPoint	= dstTable.column_indexOfColumn(s[43]);
			int			dstIndex	= dstTable.column_indexOfColumn(s[14]);
			int			dstValue	= dstTable.column_indexOfColumn(columnName);
			int			srcLine		= srcTable.column_indexOfColumn(s[44]);
			int			srcPoint	= srcTable.column_indexOfColumn(s[30]);
			int			srcIndex	= srcTable.column_indexOfColumn(s[9]);
			int			srcValue	= srcTable.column_indexOfColumn(columnName);

			// Map source values by line, point and index
			HashMap_Integers<Double>	mapValues		= new HashMap_Integers<>();
			int missingCount = 0;
			for(int iSrc=0; iSrc<srcTable.row_count(); iSrc++)
			{
				int		line		= srcTable.getInt(iSrc, srcLine);
				int		point		= srcTable.getInt(iSrc, srcPoint);
				int		index		= srcTable.getInt(iSrc, srcIndex);
				double	value		= srcTable.getDouble(iSrc, srcValue);
				mapValues.put(value, line, point, index);
			}

			for(int iDst=0; iDst<dstTable.row_count(); iDst++)
			{
				int	line		= dstTable.getInt(iDst, dstLine);
				int	point		= dstTable.getInt(iDst, dstPoint);
				int	index		= dstTable.getInt(iDst, dstIndex);
				// The missing-value marker is written first and replaced only when the key is
				// found.
				dstTable.putDouble(iDst, dstValue, -999999.0);
				if(mapValues.containsKey(line, point, index))
					dstTable.putDouble(iDst, dstValue, mapValues.get(line, point, index));
				else missingCount++;
			}

			if (missingCount > 0)
				System.out.println(s[32] + missingCount);
			getDatabase().updateRows(dstTable, columnName);
		}
		catch(Exception ex)	{ ExceptionMonitor.add(ex); }
	}

	/**
	 * Loads the calculator for the selected line and applies it to the context's delay-time
	 * settings. It then fills the context's shot and receiver tables from the selected database's
	 * tables, column by column, for layer 0 velocity and seven columns per layer from 1 to the
	 * calculator's count. Any exception, including a null database, is logged, and the dialog
	 * stays open.
	 */
	protected void runCalculation()
	{
		RefractionContext[] contexts = SessionRegistry.getContexts();
		try
		{
			DatabaseConnection		database		= openDatabase();
			String					databasePath	= getDatabasePath();
			DelayTimeCalculator	calculator		= new DelayTimeCalculator();
			databasePath					+= s[12];
			calculator.load(databasePath);
			
			RefractionContext context				= RefractionContext.getInstance();
			// The calculator is applied before any column is copied, and its count also sets how
			// many layers are copied and which are dropped below.
			context.getDelayTimeContext().apply(calculator);
			// In the calls below the context tables are passed as the destination argument and the
			// queried tables as the source, so the context data is what gets overwritten.
			Table_Abstract srcShot	= context.shotTable();
			Table_Abstract srcRec	= context.receiverTable();
			Table_Abstract dstShot	= database.queryTable(s[13], s[8], 999999);
			Table_Abstract dstRec	= database.queryTable(s[0], s[33], 999999);

			if (differenceRadio.isSelected())		// difference mode
			{
				// With trim checked, the columns named by s[40] and s[42] are copied as well;
				// interpolateColumn reads those same names as source X and Y.
				if (trimCheck.isSelected())
				{
					lookupColumnValues(srcShot, dstShot, s[40]);
					lookupColumnValues(srcRec, dstRec, s[42]);
				}
				lookupColumnValues(srcShot, dstShot, Pecos.getColNameVel(0));
				lookupColumnValues(srcRec, dstRec, Pecos.getColNameVel(0));

				for(int iLyr=1; iLyr<=calculator.count(); iLyr++)
				{
					lookupColumnValues(srcRec, dstRec, Pecos.getColNameVel(iLyr));
					lookupColumnValues(srcRec, dstRec, Pecos.getColNameDT(iLyr));
					lookupColumnValues(srcRec, dstRec, Pecos.getColNameElev(iLyr));
					lookupColumnValues(srcRec, dstRec, Pecos.getColNameDtAnisAz(iLyr));
					lookupColumnValues(srcRec, dstRec, Pecos.getColNameDtAnisMag(iLyr));
					lookupColumnValues(srcRec, dstRec, Pecos.getColNameError(iLyr));
					lookupColumnValues(srcRec, dstRec, Pecos.getColNameCount(iLyr));

					lookupColumnValues(srcShot, dstShot, Pecos.getColNameVel(iLyr));
					lookupColumnValues(srcShot, dstShot, Pecos.getColNameDT(iLyr));
					lookupColumnValues(srcShot, dstShot, Pecos.getColNameElev(iLyr));
					lookupColumnValues(srcShot, dstShot, Pecos.getColNameDtAnisAz(iLyr));
					lookupColumnValues(srcShot, dstShot, Pecos.getColNameDtAnisMag(iLyr));
					lookupColumnValues(srcShot, dstShot, Pecos.getColNameError(iLyr));
					lookupColumnValues(srcShot, dstShot, Pecos.getColNameCount(iLyr));
				}
			}
			else							// else it is a mode that interpolates
			{
				interpolateColumn(srcShot, dstShot, Pecos.getColNameVel(0));
				interpolateColumn(srcRec, dstRec, Pecos.getColNameVel(0));

				for(int iLyr=1; iLyr<=calculator.count(); iLyr++)
				{
					interpolateColumn(srcRec, dstRec, Pecos.getColNameVel(iLyr));
					interpolateColumn(srcRec, dstRec, Pecos.getColNameDT(iLyr));
					interpolateColumn(srcRec, dstRec, Pecos.getColNameElev(iLyr));
					interpolateColumn(srcRec, dstRec, Pecos.getColNameDtAnisAz(iLyr));
					interpolateColumn(srcRec, dstRec, Pecos.getColNameDtAnisMag(iLyr));
					interpolateColumn(srcRec, dstRec, Pecos.getColNameError(iLyr));
					interpolateColumn(srcRec, dstRec, Pecos.getColNameCount(iLyr));

					interpolateColumn(srcShot, dstShot, Pecos.getColNameVel(iLyr));
					interpolateColumn(srcShot, dstShot, Pecos.getColNameDT(iLyr));
					interpolateColumn(srcShot, dstShot, Pecos.getColNameElev(iLyr));
					interpolateColumn(srcShot, dstShot, Pecos.getColNameDtAnisAz(iLyr));
					interpolateColumn(srcShot, dstShot, Pecos.getColNameDtAnisMag(iLyr));
					interpolateColumn(srcShot, dstShot, Pecos.getColNameError(iLyr));
					interpolateColumn(srcShot, dstShot, Pecos.getColNameCount(iLyr));
				}
			}

			// brute force remove other columns if needed
			for(int iLyr=calculator.count()+1; iLyr<6; iLyr++)
			{
				context.getDatabase().dropColumn(s[38], Pecos.getColNameVel(iLyr));
				context.getDatabase().dropColumn(s[38], Pecos.getColNameDT(iLyr));
				context.getDatabase().dropColumn(s[38], Pecos.getColNameElev(iLyr));
				context.getDatabase().dropColumn(s[38], Pecos.getColNameDtAnisAz(iLyr));
				context.getDatabase().dropColumn(s[38], Pecos.getColNameDtAnisMag(iLyr));
				context.getDatabase().dropColumn(s[38], Pecos.getColNameError(iLyr));
				context.getDatabase().dropColumn(s[38], Pecos.getColNameCount(iLyr));
				context.getDatabase().dropColumn(s[22], Pecos.getColNameVel(iLyr));
				context.getDatabase().dropColumn(s[22], Pecos.getColNameDT(iLyr));
				context.getDatabase().dropColumn(s[22], Pecos.getColNameElev(iLyr));
				context.getDatabase().dropColumn(s[22], Pecos.getColNameDtAnisAz(iLyr));
				context.getDatabase().dropColumn(s[22], Pecos.getColNameDtAnisMag(iLyr));
				context.getDatabase().dropColumn(s[22], Pecos.getColNameError(iLyr));
				context.getDatabase().dropColumn(s[22], Pecos.getColNameCount(iLyr));
			}
			// Parameters are saved and listeners notified only after all columns are written and
			// dropped.
			context.saveParameters();

			Messenger.broadcastReloadAllGathers(this);
			Messenger.broadcast(Messenger.Message.ColumnsModified, database, calculator);

			if (advancedMode &&  overwriteCheck.isSelected())
			{
			}
			dispose();
		}
		catch(Exception ex)	{ ExceptionMonitor.add(ex); }
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Runs for every action, including radio clicks, so the radius field is enabled only
			// outside fixed mode and trim only in difference mode.
			radiusField.setEnabled(!fixedRadio.isSelected());
			trimCheck.setEnabled(differenceRadio.isSelected());

			// Radio-button events stop after the enabling above; only Run and Close do more.
			if		(e.getSource() == runButton)	runCalculation();
			else if	(e.getSource() != closeButton)		return;
			else
				dispose();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Run is enabled only by updateRunState; Close disposes the dialog.
	 */
	protected JButton						closeButton,
											runButton;
	/**
	 * The line combo's entries depend on the project selected in the project combo.
	 */
	protected ComboStringListWrapper	projectCombo,
											lineCombo;
	protected ButtonGroup					modeGroup;
	/**
	 * The four mode radios are grouped in modeGroup so exactly one stays selected.
	 */
	protected JRadioButton					differenceRadio,
											fixedRadio,
											anisotropicRadio,
											weightedRadio;
	/**
	 * Radius used by the anisotropic and weighted modes of interpolateColumn.
	 */
	protected JTextField					radiusField;
	protected JLabel						statusLabel,
											progressLabel;
	/**
	 * Set from the constructor argument; chooses the title and whether the overwrite check is
	 * shown.
	 */
	protected boolean							advancedMode;
	protected JCheckBox						trimCheck,
											overwriteCheck;

	/**
	 * Every label, file suffix, table name and column name in the class comes from this table by
	 * index; it is filled once by the static block.
	 */
	private static final String s[];

	static
	{
		// two packed strings of length-prefixed chunks, each char xor-ed with a rotating mask
		String[]	table	= new String[50];
		int			count	= 0;
		String		packed	= "";
		int			length	= packed.length();
		char		chunk	= '\b';
		int			pos		= -1;
		int			key		= 122;
		boolean		second	= false;
		while (true)
		{
			pos++;
			if (length == 0) break;
			char[]	chars	= packed.substring(pos, pos + chunk).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0:		mask = 32;	break;
					case 1:		mask = 27;	break;
					case 2:		mask = 104;	break;
					case 3:		mask = 53;	break;
					case 4:		mask = 65;	break;
					case 5:		mask = 67;	break;
					default:	mask = 123;	break;
				}
				// Each character is XORed with the current key combined with one of seven masks
				// picked by its position in the chunk, so the mask cycle restarts with every
				// chunk.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			// Each restored chunk fills the next table slot.
			table[count++] = new String(chars).intern();
			// The character after a chunk gives the next chunk's length; when the text is used up,
			// the loop switches once to the second packed text with its own first length and key,
			// then stops after that one.
			if ((pos += chunk) < length)
			{
				chunk = packed.charAt(pos);
				continue;
			}
			if (second)
				break;
			second	= true;
			packed	= "";
			length	= packed.length();
			chunk	= '\u0016';
			pos		= -1;
			key		= 93;
		}
		s = table;
	}
}
