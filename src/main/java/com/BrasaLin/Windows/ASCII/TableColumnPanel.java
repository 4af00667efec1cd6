/*
 * Builds a two-pane Swing panel that reads lines of an ASCII file through a FileTablePanel, parses
 * them into an in-memory table, shows that table in a grid, and can append a numbered integer
 * column and write the table to the project database. The left pane holds the navigator widget,
 * and the right pane is a tab pane with the navigator's top widget and a result panel. The run
 * button calls loadSelection, which sets the shared table field. addColumn needs that field to be
 * non-null and ends by calling loadSelection again. setPage loads per-page settings, navigator
 * events save them, and all user-facing strings come from the static texts array.
 */
package com.BrasaLin.Windows.ASCII;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Strings;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.ApplicationFrames.FrameContent;
import com.BrasaLin.Windows.Shared.HelpTextBinder;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

public class TableColumnPanel extends JSplitPane implements FrameContent, GenericObjectListener.Listener, ActionListener, ApplicationFrame {
    /**
     * Supplies the file path, the line list, the layout model and the start-line count, so every
     * load, parse and settings save goes through it.
     */
    protected FileTablePanel navigator;
    protected JTabbedPane tabs = new JTabbedPane();
    /**
     * Holds the table built by the last successful loadSelection. It is null after clearTable or
     * any failed load, and addColumn checks for that.
     */
    protected Table_Abstract table = null;
    protected JTable gridTable = new JTable();
    protected JButton runButton;
    protected JLabel statusLabel = new JLabel("", SwingConstants.CENTER);
    protected JButton addColumnButton;
    protected JTextField columnNameField = new JTextField(texts[12]);
    protected ParameterTree settings = new ParameterTree();
    /**
     * Stays null until setPage runs. saveSettings writes to whatever this holds.
     */
    protected String settingsPath;
    protected HelpTextBinder sizer = new HelpTextBinder();
    /**
     * One-based page number that selects which settings file setPage reads.
     */
    protected int page = 1;
    protected boolean loaded = false;
    protected double tolerance = 0.001;

    @Override
    public String getTitle() {
        return texts[9];
    }

    @Override
    public String getTooltip() {
        return texts[6];
    }

    @Override
    public String getHeading() {
        return texts[7];
    }

    @Override
    public boolean isClosable() {
        return false;
    }

    /**
     * Creates the navigator first, because both buildNavigator and buildRightPanel take widgets
     * from it. Any exception is recorded instead of thrown, which can leave the panel only partly
     * built.
     */
    public TableColumnPanel() {
        super(JSplitPane.HORIZONTAL_SPLIT);

        try {
            this.navigator = new FileTablePanel(true, true, null);
            this.navigator.getListeners().addListener(this);
            setLeftComponent(buildNavigator());
            setRightComponent(buildRightPanel());
            // Runs after both sides are attached, so the font change reaches every component built
            // above.
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
            this.navigator.getListeners().addListener(this);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public int getPage() {
        return this.page;
    }

    @Override
    public void setPage(int page) {
        this.page = page;

        try {
            RefractionContext context = RefractionContext.getInstance();
            // The path is the project path, a fixed prefix, the page number and a suffix, so each
            // page number reads and saves its own settings file.
            this.settingsPath = context.projectPath() + texts[16] + Integer.toString(this.page) + texts[5];
            this.settings.read(this.settingsPath);
            String path = this.settings.string_get(texts[22], "");
            // The same stored path goes to both the navigator and its model, so the path shown and
            // the file parsed agree.
            this.navigator.setFilePath(path);
            this.navigator.getModel().setFilePath(path);
            // Defaults to 1 when the key is absent. loadSelection turns this one-based count into
            // a zero-based start index.
            int count = this.settings.int_get(texts[3], 1);
            this.navigator.setCountValue(count);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    //region Construction

    protected JComponent buildNavigator() {
        try {
            return this.navigator.getMainWidget();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    protected JComponent buildRightPanel() {
        try {
            this.tabs.addTab(texts[11], this.navigator.getTopWidget());
            this.tabs.addTab(texts[14], buildResultPanel());
            return this.tabs;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    protected JComponent buildResultPanel() {
        try {
            LinearLayoutWidget widget = LinearLayoutWidget.vert(3, null);

            LinearLayoutWidget sub1 = widget.createHorizontal(3, null, 0);
            this.runButton = sub1.createButton(texts[24], this, 0);
            sub1.addComponent(this.statusLabel, 10);

            widget.addComponent(new JScrollPane(this.gridTable), 10);
            this.gridTable.setGridColor(Color.LIGHT_GRAY);
            this.gridTable.setShowGrid(true);

            LinearLayoutWidget sub2 = widget.createHorizontal(3, null, 0);
            this.addColumnButton = sub2.createButton(texts[15], this, 0);
            sub2.addComponent(new JLabel(texts[4]), 0);
            sub2.addComponent(this.columnNameField, 1);
            sub2.addStretch(8);

            // Needs addColumnButton to exist already, because clearTable disables it. The panel
            // starts with an empty grid and a blank status until a load succeeds.
            clearTable();
            return widget;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }
    //endregion

    //region Methods

    protected void loadSelection() {
        String[] before = AsciiFormat.getFlags();

        try {
            // a value still being typed into a layout cell is entered first
            if (this.navigator.dataTable.isEditing())
                this.navigator.dataTable.getCellEditor().stopCellEditing();
            // Any earlier table is dropped before the checks below, so each early return leaves
            // the grid empty with only the red status text.
            clearTable();

            if (this.navigator.getNavigator().getLines().size() < 1) {
                this.statusLabel.setText(texts[21]);
                this.statusLabel.setForeground(Color.red);
                return;
            }

            ArrayList<String> rawValues = this.navigator.getNavigator().getLines();

            if (this.navigator.getModel().getFields().size() < 1) {
                this.statusLabel.setText(texts[18]);
                this.statusLabel.setForeground(Color.red);
                return;
            }

            // A fresh table is built on every run. On failure the field is reset to null so that
            // addColumn will not work on a half-initialised table.
            this.table = new Table_Memory();

            if (!this.navigator.getModel().initTable(this.table)) {
                this.table = null;
                this.statusLabel.setText(texts[19]);
                this.statusLabel.setForeground(Color.red);
                return;
            }

            // A count of 1 starts at index 0, and a count of 0 or less is clamped to index 0 as
            // well.
            int start = this.navigator.getCountValue() - 1;
            start = Math.max(start, 0);

            // without flags the loop stops at the first line and the blank marker stands in for the row count
            int rowCount = -1;
            for (int i = start; i < rawValues.size(); i++) {
                String text = rawValues.get(i);
                boolean blank = text.trim().isEmpty();

                if (before == null) {
                    rowCount = blank ? 1 : 0;
                    break;
                }

                // Blank and whitespace-only lines are skipped rather than parsed, so they add no
                // rows.
                if (!blank) {
                    this.navigator.getModel().parseLine(this.table, text);
                }
            }

            // If the loop never broke, for example because the start index is past the last line,
            // the table's own row count is used. An empty table then fails the check below.
            if (rowCount < 0) {
                rowCount = this.table.row_count();
            }

            if (rowCount < 1) {
                this.table = null;
                this.statusLabel.setText(texts[23]);
                this.statusLabel.setForeground(Color.red);
                return;
            }

            this.statusLabel.setText(texts[8] + this.table.row_count() + texts[13]);
            this.statusLabel.setForeground(Color.blue);
            // The adapter wraps this table object directly. The add-column button is enabled only
            // after a load has fully succeeded.
            this.gridTable.setModel(new TableModelAdapter(this.table));
            this.addColumnButton.setEnabled(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    /**
     * Names the loaded table after the cleaned field text, appends an integer column and fills it.
     * It then creates the table in the project database, inserts its rows starting at index 0, and
     * reloads from the file, which builds a new table.
     */
    protected void addColumn() {
        String[] before = AsciiFormat.getFlags();

        try {
            if (this.table == null) {
                clearTable();
                return;
            }

            // The name goes through three cleaning passes and is written back to the field, so the
            // user sees the exact name that will be used.
            String name = this.columnNameField.getText();
            name = Tools_Strings.removeSpace(name);
            name = Tools_Strings.removeCrap(name);
            name = Tools_Strings.removeMostSpecialChars(name);
            this.columnNameField.setText(name);

            // A name shorter than two characters after cleaning is rejected before any database
            // call is made.
            if (name.length() < 2) {
                JOptionPane.showMessageDialog(null, texts[2], texts[0], JOptionPane.ERROR_MESSAGE);
                return;
            }

            DatabaseConnection connection = RefractionContext.getInstance().getDatabase();
            // If a table with this name already exists, the operation stops before the memory
            // table is renamed or changed.
            if (connection.tableExists(name)) {
                JOptionPane.showMessageDialog(null, texts[10], texts[17], JOptionPane.ERROR_MESSAGE);
                return;
            }

            this.table.setName(name);
            // The column name is the table name plus a fixed suffix. The returned column index is
            // used to fill every row below.
            int index = this.table.column_append(name + texts[20], DataType.Int);

            for (int i = 0; i < this.table.row_count(); i++) {
                // Values count up from 1000, so rows 0, 1 and 2 hold 1000, 1001 and 1002.
                this.table.putInt(i, index, i + 1000);
                if (before == null) return;
            }

            connection.createTable(this.table);
            // Inserts start at row 0, so every row of the memory table is written to the database.
            connection.insertRows(this.table, 0);
            loadSelection();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    /**
     * Resets the status, the grid model, the table field and the add-column button together. It is
     * called before every load and when addColumn finds no table.
     */
    protected void clearTable() {
        try {
            this.statusLabel.setText(" ");
            this.gridTable.setModel(new DefaultTableModel());
            // Setting the table to null here keeps addColumn from doing any database work until
            // the next successful load.
            this.table = null;
            this.addColumnButton.setEnabled(false);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }
    //endregion

    //region Routines

    protected void addSelected() {
        try {
            String path = this.navigator.getFilePath();
            if (path.isEmpty()) {
                return;
            }
            this.navigator.getModel().addFile(path);
            this.navigator.getNavigator().refresh();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    /**
     * Dispatches by comparing the event source's identity with the two buttons: the add-column
     * button runs addColumn, the run button runs loadSelection, and any other source is ignored.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            if (event.getSource() == this.addColumnButton) {
                addColumn();
                return;
            }

            if (event.getSource() != this.runButton) {
                return;
            }

            loadSelection();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    public void onSelectionChanged(RowNavigator navigator, int row, int count) {}

    /**
     * Stores the navigator's current file path under a settings key and writes the whole tree to
     * the page file chosen in setPage.
     */
    protected void saveSettings() {
        try {
            this.settings.string_put(texts[1], this.navigator.getFilePath());
            this.settings.save(this.settingsPath);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    /**
     * Saves the settings on each event whose source is this panel's own navigator. Events from any
     * other source return at once.
     */
    @Override
    public void handleGenericObjectListener(Object source, Object data) {
        try {
            if (source != this.navigator) {
                return;
            }
            saveSettings();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }
    //endregion

    //region Data Members

    private static final String[] texts;
    static {
        String[] values = new String[25];
        int index = 0;

        String base = "";
        int size = "".length();
        char chunk = '\u0012';
        int pos = -1;

        outer:
        while (true) {
            int key = 65;
            pos++;
            // When the source length is zero, the array is assigned without any pass over
            // characters.
            if (size == 0) { texts = values; break outer; }
            String part = base.substring(pos, pos + chunk);
            int stage = -1;

            while (true) {
                char[] chars = part.toCharArray();
                int i = 0;

                while (true) {
                    if (chars.length <= i) {
                        String str = new String(chars).intern();
                        // Stage -1 handles the first source. When it runs out, the walk switches
                        // to a second source with a new key and stage 0, and the end of that
                        // second source finishes the array.
                        switch (stage) {
                            case 0:
                                values[index++] = str;
                                // Skipping the chunk length moves pos onto the length character of
                                // the next chunk, which becomes the new chunk size.
                                if ((pos += chunk) < size) {
                                    chunk = base.charAt(pos);
                                    break;
                                }
                                texts = values;
                                break outer;

                            default:
                                values[index++] = str;
                                if ((pos += chunk) < size) {
                                    chunk = base.charAt(pos);
                                    continue outer;
                                }
                                base = "";
                                size = "".length();
                                chunk = '\u001b';
                                pos = -1;
                                break;
                        }

                        key = 79;
                        pos++;
                        part = base.substring(pos, pos + chunk);
                        stage = 0;
                        break;
                    }

                    int mask;
                    // The mask cycles through seven values by character index, so characters 0 and
                    // 7 share a mask.
                    switch (i % 7) {
                        case 0:
                            mask = 119;
                            break;
                        case 1:
                            mask = 3;
                            break;
                        case 2:
                            mask = 61;
                            break;
                        case 3:
                            mask = 70;
                            break;
                        case 4:
                            mask = 26;
                            break;
                        case 5:
                            mask = 57;
                            break;
                        default:
                            mask = 4;
                            break;
                    }
                    // Each character is XORed in place with the key combined with the positional
                    // mask, and the finished chunk is interned as one array entry.
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                    i++;
                }
            }
        }
    }

    //endregion

}
