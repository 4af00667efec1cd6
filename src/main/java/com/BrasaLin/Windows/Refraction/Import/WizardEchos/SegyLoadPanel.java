/*
 * Runs the wizard page that loads SEG-Y files into two tables and shows them. Pressing the run
 * button calls loadFiles, which opens every file named by the wizard, totals their traces and
 * applies the optional trace limit. It then calls loadTraces for each file, which reads trace
 * headers in chunks into an Ensemble and hands each chunk to both TableParsers. The parsers fill
 * mainData and auxData and count conflicts, and that count decides whether reading continues and
 * whether the result is reported as clean. Afterwards the four JTables and the point plot are
 * rebuilt from the filled tables, while validatePage reports the wizard settings' state in
 * statusLabel.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.PecosCore.Data.ByteBuffer_Shared;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Geometry.TableParser;
import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Java2D.Java2D_PointSymbol;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Echos.SettingsPanel;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Segy.DictionaryPanel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

/**
 * Acts as a wizard page that listens to the settings panel, the wizard's header reader, its
 * buttons and the file combo; most handlers catch every exception and pass it to ExceptionMonitor
 * instead of letting it reach Swing.
 */
public class SegyLoadPanel extends LinearLayoutWidget implements WizardPage,ActionListener, GenericObjectListener.Listener, ItemListener, PropertyChangeListener {

    /**
     * Owner wizard, which supplies the file names, settings, inputs and the shared headerReader
     * used to decode trace headers.
     */
    protected EchoImportPage wizard;
    protected GenericObjectListener listener = new GenericObjectListener();
    protected SettingsPanel settingsPanel;
    protected JLabel statusLabel = new JLabel(" ", SwingConstants.CENTER);
    protected JLabel detailLabel = new JLabel(" ");
    protected JButton runButton;
    protected JProgressBar progressBar = new JProgressBar();
    protected JLabel fileLabel = new JLabel("", SwingConstants.CENTER);
    protected JRadioButton allTracesRadio = new JRadioButton(strings[4]);
    protected JRadioButton limitRadio = new JRadioButton(strings[18]);
    protected ButtonGroup radioGroup = new ButtonGroup();
    protected JTextField limitField = new JTextField(strings[21]);
    protected JTable mainTable = new JTable();
    protected JTable auxTable = new JTable();
    /**
     * mainData/mainParser and auxData/auxParser are replaced as pairs on every loadFiles run; each
     * parser writes into the table it was built on, and their summed totalConflicts() controls how
     * far loading goes.
     */
    protected Table_Abstract mainData;
    protected TableParser mainParser;
    protected Table_Abstract auxData;
    protected TableParser auxParser;
    /**
     * Number of traces processed so far.
     */
    protected long processedTraces = 0;
    /**
     * Total number of traces.
     */
    protected long totalTraces = 0;
    protected JTable headerTable = new JTable();
    protected JTable auxHeaderTable = new JTable();
    protected PlotPanel plotPanel;
    protected DictionaryPanel segyPanel;
    protected JButton populateButton;
    protected JComboBox<String> fileCombo = new JComboBox<>();
    /**
     * maximum number of traces to read.
     */
    protected int maxTraces = 1000000000;


//////////////////////////////////////////////////////////////////////
                                // METHODS
//////////////////////////////////////////////////////////////////////

    public SegyLoadPanel(EchoImportPage wizard0) {

        super(Direction.Vertical, 3, null);

        try {
            // The header reader is made read-only here and this page is registered on it, so any
            // message it sends triggers validatePage through handleGenericObjectListener.
            this.wizard = wizard0;
            this.wizard.headerReader.editable = false;
            this.wizard.headerReader.getListenerController().addListener(this);

            // settings panel
            settingsPanel = new SettingsPanel(wizard.settings, true, strings[11]);
            // Settings edits arrive as property changes, and propertyChange revalidates the page
            // for those coming from settingsPanel.
            settingsPanel.addPropertyChangeListener(this);
            JTabbedPane pane = new JTabbedPane();
            pane.addTab(strings[19], settingsPanel);
            this.addComponent(pane, 10);

            // status panel
            LinearLayoutWidget statusPanel = this.createHorizontal(0, null, 0);
            statusPanel.addComponent(statusLabel, 10);
            Tools_FontChanger.changeSizeOfFont(statusLabel, 3);
            statusLabel.setForeground(Color.red);
            statusLabel.setText(strings[6]);

        } catch (Exception ee) {
            ExceptionMonitor.add(ee);
        }
    }

    protected JComponent createFilterPanel() {

        try {
            // Builds the run controls above a tabbed view holding the two data tables, the two
            // header tables and the plot; returns null if any step throws.
            LinearLayoutWidget panel = vert(0, null);

            LinearLayoutWidget buttonPanel = panel.createHorizontal(3, null, 0);
            radioGroup.add(allTracesRadio);
            radioGroup.add(limitRadio);
            buttonPanel.addComponent(allTracesRadio, 0);
            buttonPanel.addComponent(limitRadio, 0);
            buttonPanel.addComponent(limitField, 2);
            // The limit option starts selected, so unless the user changes it loadFiles caps the
            // trace count with the value in limitField.
            limitRadio.setSelected(true);
            runButton = buttonPanel.createButton(strings[14], this, 0);
            buttonPanel.addComponent(progressBar, 4);
            buttonPanel.addComponent(fileLabel, 12);
            // The bar runs from 0 to 1000 so loadTraces can report progress in tenths of a
            // percent.
            progressBar.setMaximum(1000);
            progressBar.setMinimum(0);

            JTabbedPane tabs = new JTabbedPane();
            tabs.addTab(strings[24], new JScrollPane(mainTable));
            mainTable.setGridColor(Color.black);
            mainTable.setShowGrid(true);
            tabs.addTab(strings[13], new JScrollPane(auxTable));
            auxTable.setGridColor(Color.black);
            auxTable.setShowGrid(true);
            tabs.addTab(strings[1], new JScrollPane(headerTable));
            headerTable.setGridColor(Color.black);
            headerTable.setShowGrid(true);
            tabs.addTab(strings[3], new JScrollPane(auxHeaderTable));
            auxHeaderTable.setGridColor(Color.black);
            auxHeaderTable.setShowGrid(true);
            plotPanel = new PlotPanel(false);
            plotPanel.enableZoom(true, true);
            tabs.addTab(strings[16], plotPanel);
            panel.addComponent(tabs, 10);

            return panel;

        } catch (Exception ee) {
            ExceptionMonitor.add(ee);

        }
        return null;
    }

    protected void updateEnabledState() {

        // Refills fileCombo from wizard.fileNames; a nonzero control flag ends the loop after the
        // first name is added.
        int flag = EchoImportPage.controlFlag();
        try {
            // clear the combo
            fileCombo.removeAllItems();

            // show an empty file if there aren't any files
            if (wizard.fileNames.size() < 1) {
                // With no file names the dictionary panel is given a fresh Segy that has no file
                // set, so it shows nothing from a previous selection.
                segyPanel.setSegy(new Segy());
                return;
            }

            // display the file names
            for (String name : wizard.fileNames) {
                fileCombo.addItem(name);
                if (flag != 0)  return;
            }
            // Selecting the first entry lets the combo's selection handling load that file into
            // segyPanel.
            fileCombo.setSelectedIndex(0);

        } catch (Exception ee) {
            ExceptionMonitor.add(ee);

        }
    }

    protected void loadFiles() {

        // a non-zero flag stops the loops early
        int flag = EchoImportPage.controlFlag();
        // The tables are blanked and the progress bar reset before any file is opened, so a failed
        // or stopped run never leaves results from an earlier run on screen.
        try {
            // clear previous tables
            mainTable.setModel(new DefaultTableModel());
            auxTable.setModel(new DefaultTableModel());
            headerTable.setModel(new DefaultTableModel());
            auxHeaderTable.setModel(new DefaultTableModel());
            progressBar.setValue(0);

            // create the main and aux tables
            mainData = new Table_Memory();
            mainData.setName(strings[0]);
            mainParser = new TableParser(mainData);
            auxData = new Table_Memory();
            auxData.setName(strings[7]);
            auxParser = new TableParser(auxData);

            // open the segy files
            ArrayList<Segy> segyList = new ArrayList<>();
            // Both counters are reset so the progress fraction in loadTraces is measured against
            // only the files of this run.
            totalTraces = 0;
            processedTraces = 0;
            fileLabel.setForeground(Color.red);
            boolean limit = false;
            boolean stopped = false;
            for (String filename : wizard.fileNames) {
                Segy segy = new Segy();
                segy.setFileName(filename);
                boolean good = segy.isFileOK();
                // A nonzero flag stops the scan at the current file and lets that file's isFileOK
                // result decide whether the limit is applied.
                if (flag != 0) {
                    limit = good;
                    stopped = true;
                    break;
                }
                // One unreadable file aborts the whole load before any traces are read, leaving
                // its name in fileLabel and the tables empty.
                if (!good) {
                    fileLabel.setText(filename + strings[20]);
                    return;
                }
                segyList.add(segy);
                totalTraces += segy.traceCount();
            }
            // On a full scan maxTraces goes back to its large default and the limit radio decides
            // whether limitField replaces it.
            if (!stopped) {
                maxTraces = 1000000000;
                limit = limitRadio.isSelected();
            }
            // maxTraces is read from limitField by Tools_Widget.extractInteger, with 100000, 1000
            // and 1000000000 passed as the remaining arguments.
            if (limit)
                maxTraces = Tools_Widget.extractInteger(
                    limitField, 100000, 1000, 1000000000);

            // read the files
            long conflicts = 0;
            boolean interrupted = false;
            for (Segy segy : segyList) {
                // The combined conflict count is taken before each file; once it reaches 100000
                // the remaining files are skipped but the loop still runs, so the value kept after
                // the loop is the one from before the last file.
                conflicts = auxParser.totalConflicts() + mainParser.totalConflicts();
                if (flag != 0) {
                    interrupted = true;
                    break;
                }
                if (conflicts < 100000)
                    this.loadTraces(segy);
            }

            // check the file conflicts
            boolean clean;
            // After an interruption the 100000 cap is the test, but after a full run even one
            // conflict counts as not clean.
            if (interrupted) {
                clean = conflicts < 100000;
            } else {
                progressBar.setValue(0);
                conflicts = auxParser.totalConflicts() + mainParser.totalConflicts();
                clean = conflicts < 1;
            }
            if (clean) {
                fileLabel.setForeground(Color.blue);
                fileLabel.setText(String.format(
                        strings[26],
                        mainData.row_count(), auxData.row_count(), (int) totalTraces));
            }
            // A red message replaces the blue summary whenever the load was not clean or the
            // control flag is set.
            if (!clean || flag != 0) {
                fileLabel.setForeground(Color.red);
                fileLabel.setText(strings[8]);
            }

            // update the tables
            mainTable.setModel(new TableModelAdapter(mainData));
            auxTable.setModel(new TableModelAdapter(auxData));
            // The header tabs show each parser's own summary table from createSimpleTable.
            headerTable.setModel(new TableModelAdapter(mainParser.createSimpleTable()));
            auxHeaderTable.setModel(new TableModelAdapter(auxParser.createSimpleTable()));

            // update the plot
            updatePlot();

        } catch (Exception ee) {
            ExceptionMonitor.add(ee);
        }
    }

    protected void updatePlot() {

        // show the main and aux tables in the plot
        try {
            // Clears the canvas and adds one point layer per table, both plotting the column named
            // by strings[2].
            plotPanel.getCanvas().clear();

            // show the aux data-table
            plotPanel.setTitle(strings[23]);
            PointPaintable trs = new PointPaintable();
            // The aux table is drawn with plus symbols and the main table with X symbols of the
            // same size, so the two sets can be told apart where they overlap.
            trs.setTable(auxData);
            trs.setColumn(strings[2]);
            trs.showSymbols = true;
            trs.symbolSize = 3;
            trs.symbol = Java2D_PointSymbol.Plus;
            trs.setLabel(strings[9]);
            trs.setDescription(strings[30]);
            plotPanel.getCanvas().addPaintable(trs, -9999);

            // show the main data-table
            trs = new PointPaintable();
            trs.setTable(mainData);
            trs.setColumn(strings[2]);
            trs.showSymbols = true;
            trs.symbolSize = 3;
            trs.symbol = Java2D_PointSymbol.X;
            trs.setLabel(strings[5]);
            trs.setDescription(strings[17]);
            plotPanel.getCanvas().addPaintable(trs, -9999);

        } catch (Exception ee) {
            ExceptionMonitor.add(ee);
        }

        try {
            // Axes are put on the basemap layer before the refresh so that the layer order applies
            // to the repaint.
            plotPanel.getCanvas().getAxes().setLayerOrder(MapLayerType.CanvasLayerOrder.Basemap);
            plotPanel.getCanvas().refresh();

        } catch (Exception ee) {
            ExceptionMonitor.add(ee);
        }
    }

    protected void loadTraces(Segy  segy) {

        int flag = EchoImportPage.controlFlag();
        try {
            // One Ensemble is reused for every chunk; its dictionary is prepared once by the
            // header reader so fillTraceHeader can write named header values into each trace.
            Ensemble ensemble = new Ensemble();
            wizard.headerReader.prepareSeismicHeaderDictionary(ensemble.dictionary());
            int traceCursor = 0;
            // Traces are read 2000 at a time; with 1240 bytes per trace the shared buffer is asked
            // for 2,480,000 bytes.
            int traceStep = 2000;
            int traceSize = segy.bytesPerTrace() * traceStep;
            ByteBuffer buffer = ByteBuffer_Shared.buffer(0, traceSize);
            // The buffer takes the byte order from the file's binary header so the header reader
            // decodes multi-byte fields correctly.
            buffer.order(segy.binaryHeader().byteOrder);
            RandomAccessFile buffer1 = new RandomAccessFile(segy.fileName(), "");
            long conflicts = auxParser.totalConflicts() + mainParser.totalConflicts();
            // The limit is checked only at chunk starts: with maxTraces 1000 and 4500 traces the
            // first chunk still reads traces 0 to 1999, then the loop ends because the cursor is
            // 2000.
            int traceMax = Math.min((int) segy.traceCount(), maxTraces);
            while (traceCursor < traceMax && conflicts < 100000) {
                // The chunk's last index is clamped to the file's last trace: with 4500 traces the
                // chunks are 0–1999, 2000–3999 and 4000–4499, the last holding 500 traces.
                int index2 = traceCursor + traceStep - 1;
                index2 = Math.min(index2, (int) segy.traceCount() - 1);
                int traceCount = index2 - traceCursor + 1;
                // Traces from the previous chunk are cleared so each chunk is parsed once.
                ensemble.clearTraces(false);
                if (traceCount >= 1) {
                    // traces start after the 3600-byte file header
                    long position = 3600L + (long) traceCursor * segy.bytesPerTrace();
                    buffer1.seek(position);
                    int chunkSize = traceCount * segy.bytesPerTrace();
                    // Only the bytes for this chunk's traces are read into the front of the shared
                    // buffer, and each trace header is then taken from its own offset trIndex *
                    // bytesPerTrace.
                    buffer1.read(buffer.array(), 0, chunkSize);
                    boolean stopped = false;
                    for (int trIndex = 0; trIndex < traceCount; trIndex++) {
                        EnsembleTrace trace = ensemble.addTrace();
                        int startPosition = trIndex * segy.bytesPerTrace();
                        // Each header is filled straight from the buffer into the new trace, so
                        // the trace header order follows the file order.
                        wizard.headerReader.fillTraceHeader(buffer, startPosition, trace.header());
                        if (flag != 0) {
                            stopped = true;
                            break;
                        }
                    }
                    if (!stopped) {
                        // Two header values are set on the ensemble before both parsers see it,
                        // and a chunk stopped by the control flag is never parsed.
                        Tools_Ensemble.setHeaderValue(
                                ensemble, strings[27],
                                strings[28], 0, 1, 0);
                        Tools_Ensemble.setHeaderLong(
                                ensemble, strings[12],
                                strings[15], 0, 1L, 1L);
                        // Both parsers receive the same ensemble; the conflict total read just
                        // after decides whether the while loop takes another chunk.
                        mainParser.handleEnsemble(ensemble);
                        auxParser.handleEnsemble(ensemble);
                    }
                    conflicts = auxParser.totalConflicts() + mainParser.totalConflicts();
                }
                // Progress is scaled to the bar's 0–1000 range: 3000 processed out of 12000 total
                // gives 250.
                processedTraces += ensemble.traceCount();
                double fracDone = 1.0 * 1000 * processedTraces / totalTraces;
                progressBar.setValue((int) fracDone);
                // loadFiles runs inside actionPerformed on the event thread, so the bar is painted
                // at once here instead of only after the whole load returns.
                progressBar.paintImmediately(0, 0, 1000, 40);
                traceCursor += traceStep;
                if (flag != 0) break;
            }
            // The file handle is closed only when the loop ends normally; an exception goes
            // straight to the catch block.
            buffer1.close();
            System.gc();
        } catch (Exception ee) {
            ExceptionMonitor.add(ee);
        }
    }

//////////////////////////////////////////////////////////////////////
                        // EVENT HANDLERS
//////////////////////////////////////////////////////////////////////

    @Override
    public void itemStateChanged(ItemEvent event) {

        try {
            // Only selections in fileCombo are handled, and an empty combo is ignored because
            // clearing it also fires item events.
            if (event.getSource() != fileCombo) return;
            if (fileCombo.getItemCount() < 1) return;
            // Each selection builds a new Segy for the chosen file name and gives it to the
            // dictionary panel.
            String filename = (String) fileCombo.getSelectedItem();
            Segy segy = new Segy();
            segy.setFileName(filename);
            segyPanel.setSegy(segy);

        } catch (Exception ee) {
            ExceptionMonitor.add(ee);
        }
    }

    public void handleGenericObjectListener(Object sender, Object messageData) {

        try {
            // Any message from the header reader simply revalidates the page; its content is not
            // used.
            this.validatePage();

        } catch (Exception ee) {
            ExceptionMonitor.add(ee);
        }
    }


///////////////////////////////////////////////////////////////////////
                                // METHODS
///////////////////////////////////////////////////////////////////////

    @Override
    public void onShow() {

    }

    /**
     * Returns the listener of this page.
     */
    @Override
    public GenericObjectListener getListener() {

        return listener;
    }

    /**
     * Checks the settings and shows the status.
     */
    @Override
    public boolean validatePage() {

        // The page is valid only when the settings are valid and complete and the control flag is
        // zero; every other path returns false with a red status.
        int flag = EchoImportPage.controlFlag();
        try {
            statusLabel.setText("");

            // Invalid settings also set the detail label, which the complete/incomplete paths
            // reset to a blank.
            if (!wizard.settings.isValid()) {
                detailLabel.setForeground(Color.red);
                detailLabel.setText(strings[10]);
                statusLabel.setForeground(Color.red);
                statusLabel.setText(strings[22]);
                return false;
            }

            detailLabel.setText(" ");
            if (wizard.settings.isComplete()) {
                statusLabel.setForeground(Color.blue);
                statusLabel.setText(strings[25]);
                // Complete settings with a nonzero flag keep going and end with the red incomplete
                // message.
                if (flag == 0)
                    return true;
            }

            statusLabel.setForeground(Color.red);
            statusLabel.setText(strings[29]);
            return false;

        } catch (Exception ee) {
            ExceptionMonitor.add(ee);
        }
        return false;
    }

    @Override
    public void onHide() {

    }

    /**
     * Updates the settings panel and validates the page.
     */
    @Override
    public void refreshPage() {

        try {
            // The wizard's current primary and secondary inputs are pushed into the settings panel
            // before revalidating, so the status matches what the panel shows.
            settingsPanel.setInputs(wizard.primaryInput, wizard.secondaryInput);
            this.validatePage();

        } catch (Exception ee) {
            ExceptionMonitor.add(ee);
        }
    }

    /**
     * Handles action messages.
     */
    @Override
    public void actionPerformed(ActionEvent event) {

        try {
            // The populate button only refreshes the file list; the run button starts a full load,
            // and other sources are ignored.
            if (event.getSource() == populateButton) {
                updateEnabledState();
                return;
            } else if (event.getSource() != runButton) {
                 return;
            }
            this.loadFiles();
        } catch (Exception ee) {
            ExceptionMonitor.add(ee);
        }
    }

    /**
     * Property change event.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {

        try {
            // Only events from settingsPanel trigger revalidation; property changes from other
            // sources are ignored.
            Object sender = event.getSource();
            if (sender == settingsPanel)
                this.validatePage();

        } catch (Exception ee) {
            ExceptionMonitor.add(ee);
        }
    }

    /**
     * Text table indexed by the UI code, filled once by the static block below.
     */
    private static final String[] strings;
    // decodes the string table
    static {
        // Builds up to 31 entries by walking the encoded text in pieces, where the character after
        // each piece gives the next piece's length.
        String[] stringArray = new String[31];
        int arrayIndex = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int step = 4;
        int index = -1;
        int val = 112;
        int j = -1;
        while (true) {
            if (encodedLength == 0) break;
            // Pre-incrementing index skips the length character, so the piece runs from the
            // character after it for step characters.
            String substring = encoded.substring(++index, index + step);
            char[] chars = substring.toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                // The mask cycles over seven values by position in the piece and is combined with
                // val, so the same character can come out differently depending on where it sits.
                switch (k % 7) {
                    case 0:
                        mask = 101;
                        break;
                    case 1:
                        mask = 108;
                        break;
                    case 2:
                        mask = 50;
                        break;
                    case 3:
                        mask = 4;
                        break;
                    case 4:
                        mask = 5;
                        break;
                    case 5:
                        mask = 98;
                        break;
                    default:
                        mask = 49;
                        break;
                }
                // XOR with the same key is its own inverse, so one routine both encodes and
                // decodes a piece.
                chars[k] = (char) (chars[k] ^ (val ^ mask));
            }
            String decoded = new String(chars).intern();
            stringArray[arrayIndex++] = decoded;
            // If text remains, the character at index is read as the next piece length; otherwise
            // the loop moves on to the second pass or stops.
            if ((index += step) < encodedLength) {
                step = encoded.charAt(index);
                continue;
            }
            // j becomes 0 only when the second pass starts, so the end of the second text ends the
            // loop.
            if (j == 0)
                break;
            encoded = "";
            encodedLength = encoded.length();
            // The second pass starts with a 48-character piece and a different val, so its key
            // differs from the first pass.
            step = 0x30;
            index = -1;
            val = 46;
            j = 0;
        }
        strings = stringArray;
    }
}
