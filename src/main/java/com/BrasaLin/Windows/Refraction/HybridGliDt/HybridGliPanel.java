package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Strings;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliDtAction;
import com.BrasaLin.Math.Grid;
import com.BrasaLin.Refraction.ColumnChecks;
import com.BrasaLin.Refraction.HybridGLI.HybridGliModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.MapLayerType.CanvasLayerOrder;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Shared.InputFormDialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class HybridGliPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener
{
    protected ComboStringListWrapper directoryCombo;
    protected JButton addButton;
    protected JButton runButton;
    protected JButton refreshButton;

    protected PlotPanel mapPanel;
    protected ComboStringListWrapper itemCombo;
    protected JButton applyButton;
    protected JCheckBox primaryCheckBox = new JCheckBox(strings[16]);
    protected JCheckBox secondaryCheckBox = new JCheckBox(strings[24]);
    protected JButton redrawButton;

    protected SettingsPanel settingsPanel = new SettingsPanel();
    protected InputFormDialog nameInputDialog;

    public HybridGliPanel()
    {
        super(JSplitPane.HORIZONTAL_SPLIT);

        try {

            setLeftComponent(buildTabs());
            setRightComponent(createMapPanel());

            // Populate the directory combo
            refreshDirectories();

            // Set the preferred directory
            com.BrasaLin.Refraction.RefractionContext context = com.BrasaLin.Refraction.RefractionContext.getInstance();
            HybridGliModel gli = context.getGli();
            String selection = gli.getPreferred();
            directoryCombo.setPreferredSelected(selection);

            // Fill the item list
            refreshItemList();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected JComponent buildTabs()
    {
        try {

            JTabbedPane ret = new JTabbedPane();

            ret.addTab(strings[23], buildControlPanel());
            ret.addTab(strings[6], settingsPanel);

            return ret;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return null;
    }

    protected JComponent buildControlPanel()
    {
        try {

            LinearLayoutWidget ret = LinearLayoutWidget.vert(3, null);
            LinearLayoutWidget vert;

            // Data
            vert = ret.createVertical(0, strings[4], 0);

            directoryCombo = new ComboStringListWrapper();
            vert.addComponent(directoryCombo, 0);
            directoryCombo.listener().addListener(this);

            runButton = vert.createButton(strings[22], this, 0);
            refreshButton = vert.createButton(strings[15], this, 0);
            addButton = vert.createButton(strings[1], this, 0);

            // Viewer
            vert = ret.createVertical(0, strings[13], 0);

            itemCombo = new ComboStringListWrapper();
            vert.addHorzPair(new JLabel(strings[21]), 0, itemCombo, 10);
            itemCombo.listener().addListener(this);

            applyButton = vert.createButton(strings[20], this, 0);
            vert.addHorzPair(primaryCheckBox, 10, secondaryCheckBox, 10);
            primaryCheckBox.addActionListener(this);
            secondaryCheckBox.addActionListener(this);
            redrawButton = vert.createButton(strings[5], this, 0);

            // Map layers shown by default
            primaryCheckBox.setSelected(true);
            secondaryCheckBox.setSelected(true);

            ret.addStretch(10);
            Tools_FontChanger.changeSizeOfFont(ret, -2, null, true);
            return ret;

        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }

        return null;
    }

    protected JComponent createMapPanel()
    {
        try {

            mapPanel = new PlotPanel(true);

            return mapPanel;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return null;
    }

    public void handleGenericObjectListener(Object src, Object aux)
    {
        try {

            String auxString = null;

            if( aux != null ) {
                if( aux instanceof String ) {
                    auxString = (String)aux;
                }
            }

            com.BrasaLin.Refraction.RefractionContext context = com.BrasaLin.Refraction.RefractionContext.getInstance();
            HybridGliModel gli = context.getGli();

            if( src == directoryCombo ) {

                String preferred = directoryCombo.getSelectedString();
                gli.select(preferred, -9999.0);
                refreshItemList();
                showSelectedItem();
                return;

            } else if( src == itemCombo ) {

                showSelectedItem();
                return;

            } else if( src == gli ) {

                if( auxString == null ) return;
                if( auxString.equalsIgnoreCase(strings[0]) == false ) return;

                refreshItemList();
                return;
            }

        } catch( Exception ex ) {
            ExceptionMonitor.add(ex);
        }

    }
    @Override
    public void actionPerformed(ActionEvent event)
    {
        try {

            SharedApplicationData.singleton().getComponentManager();

            if( event.getSource() == primaryCheckBox ||
                event.getSource() == secondaryCheckBox ||
                event.getSource() == redrawButton ) {

                showSelectedItem();

            } else if( event.getSource() == applyButton ) {

                refreshItemList();

            } else if( event.getSource() == refreshButton ) {

                String shown = directoryCombo.getSelectedString();
                refreshDirectories();
                directoryCombo.setPreferredSelected(RefractionContext.getInstance().getGli().getPreferred());
                refreshItemList();
                if( !java.util.Objects.equals(shown, directoryCombo.getSelectedString()) )
                    directoryCombo.listener().broadcast(directoryCombo, null);

            } else if( event.getSource() == runButton ) {

                runProcess();

            } else if( event.getSource() == addButton ) {

                addItem();

            }

        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void updateBaseLayers()
    {
        try {

            if( primaryCheckBox.isSelected() ) {
                Grid map;
                map = ColumnChecks.createMapLayer(strings[7], 3, Color.LIGHT_GRAY);
                mapPanel.getCanvas().addPaintable(map, -9999);
            }

            if( secondaryCheckBox.isSelected() ) {
                Grid map;
                map = ColumnChecks.createMapLayer(strings[19], 3, Color.LIGHT_GRAY);
                mapPanel.getCanvas().addPaintable(map, -9999);
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void loadBasemap()
    {
        try {

            mapPanel.getCanvas().clear();

                // Basemap addition below

            Grid basemap;
            basemap = ColumnChecks.createScaledLayer(
                50.,
                50.,
                strings[8],
                true);

            if( basemap != null ) {
                mapPanel.getCanvas().addPaintable(
                        basemap,
                        0);
            }

            updateBaseLayers();
            mapPanel.setTitle(itemCombo.getSelectedString());

            mapPanel.getCanvas().getAxes().setLayerOrder(CanvasLayerOrder.Basemap);

            mapPanel.getCanvas().refresh();

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void showSelectedItem()
    {
        try {

            mapPanel.getCanvas().clear();

                // Basemap addition below

            com.BrasaLin.Refraction.RefractionContext context = com.BrasaLin.Refraction.RefractionContext.getInstance();
            HybridGliModel gli = context.getGli();
            Grid grid = gli.getGrid(itemCombo.getSelectedString());

            if( grid != null )
                mapPanel.getCanvas().addPaintable(grid, 0);

            updateBaseLayers();
            mapPanel.setTitle(itemCombo.getSelectedString());
            mapPanel.getCanvas().getAxes().setLayerOrder(CanvasLayerOrder.Basemap);

            mapPanel.getCanvas().refresh();

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void refreshItemList()
    {
        try {

            com.BrasaLin.Refraction.RefractionContext context = com.BrasaLin.Refraction.RefractionContext.getInstance();
            HybridGliModel gli = context.getGli();

            itemCombo.setStringArray(gli.getItemNames());
            settingsPanel.refresh();

        } catch( Exception ex ) {
            ExceptionMonitor.add(ex);
        }

    }
    protected void refreshDirectories()
    {
        try {

            com.BrasaLin.Refraction.RefractionContext context = com.BrasaLin.Refraction.RefractionContext.getInstance();
            String dirName = context.projectPath();
            ArrayList<String> dirs = Tools_FileSystem.subdirectories(dirName, false);

            directoryCombo.setStringArray(dirs);

        } catch( Exception ex ) {
            ExceptionMonitor.add(ex);
        }
    }
    protected void runProcess()
    {
        try {

            HybridGliDtAction act = new HybridGliDtAction();

            act.parameters.bool_put(strings[12], false);
            act.parameters.bool_put(strings[9], false);

            com.BrasaLin.Refraction.RefractionContext context = com.BrasaLin.Refraction.RefractionContext.getInstance();
            context.runAction(act);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    protected void addItem()
    {
        try {

            if( nameInputDialog == null ) {
                nameInputDialog = new InputFormDialog(
                        null,
                        strings[18],
                        strings[2],
                        strings[11]);
            }

            nameInputDialog.display();
            if( !nameInputDialog.confirmed ) return;
            String name = nameInputDialog.getFieldText(0);
            double val = nameInputDialog.getFieldDouble(1, 3000.0, 500.0, 20000.0);

            if( name == null ) return;
            if( name.length() < 1 ) return;

            name = Tools_Strings.removeSpace(name);
            if( name.length() < 2 ) return;

            com.BrasaLin.Refraction.RefractionContext context = com.BrasaLin.Refraction.RefractionContext.getInstance();
            String path = context.projectPath() + "" + name;
            if( Tools_FileSystem.exists_path(path) ) {
                JOptionPane.showMessageDialog(null, strings[10], strings[3], JOptionPane.ERROR_MESSAGE);
                return;
            }

            com.BrasaLin.Refraction.RefractionContext context2 = RefractionContext.getInstance();
            context2.getGli().select(name, val);
            refreshDirectories();
            directoryCombo.setSelectedItem(name);

            HybridGliDtAction act = new HybridGliDtAction();

            act.parameters.bool_put(strings[14], false);
            act.parameters.bool_put(strings[17], false);

            com.BrasaLin.Refraction.RefractionContext context3 = RefractionContext.getInstance();
            context3.runAction(act);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    private static final String [] strings;

    // Decodes the packed string table at class load
    static {
        String[] decoded = new String[25];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\t';
        int pos = -1;
        outer: while (true) {
            int salt = 1;
            pos++;
            if (packedLength == 0) { strings = decoded; break outer; }
            String chunk = packed.substring(pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (mode) {
                            case 0:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(pos);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(pos);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\u0005';
                                pos = -1;
                                break;
                        }
                        salt = 63;
                        pos++;
                        chunk = packed.substring(pos, pos + chunkLength);
                        mode = 0;
                        break;
                    }
                    int key;
                    switch (index % 7) {
                        case 0:
                            key = 98;
                            break;
                        case 1:
                            key = 37;
                            break;
                        case 2:
                            key = 29;
                            break;
                        case 3:
                            key = 117;
                            break;
                        case 4:
                            key = 16;
                            break;
                        case 5:
                            key = 97;
                            break;
                        default:
                            key = 98;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (salt ^ key));
                    index++;
                }
            }
        }
    }
}
