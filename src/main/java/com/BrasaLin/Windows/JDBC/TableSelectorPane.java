package com.BrasaLin.Windows.JDBC;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Map.HashMap_Integers;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.ImportMode;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.ScrollTablePane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

public class TableSelectorPane extends JSplitPane implements ActionListener, ListSelectionListener, ItemListener, Messenger.Listener, GenericObjectListener.Listener
{
   private static final String[] strings;

   static
   {
      String[] decoded = new String[17];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\t';
      int position = -1;
      int seed = 6;
      boolean secondPart = false;
      while (true)
      {
         position++;
         if (packedLength == 0) break;
         char[] chars = packed.substring(position, position + chunkLength).toCharArray();
         for (int i = 0; i < chars.length; i++)
         {
            int key;
            switch (i % 7)
            {
               case 0:
                  key = 6;
                  break;
               case 1:
                  key = 112;
                  break;
               case 2:
                  key = 112;
                  break;
               case 3:
                  key = 118;
                  break;
               case 4:
                  key = 40;
                  break;
               case 5:
                  key = 55;
                  break;
               default:
                  key = 2;
                  break;
            }
            chars[i] = (char) (chars[i] ^ (seed ^ key));
         }
         decoded[count++] = new String(chars).intern();
         if ((position += chunkLength) < packedLength)
         {
            chunkLength = packed.charAt(position);
            continue;
         }
         if (secondPart)
         {
            break;
         }
         // continue with the second packed table
         packed = "";
         packedLength = "".length();
         chunkLength = '\u000e';
         position = -1;
         seed = 32;
         secondPart = true;
      }
      strings = decoded;
   }

   public void handleGenericObjectListener(Object sender, Object o)
   {

   }

   public void handleMessenger(Messenger.Message m, Object sender, Object yourAgruments)
   {

      try
      {
         if(m == Messenger.Message.ProjectVersionChanged ||
                  m == Messenger.Message.ColumnsModified)
         {
            reloadColumns();
         }
      }
      catch(Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }
   protected class RowGroup
   {

      public int firstKey;
      public int secondKey;
      public int thirdKey;
      public ArrayList<Integer> rowIndices;

      public RowGroup(int k1, int k2, int k3, int row)
      {

         rowIndices = new ArrayList<Integer>();

         firstKey = k1;
         secondKey = k2;
         thirdKey = k3;

         rowIndices.add(row);
      }

      public void addRow(int row)
      {

         rowIndices.add(row);
      }
   }

   public static class RowGroupComparator implements Comparator<RowGroup>
   {

      public RowGroupComparator()
      {

         // nothing
      }

      public int compare(RowGroup arg0, RowGroup arg1)
      {

         try
         {
            if(arg0.firstKey < arg1.firstKey)
            {
               return -1;
            }

            if(arg0.firstKey > arg1.firstKey)
            {
               return 1;
            }

            if(arg0.secondKey < arg1.secondKey)
            {
               return -1;
            }

            if(arg0.secondKey > arg1.secondKey)
            {
               return 1;
            }

            if(arg0.thirdKey < arg1.thirdKey)
            {
               return -1;
            }

            if(arg0.thirdKey > arg1.thirdKey)
            {
               return 1;
            }

            return 0;
         }
         catch(Exception ex)
         {
            ExceptionMonitor.add(ex);
         }

         return 0;
      }
   }

   protected class GroupTableModel extends AbstractTableModel
   {

      public String title = "";
      public String secondColumnName;
      public String thirdColumnName;
      public ArrayList<RowGroup> groups;
      private static final String[] strings;

      static
      {
         String[] decoded = new String[7];
         int count = 0;
         String packed = "";
         int packedLength = "".length();
         char chunkLength = '\u0005';
         int position = -1;
         int seed = 49;
         boolean secondPart = false;
         while (true)
         {
            position++;
            if (packedLength == 0) break;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
               int key;
               switch (i % 7)
               {
                  case 0:
                     key = 123;
                     break;
                  case 1:
                     key = 47;
                     break;
                  case 2:
                     key = 42;
                     break;
                  case 3:
                     key = 78;
                     break;
                  case 4:
                     key = 94;
                     break;
                  case 5:
                     key = 116;
                     break;
                  default:
                     key = 20;
                     break;
               }
               chars[i] = (char) (chars[i] ^ (seed ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength)
            {
               chunkLength = packed.charAt(position);
               continue;
            }
            if (secondPart)
            {
               break;
            }
            // continue with the second packed table
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0005';
            position = -1;
            seed = 120;
            secondPart = true;
         }
         strings = decoded;
      }

      protected GroupTableModel()
      {

         super();

         secondColumnName = strings[1];
         thirdColumnName = strings[6];
         groups = new ArrayList<RowGroup>();
      }

      public boolean acceptColumn(String columnName)
      {

         return true;
      }

      public boolean isCellEditable(int row, int col)
      {

         return false;
      }

      public String getColumnName(int index)
      {

         try
         {
            if(index == 0)
            {
               return title;
            }

            if(index == 1)
            {
               return secondColumnName;
            }

            if(index == 2)
            {
               return thirdColumnName;
            }

            if(index == 3)
            {
               return strings[4];
            }

            return strings[2];
         }
         catch(Exception ex)
         {
            ExceptionMonitor.add(ex);
         }

         return strings[0];
      }

      public int getRowCount()
      {

         if(groups == null)
         {
            return 0;
         }

         return groups.size();
      }

      public int getColumnCount()
      {

         return 4;
      }

      public Object getValueAt(int row, int column)
      {

         try
         {
            if(column == 0)
            {
               return Integer.toString(groups.get(row).firstKey);
            }

            if(column == 1)
            {
               return Integer.toString(groups.get(row).secondKey);
            }

            if(column == 2)
            {
               return Integer.toString(groups.get(row).thirdKey);
            }

            if(column == 3)
            {
               return Integer.toString(groups.get(row).rowIndices.size());
            }

            return strings[3];
         }
         catch(Exception ex)
         {
            ExceptionMonitor.add(ex);
         }

         return strings[5];
      }
   }

   protected class RowTableModel extends AbstractTableModel
   {

      public ArrayList<Integer> rowIndices;
      public Table_Abstract table;
      private static final String[] strings;

      static
      {
         String[] decoded = new String[2];
         int count = 0;
         String packed = "";
         int packedLength = "".length();
         char chunkLength = '\u0005';
         int position = -1;
         while (true)
         {
            position++;
            if (packedLength == 0) break;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
               int key;
               switch (i % 7)
               {
                  case 0:
                     key = 19;
                     break;
                  case 1:
                     key = 93;
                     break;
                  case 2:
                     key = 50;
                     break;
                  case 3:
                     key = 57;
                     break;
                  case 4:
                     key = 127;
                     break;
                  case 5:
                     key = 29;
                     break;
                  default:
                     key = 106;
                     break;
               }
               chars[i] = (char) (chars[i] ^ (9 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength)
            {
               chunkLength = packed.charAt(position);
               continue;
            }
            break;
         }
         strings = decoded;
      }

      public boolean isCellEditable(int row, int col)
      {

         return false;
      }

      public String getColumnName(int index)
      {

         try
         {
            return table.column_name(index);
         }
         catch(Exception ex)
         {
            ExceptionMonitor.add(ex);
         }

         return strings[0];
      }

      public int getRowCount()
      {

         try
         {
            return rowIndices.size();
         }
         catch(Exception ex)
         {
            ExceptionMonitor.add(ex);
         }

         return 0;
      }

      public int getColumnCount()
      {

         try
         {
            return table.column_count();
         }
         catch(Exception ex)
         {
            ExceptionMonitor.add(ex);
         }

         return 0;
      }

      public Object getValueAt(int row, int column)
      {

         try
         {
            row = rowIndices.get(row);

            return table.getString(row, column);
         }
         catch(Exception ex)
         {
            ExceptionMonitor.add(ex);
         }

         return strings[1];
      }
   }

   protected String sourceTable;
   protected String keyColumn;
   protected boolean columnsChanged = false;
   protected boolean selectionChanged = false;
   protected ArrayList<String> columnNames = null;
   protected ImportMode importMode;
   protected DatabaseConnection connection;
   protected Table_Abstract loadedTable;

   protected ScrollTablePane groupView = new ScrollTablePane();
   protected ScrollTablePane rowView = new ScrollTablePane();
   protected ScrollTablePane ensembleView = new ScrollTablePane();

   protected ComboStringListWrapper primaryCombo = new ComboStringListWrapper();
   protected ComboStringListWrapper secondaryCombo = new ComboStringListWrapper();
   protected ComboStringListWrapper tertiaryCombo = new ComboStringListWrapper();

   protected JButton loadButton;
   protected JButton reloadButton;

   protected HashMap_Integers<RowGroup> groupMap = new HashMap_Integers<RowGroup>();

   protected GroupTableModel groupModel = new GroupTableModel();
   protected RowTableModel rowModel = null;

   public TableSelectorPane(DatabaseConnection dbConnection,
      String table, ImportMode context)
   {

      super(JSplitPane.VERTICAL_SPLIT);

      try
      {
         connection = dbConnection;
         importMode = context;
         sourceTable = table;
         keyColumn = sourceTable + strings[16];

         JSplitPane topPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

         LinearLayoutWidget linear = LinearLayoutWidget.vert(0, null);
         GridLayoutWidget grid = linear.createGridLayoutWidget(0, 0);
         grid.addSimple(0, new JLabel(strings[11]), primaryCombo);
         grid.addSimple(1, new JLabel(strings[6]), secondaryCombo);
         grid.addSimple(2, new JLabel(strings[1]), tertiaryCombo);
         reloadButton = linear.createButton(strings[15], this, 0);
         loadButton = linear.createButton(strings[9], this, 0);
         linear.addStretch(10);
         topPane.setLeftComponent(linear);

         linear = LinearLayoutWidget.horz(0, null);
         linear.addComponent(groupView, 4);
         linear.addComponent(rowView, 6);

         topPane.setRightComponent(linear);

         setTopComponent(topPane);
         setBottomComponent(ensembleView);

         Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

         groupView.getTable().setSelectionMode(
            ListSelectionModel.SINGLE_SELECTION);
         groupView.getTable().getSelectionModel().
            addListSelectionListener(this);

         rowView.getTable().setSelectionMode(
            ListSelectionModel.SINGLE_SELECTION);
         rowView.getTable().getSelectionModel().
            addListSelectionListener(this);

         reloadColumns();

      }
      catch(Exception ex)
      {
         ExceptionMonitor.add(ex);
      }

   }

   protected void selectGroup(int groupIndex)
   {

      try
      {
         rowView.getTable().setModel(new DefaultTableModel());

         if((groupIndex < 0) ||
                  (groupIndex >= groupModel.groups.size()))
         {
            return;
         }

         rowModel = new RowTableModel();
         rowModel.rowIndices = groupModel.groups.get(groupIndex).rowIndices;
         rowModel.table = loadedTable;

         rowView.getTable().setModel(rowModel);
      }
      catch(Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   protected void loadGroups()
   {

      int primary;
      int secondary;
      int tertiary;
      int selected;

      try
      {
         groupMap.clear();
         groupModel = new GroupTableModel();

         groupView.getTable().setModel(new DefaultTableModel());
         rowView.getTable().setModel(new DefaultTableModel());

         Table_Abstract linking = null;
         String tableName = "";

         if(sourceTable.equalsIgnoreCase(strings[14]))
         {
            tableName = strings[4];
            linking = RefractionContext.getInstance().shotTable();
         }

         if(sourceTable.equalsIgnoreCase(strings[8]))
         {
            tableName = strings[7];
            linking = RefractionContext.getInstance().receiverTable();
         }

         boolean link = (connection == RefractionContext.getInstance().getDatabase()) &&
               (linking != null);

         if(link)
         {
            try
            {
               connection.addColumn(sourceTable, strings[0],
                  com.PecosCore.Data.DataType.Int);

               connection.executeUpdate(strings[10] + sourceTable +
                     strings[2]);
            }
            catch(Exception ex)
            {
               ex.printStackTrace();
            }
         }

         loadedTable = connection.queryTable(sourceTable,
            strings[5] + sourceTable,Pecos.B);

         primary = -9999;
         secondary = -9999;
         tertiary = -9999;
         selected = -9999;

         if(link)
         {
            // verify the field exists in the loaded table
            if(loadedTable.column_exists(strings[13]))
            {
               selected = loadedTable.column_indexOfColumn(strings[13]);
            }
         }

         String column = primaryCombo.getSelectedString();
         primary = loadedTable.column_indexOfColumn(column);
         groupModel.title = column;

         if(secondaryCombo.getSelectedIndex() >= 1)
         {
            column = secondaryCombo.getSelectedString();
            secondary = loadedTable.column_indexOfColumn(
               column);
            groupModel.secondColumnName = column;

            if(tertiaryCombo.getSelectedIndex() >= 1)
            {
               column = tertiaryCombo.getSelectedString();
               tertiary = loadedTable.column_indexOfColumn(
                  column);
               groupModel.thirdColumnName = column;
            }
         }

         int k1 = 0;
         int k2 = 0;
         int k3 = 0;
         RowGroup group;

         for(int i = 0; i < loadedTable.row_count(); i++)
         {
            k1 = loadedTable.getInt(i, primary);

            if(secondary >= 0)
            {
               k2 = loadedTable.getInt(i, secondary);
            }

            if(tertiary >= 0)
            {
               k3 = loadedTable.getInt(i, tertiary);
            }

            if(selected >= 0)
            {
               loadedTable.putInt(i, selected, 0);
            }

            if(groupMap.containsKey(k1, k2, k3))
            {
               if(selected >= 0)
               {
                  loadedTable.putInt(i, selected, 1);
               }

               group = (RowGroup) groupMap.get(k1, k2, k3);

               if(group.rowIndices.size() == 1)
               {
                  groupModel.groups.add(group);
               }

               group.addRow(i);
            }
            else
            {
               group = new RowGroup(k1, k2, k3, i);
               groupMap.put(group, k1, k2, k3);
            }
         }

         if (selected >= 0)
         {
            try
            {
               connection.updateRows(loadedTable, strings[13]);
               RefractionContext.getInstance().notifyDataChanged();
            }
            catch(Exception ex)
            {
               ex.printStackTrace();
            }
         }

         if(groupModel.groups.size() >= 1)
         {
            Collections.sort(groupModel.groups,
               new RowGroupComparator());

            groupView.getTable().setModel(groupModel);
         }
      }
      catch(Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   protected void reloadColumns()
   {

      try
      {
         columnsChanged = false;
         selectionChanged = false;
         columnNames = connection.getColumnNames(sourceTable);
         primaryCombo.setStringArray(columnNames);
         columnNames.add(0, strings[3]);
         secondaryCombo.setStringArray(columnNames);
         tertiaryCombo.setStringArray(columnNames);
      }
      catch(Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   public void valueChanged(ListSelectionEvent arg0)
   {

      try
      {
         int selected;
         int keyValue;
         int keyColumnI;
         Ensemble ensemble;
         Table_Abstract ensembleData;

         if(arg0.getSource() == groupView.getTable().getSelectionModel())
         {
            if(loadedTable == null)
            {
               return;
            }

            selected = groupView.getTable().getSelectedRow();

            selectGroup(selected);
         }

         if(arg0.getSource() == rowView.getTable().getSelectionModel())
         {
            if(loadedTable == null)
            {
               return;
            }

            selected = rowView.getTable().getSelectedRow();

            selected = rowModel.rowIndices.get(selected);

            keyColumnI = loadedTable.column_indexOfColumn(keyColumn);

            keyValue = loadedTable.getInt(selected, keyColumnI);

            ensemble = new Ensemble();

            RefractionContext.getInstance().getTraceSource().populateEnsemble(ensemble,
               keyColumn, keyValue, keyValue);

            ensembleData = Tools_Ensemble.createPopulatedTable(ensemble, strings[12]);

            ensembleView.getTable().setModel(new TableModelAdapter(ensembleData));
         }
      }
      catch(Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   // Unused
   public void itemStateChanged(ItemEvent arg0)
   {

      // nothing
   }

   public void actionPerformed(ActionEvent action)
   {

      try
      {
         RefractionContext.getInstance();

         if(action.getSource() == loadButton)
         {
            loadGroups();

            return;
         }

         if(action.getSource() == reloadButton)
         {
            reloadColumns();

            return;
         }
      }
      catch(Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }
}
