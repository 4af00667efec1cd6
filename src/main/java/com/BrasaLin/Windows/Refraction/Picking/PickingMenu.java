package com.BrasaLin.Windows.Refraction.Picking;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Tools.Tools_Chooser;
import com.PecosCore.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Export.ExportDirectoryFlagAction;
import com.BrasaLin.Action.Export.ExportShotAction;
import com.BrasaLin.Action.Export.ExportShotTimes;
import com.BrasaLin.Action.Export.ExportSubdirectories;
import com.BrasaLin.Action.Export.SyntheticExport;
import com.BrasaLin.Action.Export.TraceExportAction;
import com.BrasaLin.Action.Import.ImportTraceValues;
import com.BrasaLin.Action.QC.QcAction;
import com.BrasaLin.Action.TraceTable.AutoPickAction;
import com.BrasaLin.Action.TraceTable.TraceOffsetStats;
import com.BrasaLin.Data.TraceTable.LayerScan;
import com.BrasaLin.Data.TraceTable.LogColumn;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.Picking.PickDialog2.Mode;
import com.BrasaLin.Windows.Refraction.RefractionDialog2;
import com.BrasaLin.Windows.Refraction.RefractionWindow;
import com.BrasaLin.Windows.Shared.InputFormDialog;
import com.BrasaLin.Windows.Synthetic.SyntheticSettingsDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class PickingMenu implements ActionListener
{
    protected JMenu pickMenu;
    protected JMenuItem refreshItem, displayItem, configItem, toolsItem, stationItem, fileTableItem, geometryItem;
    protected JMenuItem inspectorItem, viewerItem, dialogItem, windowItem;
    protected JMenuItem pickToolItem;
    protected JMenuItem splitItem, exportQcItem, autoPickItem, traceTableItem;
    protected JMenuItem exportSaveItem, exportSaveFlagItem, exportDirItem, exportDirFlagItem, syntheticItem, segyItem;
    protected JMenuItem exportShotItem, importShotItem;
    protected JMenu coordsMenu;
    protected JMenuItem coordsItem, coordsFlagItem, coordsNoFlagItem;
    protected JMenuItem ffidItem, ffidReadItem, ffidPointItem, ffidPointSeparateItem, combinedItem, combinedFlagItem, linePointItem, linePointFlagItem;
    protected JMenu lineMenu;
    protected JMenuItem addColumnItem, clearPicksItem, clearAllItem, autoPickSettingsItem, picksOffItem, picksOffFlagItem, scaleColumnItem;
    protected JMenuItem velocityPickItem, layerPickItem;

    protected NewColumnDialog columnPicker;
    protected ColumnExportDialog autoPicker;
    protected PickDialog3 picksSetter, picksFlagSetter;

    protected com.BrasaLin.Windows.Synthetic.SyntheticSettingsDialog syntheticDialog;
    protected com.BrasaLin.Windows.Segy.PathPickerDialog segyDialog;

    protected ImportDialog velocityTool;
    InputFormDialog velocityDialog, velocityDialogAlt;

    protected PickingSettingsDialog viewerWindow;

    private static final String[] strings;
    // Decodes the encoded string table used for menu texts and messages.
    static {
        String[] table = new String[129];
        int tableIndex = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0002';
        int position = -1;
        outer:
        while (true)
        {
            int key = 44;
            position++;
            if (encodedLength == 0) { strings = table; break outer; }
            String chunk = encoded.substring(position, position + chunkLength);
            int state = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                for (int offset = 0; offset < chars.length; offset++)
                {
                    int keyMask;
                    switch (offset % 7) {
                        case 0:
                            keyMask = 82;
                            break;
                        case 1:
                            keyMask = 28;
                            break;
                        case 2:
                            keyMask = 66;
                            break;
                        case 3:
                            keyMask = 30;
                            break;
                        case 4:
                            keyMask = 34;
                            break;
                        case 5:
                            keyMask = 26;
                            break;
                        default:
                            keyMask = 68;
                            break;
                    }
                    chars[offset] = (char)(chars[offset] ^ (key ^ keyMask));
                }
                String decoded = new String(chars).intern();
                switch (state)
                {
                    case 0:
                        table[tableIndex++] = decoded;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        strings = table;
                        break outer;
                    default:
                        table[tableIndex++] = decoded;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '1';
                        position = -1;
                        break;
                }
                key = 91;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                state = 0;
            }
        }
    }

    public PickingMenu(JMenuBar menuBar)
    {
        pickMenu = new JMenu(strings[19]);
        coordsMenu = new JMenu(strings[17]);
        lineMenu = new JMenu(strings[20]);
        columnPicker = new NewColumnDialog();
        autoPicker = new ColumnExportDialog();
        picksSetter = new PickDialog3(false);
        picksFlagSetter = new PickDialog3(true);
        try
        {
            RefractionContext refractionContext = RefractionContext.getInstance();
            ParameterTree pt = refractionContext.getParameters();
            String useGridKey = pt.string_get(strings[48], strings[123]);
            boolean useGrid = useGridKey.equalsIgnoreCase(strings[2]);
            boolean useExpandedMenu = refractionContext.isAdvancedMode();
            menuBar.add(pickMenu);

            refreshItem = createItem(pickMenu, strings[96]);
            pickMenu.addSeparator();
            displayItem = createItem(pickMenu, strings[98]);
            configItem = createItem(pickMenu, strings[37]);
            if (useExpandedMenu) {
                toolsItem = createItem(pickMenu, strings[120]);
                stationItem = createItem(pickMenu, strings[78]);
            }
            pickMenu.addSeparator();
            fileTableItem = createItem(pickMenu, strings[7]);
            geometryItem = createItem(pickMenu, strings[115]);
            pickMenu.addSeparator();
            autoPickItem = createItem(pickMenu, strings[90]);
            pickMenu.addSeparator();
            dialogItem = createItem(pickMenu, strings[92]);
            windowItem = createItem(pickMenu, strings[34]);
            pickMenu.addSeparator();
            viewerItem = createItem(pickMenu, strings[1]);
            inspectorItem = createItem(pickMenu, null);
            pickToolItem = createItem(pickMenu, null);
            pickMenu.addSeparator();

            pickMenu.add(coordsMenu);
            coordsItem = createItem(coordsMenu, strings[11]);
            coordsFlagItem = createItem(coordsMenu, strings[91]);
            coordsNoFlagItem = createItem(coordsMenu, strings[54]);
            coordsMenu.addSeparator();
            ffidItem = createItem(coordsMenu, strings[25]);
            ffidReadItem = createItem(coordsMenu, strings[72]);
            coordsMenu.addSeparator();
            ffidPointItem = createItem(coordsMenu, strings[4]);
            ffidPointSeparateItem = createItem(coordsMenu, strings[35]);
            coordsMenu.addSeparator();
            combinedItem = createItem(coordsMenu, strings[47]);
            combinedFlagItem = createItem(coordsMenu, null);
            coordsMenu.addSeparator();
            linePointItem = createItem(coordsMenu, strings[110]);
            linePointFlagItem = createItem(coordsMenu, strings[6]);

            pickMenu.add(lineMenu);
            addColumnItem = createItem(lineMenu, strings[8]);
            clearPicksItem = createItem(lineMenu, strings[109]);
            clearAllItem = createItem(lineMenu, strings[80]);
            autoPickSettingsItem = createItem(lineMenu, strings[22]);
            picksOffItem = createItem(lineMenu, strings[79]);
            picksOffFlagItem = createItem(lineMenu, strings[94]);
            scaleColumnItem = createItem(lineMenu, null);
            lineMenu.addSeparator();
            velocityPickItem = createItem(lineMenu, strings[111]);
            layerPickItem = createItem(lineMenu, strings[41]);
            pickMenu.addSeparator();
            traceTableItem = createItem(pickMenu, strings[105]);
            splitItem = createItem(pickMenu, strings[45]);
            exportQcItem = createItem(pickMenu, strings[104]);
            exportSaveItem = createItem(pickMenu, strings[71]);
            exportSaveFlagItem = createItem(pickMenu, strings[31]);
            exportDirItem = createItem(pickMenu, strings[82]);
            exportDirFlagItem = createItem(pickMenu, strings[55]);
            syntheticItem = createItem(pickMenu, strings[75]);
            pickMenu.addSeparator();
            segyItem = createItem(pickMenu, strings[101]);
            if (useGrid)
            {
                pickMenu.addSeparator();
                exportShotItem = createItem(pickMenu, strings[106]);
                importShotItem = createItem(pickMenu, strings[83]);
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected JMenuItem createItem(JMenu menu, String s)
    {
        try
        {
            JMenuItem item = new JMenuItem(s);
            menu.add(item);
            item.addActionListener(this);
            return item;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    protected void doubleColumnValues()
    {
        RefractionContext[] set = RefractionRegistry.getContexts();
        try
        {
            RefractionContext refractionContext = RefractionContext.getInstance();
            ITraceTable sorted = refractionContext.getTraceSource().traceTable();
            if (!sorted.column_exists(strings[58])) return;
            int column = sorted.column_indexOfColumn(strings[58]);
            for (long ind = 0L; ind < sorted.rowCount(); ind++)
            {
                float value = sorted.getFloat(ind, column);
                try
                {
                    if (set == null) return;
                    if (value >= 0.0) sorted.putFloat(ind, column, 2.0f * value);
                }
                catch (Exception ex) {
                    throw ex;
                }
                try
                {
                    if (ind % 200000L == 0L) System.out.println(strings[122] + ind);
                }
                catch (Exception ex) {
                    throw ex;
                }
            }
            sorted.saveCurrentSection();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void applyVelocityScan() {
        try
        {
            int shouldRun = JOptionPane.showConfirmDialog(null, strings[127], strings[60], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
            if (shouldRun != JOptionPane.OK_OPTION) return;
            try
            {
                if (velocityDialog == null) velocityDialog = new InputFormDialog(null, strings[42], strings[87], strings[84], strings[53]);
            }
            catch (Exception ex) {
                throw ex;
            }
            velocityDialog.display();
            if (!velocityDialog.confirmed) return;
            double init = velocityDialog.getFieldDouble(0, 3000, 500, 10000);
            double vstep = velocityDialog.getFieldDouble(1, 500, 100, 2000);
            double vmax = velocityDialog.getFieldDouble(2, init + 100, init + 50, 30000);
            double exponent = (vmax - init) / vstep;
            LogColumn column = new LogColumn();
            column.exponent = exponent;
            column.velocity = init;
            ITraceTable table = RefractionContext.getInstance().getTraceSource().traceTable();
            column.scan(table, null);
            JOptionPane.showMessageDialog(null, strings[86], strings[86], JOptionPane.INFORMATION_MESSAGE);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void applyLayerScan() {
        try
        {
            int shouldRun = JOptionPane.showConfirmDialog(null, strings[126], strings[26], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
            if (shouldRun != JOptionPane.OK_OPTION) return;
            try
            {
                if (velocityDialogAlt == null) velocityDialogAlt = new InputFormDialog(null, strings[97], strings[107], strings[0], strings[24], strings[113], strings[62]);
            }
            catch (Exception ex) {
                throw ex;
            }
            InputFormDialog d = velocityDialogAlt;
            d.setFieldText(0, strings[39]);
            d.setFieldText(1, strings[27]);
            d.setFieldText(2, strings[13]);
            d.setFieldText(3, "");
            d.setFieldText(4, strings[77]);
            velocityDialogAlt.display();
            if (!velocityDialogAlt.confirmed) return;
            double v0 = velocityDialogAlt.getFieldDouble(0, 3000, 500, 10000);
            double e1 = velocityDialogAlt.getFieldDouble(1, 100, -100, 100000);
            double v1 = velocityDialogAlt.getFieldDouble(2, v0 + 100, v0 + 50, 30000);
            double e2 = velocityDialogAlt.getFieldDouble(3, e1 - 400, e1 - 5000, e1 - 50);
            double v2 = velocityDialogAlt.getFieldDouble(4, v1 + 100, v1 + 50, 30000);
            LayerScan column = new LayerScan();
            column.velocities[0] = v0; column.velocities[1] = v1; column.velocities[2] = v2;
            column.exponents[1] = e1; column.exponents[2] = e2;
            ITraceTable table = RefractionContext.getInstance().getTraceSource().traceTable();
            column.scan(table, null);
            JOptionPane.showMessageDialog(null, strings[40], strings[86], JOptionPane.INFORMATION_MESSAGE);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try
        {
            RefractionContext refractionContext = RefractionContext.getInstance();
            ParameterTree pt = refractionContext.getParameters();
            String expert = pt.string_get(strings[124], strings[33]);
            boolean isExpert = expert.equalsIgnoreCase(strings[21]);

            IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
            if (e.getSource() == autoPickItem)
            {
                InputFormDialog dialog = new InputFormDialog(null, strings[56], strings[117], strings[3], strings[114]);
                dialog.setFieldText(0, strings[64]);
                dialog.setFieldText(1, strings[5]);
                dialog.setFieldText(2, strings[73]);
                dialog.showWithButtonText(strings[16]);
                if (!dialog.confirmed) return;
                double sensitivity = dialog.getFieldDouble(0, 5000, 500, 20000);
                double baseline = dialog.getFieldDouble(1, 1000, 100, 10000);
                double window = dialog.getFieldDouble(2, 30000, 2000, 100000);
                refractionContext.setSettings(sensitivity, window, baseline);
                refractionContext.runAction(new AutoPickAction());
            }
            else if (e.getSource() == layerPickItem)
            {
                applyLayerScan();
            }
            else if (e.getSource() == velocityPickItem)
            {
                applyVelocityScan();
            }
            else if (e.getSource() == refreshItem) {
                refractionContext.refresh();
            }
            else if (e.getSource() == ffidPointItem)
            {
                PickDialog2 dialog = new PickDialog2(false, Mode.FFIDPointNumber, true);
                dialog.show();
            }
            else if (e.getSource() == ffidItem)
            {
                PickDialog2 dialog = new PickDialog2(false, Mode.FFID, true);
                dialog.show();
            }
            else if (e.getSource() == coordsItem)
            {
                PickDialog2 dialog = new PickDialog2(false, Mode.Coords, true);
                dialog.show();
            }
            else if (e.getSource() == combinedItem)
            {
                PickDialog2 dialog = new PickDialog2(false, Mode.CombinedLinePoint, true);
                dialog.show();
            }
            else if (e.getSource() == linePointItem)
            {
                PickDialog2 dialog = new PickDialog2(false, Mode.LinePoint, true);
                dialog.show();
            }
            else if (e.getSource() == importShotItem)
            {
                if (!refractionContext.shotTable().column_exists(strings[108]))
                {
                    JOptionPane.showMessageDialog(null, strings[119], strings[51], JOptionPane.ERROR_MESSAGE);
                    return;
                }
                ITraceTable traces = refractionContext.getTraceSource().traceTable();
                if (!traces.column_exists(strings[46]))
                {
                    JOptionPane.showMessageDialog(null, strings[38], strings[95], JOptionPane.ERROR_MESSAGE);
                    return;
                }
                String fname = Tools_Chooser.getFileName();
                if (fname == null) return;
                InputFormDialog dialog = new InputFormDialog(null, strings[99], strings[88]);
                dialog.setFieldText(0, "");
                dialog.showWithButtonText(strings[61]);
                if (!dialog.confirmed) return;
                ImportTraceValues action = new ImportTraceValues();
                action.fileName = fname;
                action.offset = dialog.getFieldDouble(0, 0.0, -10000, 10000);
                refractionContext.runAction(action);
            }
            else if (e.getSource() == exportShotItem)
            {
                if (!refractionContext.shotTable().column_exists(strings[102]))
                {
                    JOptionPane.showMessageDialog(null, strings[93], strings[103], JOptionPane.ERROR_MESSAGE);
                    return;
                }
                String fname = Tools_Chooser.getSaveFileName(strings[50]);
                if (fname == null) return;
                ExportShotAction action = new ExportShotAction();
                action.outputFile = fname;
                action.columnName = strings[69];
                refractionContext.runAction(action);
            }
            else if (e.getSource() == coordsNoFlagItem)
            {
                PickDialog2 dialog = new PickDialog2(true, Mode.Coords, false);
                dialog.show();
            }
            else if (e.getSource() == coordsFlagItem)
            {
                PickDialog2 dialog = new PickDialog2(true, Mode.Coords, true);
                dialog.show();
            }
            else if (e.getSource() == ffidPointSeparateItem)
            {
                if (!refractionContext.shotTable().column_exists(strings[112]))
                {
                    JOptionPane.showMessageDialog(null, strings[28], strings[43], JOptionPane.ERROR_MESSAGE);
                    return;
                }
                PickDialog2 dialog = new PickDialog2(true, Mode.FFIDPointNumber, true);
                dialog.show();
            }
            else if (e.getSource() == ffidReadItem)
            {
                if (!refractionContext.shotTable().column_exists(strings[14]))
                {
                    JOptionPane.showMessageDialog(null, strings[118], strings[43], JOptionPane.ERROR_MESSAGE);
                    return;
                }
                ITraceTable traces = refractionContext.getTraceSource().traceTable();
                if (!traces.column_exists(strings[85]))
                {
                    JOptionPane.showMessageDialog(null, strings[10], strings[43], JOptionPane.ERROR_MESSAGE);
                    return;
                }
                PickDialog2 dialog = new PickDialog2(true, Mode.FFID, true);
                dialog.show();
            }
            else if (e.getSource() == combinedFlagItem)
            {
                PickDialog2 dialog = new PickDialog2(true, Mode.CombinedLinePoint, true);
                dialog.show();
            }
            else if (e.getSource() == linePointFlagItem)
            {
                PickDialog2 dialog = new PickDialog2(true, Mode.LinePoint, true);
                dialog.show();
            }
            else if (e.getSource() == scaleColumnItem)
            {
                doubleColumnValues();
            }
            else if (e.getSource() == pickToolItem)
            {
                try
                {
                    if (velocityTool == null) velocityTool = new ImportDialog();
                    velocityTool.showDialog();
                    if (velocityTool.accepted) velocityTool.addImportStep();
                }
                catch (Exception ex) {
                    throw ex;
                }
            }
            else if (e.getSource() == windowItem)
            {
                new RefractionWindow();
            }
            else if (e.getSource() == dialogItem)
            {
                new RefractionDialog2(false);
            }
            else if (e.getSource() == viewerItem)
            {
                String className = DelayTimeApplier.class.getName();
                manager.showComponent(className, strings[12], strings[1], true);
            }
            else if (e.getSource() == inspectorItem)
            {
                String className = InspectorComponent.class.getName();
                manager.showComponent(className, strings[116], strings[128], false);
            }
            else if (e.getSource() == stationItem)
            {
                SharedApplicationData d = SharedApplicationData.singleton();
                d.v = strings[44];
                String className = ProfileComponent.class.getName();
                manager.showComponent(className, strings[65], strings[29], false);
            }
            else if (e.getSource() == toolsItem)
            {
                SharedApplicationData d = SharedApplicationData.singleton();
                d.v = strings[59];
                String className = ProfileComponent.class.getName();
                manager.showComponent(className, strings[67], strings[70], false);
            }
            else if (e.getSource() == configItem)
            {
                SharedApplicationData d = SharedApplicationData.singleton();
                d.v = strings[81];
                String className = ProfileComponent.class.getName();
                manager.showComponent(className, strings[30], strings[121], false);
            }
            else if (e.getSource() == displayItem)
            {
                SharedApplicationData d = SharedApplicationData.singleton();
                d.v = strings[100];
                String className = ProfileComponent.class.getName();
                manager.showComponent(className, strings[32], strings[68], false);
            }
            else if (e.getSource() == fileTableItem)
            {
                String className = FileComponent.class.getName();
                manager.showComponent(className, strings[89], strings[74], false);
            }
            else if (e.getSource() == geometryItem)
            {
                String className = GeometryComponent.class.getName();
                manager.showComponent(className, strings[76], strings[15], false);
            }
            else if (e.getSource() == addColumnItem)
            {
                ITraceTable actualTable = refractionContext.getTraceSource().traceTable();
                if (actualTable.needToExpandTableMemory(DataType.Float))
                {
                    JOptionPane.showMessageDialog(null, strings[66], strings[9], JOptionPane.ERROR_MESSAGE);
                    return;
                }
                columnPicker.showDialog();
                if (columnPicker.accepted)
                    Messenger.broadcast(Messenger.Message.PickColumnAdded, null, null);
            }
            else if (e.getSource() == picksOffFlagItem)
            {
                picksFlagSetter.showDialog();
                if (picksFlagSetter.changed)
                    Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
            }
            else if (e.getSource() == picksOffItem)
            {
                picksSetter.showDialog();
                if (picksSetter.changed)
                    Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
            }
            else if (e.getSource() == clearPicksItem)
            {
                PickDialog.getInstance().showDialog(null);
                if (PickDialog.getInstance().finished) Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
            }
            else if (e.getSource() == clearAllItem)
            {
                ColumnArithmeticDialog.getInstance().showDialog(null);
                if (ColumnArithmeticDialog.getInstance().finished) Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
            }
            else if (e.getSource() == autoPickSettingsItem)
            {
                if (!isExpert)
                {
                    JOptionPane.showMessageDialog(null, strings[49], strings[36], JOptionPane.WARNING_MESSAGE);
                    return;
                }
                autoPicker.showDialog();
            }
            else if (e.getSource() == traceTableItem)
            {
                refractionContext.runAction(new TraceOffsetStats());
            }
            else if (e.getSource() == exportQcItem)
            {
                refractionContext.runAction(new QcAction());
            }
            else if (e.getSource() == splitItem)
            {
                if (viewerWindow == null) viewerWindow = new PickingSettingsDialog();
                viewerWindow.showDialog();
                if (!viewerWindow.confirmed) return;
                viewerWindow.submit();
            }
            else if (e.getSource() == exportDirFlagItem)
            {
                String fname = Tools_Chooser.getDirectory(strings[23]);
                if (fname == null) return;
                ExportSubdirectories action = new ExportSubdirectories();
                action.targetPath = fname;
                refractionContext.runAction(action);
            }
            else if (e.getSource() == exportDirItem)
            {
                String fname = Tools_Chooser.getDirectory(strings[57]);
                if (fname == null) return;
                ExportDirectoryFlagAction action = new ExportDirectoryFlagAction();
                if (refractionContext.getFlowCounter().isValid())
                {
                    int choice = JOptionPane.showConfirmDialog(null, strings[52], "", JOptionPane.YES_NO_OPTION);
                    action.useFilter = choice == JOptionPane.YES_OPTION;
                    action.selection = refractionContext.getFlowCounter();
                }
                action.outputPath = fname;
                refractionContext.runAction(action);
            }
            else if (e.getSource() == syntheticItem)
            {
                if (syntheticDialog == null) syntheticDialog = new SyntheticSettingsDialog();
                syntheticDialog.show();
                if (!syntheticDialog.accepted) return;
                SyntheticExport action = new SyntheticExport();
                action.basePath = syntheticDialog.getDirectory();
                action.parameters = syntheticDialog.getParameters();
                refractionContext.runAction(action);
            }
            else if (e.getSource() == segyItem)
            {
                if (segyDialog == null) segyDialog = new com.BrasaLin.Windows.Segy.PathPickerDialog();
                segyDialog.display();
                if (!segyDialog.accepted) return;
            }
            else if (e.getSource() == exportSaveFlagItem)
            {
                String fname = Tools_Chooser.getSaveFileName(strings[125]);
                if (fname == null) return;
                TraceExportAction action = new TraceExportAction();
                if (refractionContext.getFlowCounter().isValid())
                {
                    int choice = JOptionPane.showConfirmDialog(null, strings[18], "", JOptionPane.YES_NO_OPTION);
                    action.filterEnabled = choice == JOptionPane.YES_OPTION;
                    action.filter = refractionContext.getFlowCounter();
                }
                action.outputPath = fname;
                refractionContext.runAction(action);
            }
            else if (e.getSource() == exportSaveItem)
            {
                String fname = Tools_Chooser.getSaveFileName(strings[63]);
                if (fname == null) return;
                ExportShotTimes action = new ExportShotTimes();
                if (refractionContext.getFlowCounter().isValid())
                {
                    int choice = JOptionPane.showConfirmDialog(null, strings[18], "", JOptionPane.YES_NO_OPTION);
                    action.useFilter = choice == JOptionPane.YES_OPTION;
                    action.filter = refractionContext.getFlowCounter();
                }
                action.outputPath = fname;
                refractionContext.runAction(action);
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
