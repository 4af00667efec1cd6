package com.BrasaLin.Windows.Refraction;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Shared.ScrollTablePane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

public class ProjectListPanel extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {
 private static final String[] s;

   // Decodes the packed string table.
   static {
     String[] decoded = new String[42];
     int index=0;
     String packed = "";
     int len = packed.length();
     char chr = '\u0006';
     int pos = -1;

     outer:
     for (;;)
     {
      int key = 55;
      pos++;
      if (len == 0) { s = decoded; break outer; }
      String chunk = packed.substring(pos, pos+chr);
      int stage = -1;

      for (;;)
      {
       char[] chars = chunk.toCharArray();

       for (int i=0; i<chars.length; i++)
       {
        int mask;

        switch (i%7)
        {
          case 0:
            mask = 83;
            break;
          case 1:
            mask = 78;
            break;
          case 2:
            mask = 28;
            break;
          case 3:
            mask = 64;
            break;
          case 4:
            mask = 94;
            break;
          case 5:
            mask = 18;
            break;
          default:
            mask = 34;
            break;
        }

        chars[i] = (char)(chars[i] ^ (key ^ mask));
       }

       String value = new String(chars).intern();

       switch (stage)
       {
           case 0:
             decoded[index++] = value;
             if ((pos += chr) < len)
             {
               chr = packed.charAt(pos);
               break;
             }
             s = decoded;
             break outer;

           default:
             decoded[index++] = value;
             if ((pos += chr) < len)
             {
               chr = packed.charAt(pos);
               continue outer;
             }
             packed = "";
             len = packed.length();
             chr = '\n';
             pos = -1;
             break;
       }

       key = 118;
       pos++;
       chunk = packed.substring(pos, pos+chr);
       stage = 0;
      }
     }
   }
   protected ScrollTablePane tableWidget;
   protected String titleText, heading, prefix, suffix;
   protected Table_Abstract dataTable;
   protected TableModelAdapter tableModel;
   protected int nameColumn, codeColumn, statusColumn, commentColumn, noteColumn,
                 authorColumn, dateColumn, versionColumn, sizeColumn,
                 lengthColumn, sourceColumn, rangeColumn, durationColumn,
                 ownerColumn;

   public ProjectListPanel()
   {
     super(Direction.Vertical, 3, null);

     titleText=s[5];

     heading=s[13];

     prefix=s[3];

     suffix=s[6];

     dataTable=new Table_Memory();

     try
     {
       tableWidget=new ScrollTablePane();

       addComponent(tableWidget, 10);

       dataTable.setName(s[27]);

       nameColumn=dataTable.column_append(s[9], DataType.Text);

       codeColumn=dataTable.column_append(s[7], DataType.Text);

       ownerColumn=dataTable.column_append(s[19], DataType.Text);

       commentColumn=dataTable.column_append(s[10], DataType.Text);

       noteColumn=dataTable.column_append(s[20], DataType.Text);

       authorColumn=dataTable.column_append(s[14], DataType.Text);

       dateColumn=dataTable.column_append(s[24], DataType.Text);

       versionColumn=dataTable.column_append(s[4], DataType.Text);

       sizeColumn=dataTable.column_append(s[40], DataType.Text);

       lengthColumn=dataTable.column_append(s[25], DataType.Text);

       statusColumn=dataTable.column_append(s[23], DataType.Text);

       sourceColumn=dataTable.column_append(s[17], DataType.Text);

       rangeColumn=dataTable.column_append(s[31], DataType.Text);

       durationColumn=dataTable.column_append(s[30], DataType.Text);

       tableModel=new TableModelAdapter(dataTable);

       tableWidget.getTable().setModel(tableModel);
    
       tableWidget.getTable().getColumnModel().getColumn(nameColumn).setMinWidth(130);
    
       tableWidget.getTable().getColumnModel().getColumn(ownerColumn).setMinWidth(100);
    
       tableWidget.getTable().getColumnModel().getColumn(commentColumn).setMinWidth(210);
    
       tableWidget.getTable().getColumnModel().getColumn(noteColumn).setMinWidth(210);
    
       tableWidget.getTable().getColumnModel().getColumn(authorColumn).setMinWidth(100);
    
       tableWidget.getTable().getColumnModel().getColumn(dateColumn).setMinWidth(80);
    
       tableWidget.getTable().getColumnModel().getColumn(versionColumn).setMinWidth(80);
    
       tableWidget.getTable().getColumnModel().getColumn(sizeColumn).setMinWidth(100);
    
       tableWidget.getTable().getColumnModel().getColumn(lengthColumn).setMinWidth(100);
    
       tableWidget.getTable().getColumnModel().getColumn(statusColumn).setMinWidth(100);
    
       tableWidget.getTable().getColumnModel().getColumn(sourceColumn).setMinWidth(100);
    
       tableWidget.getTable().getColumnModel().getColumn(rangeColumn).setMinWidth(90);
    
       tableWidget.getTable().getColumnModel().getColumn(durationColumn).setMinWidth(90);
    
       reloadProjects();
    
     }
     catch(Exception ex)
     {
       ExceptionMonitor.add(ex);
     }
   }

   protected void reloadProjects()
   {
     String inpath, srcfile;
     String refName;
     ArrayList<String> dirlist;
     ParameterTree parameters;
     int row, cut;

     String[] flags=RefractionGuard.State.flags();

     try
     {
       dataTable.row_clear(true);

       inpath=SharedApplicationData.staticsProjectPath();

       dirlist=Tools_FileSystem.subdirectories(inpath, false);

       for(String elem : dirlist)
       {
         srcfile=inpath+""+elem;

         if(flags==null)
           return;

         if(Tools_FileSystem.exists_path(srcfile))
         {
           if(elem.endsWith(s[29]))
           {
             cut=elem.length()-s[38].length();

             refName=elem.substring(0, cut);
           }
           else
             refName=elem;

           srcfile+=s[11];

           parameters=new ParameterTree();

           parameters.read(srcfile);

           row=dataTable.row_increment();

           dataTable.putString(row, nameColumn, refName);

           dataTable.putString(row, ownerColumn, parameters.string_get(s[36], s[18]));

           dataTable.putString(row, commentColumn, parameters.string_get(s[41], s[8]));

           dataTable.putString(row, noteColumn, parameters.string_get(s[28], s[16]));

           dataTable.putString(row, authorColumn, parameters.string_get(s[39], s[32]));

           dataTable.putString(row, dateColumn, parameters.string_get(s[35], s[8]));

           dataTable.putString(row, versionColumn, parameters.string_get(s[22], s[8]));

           dataTable.putString(row, sizeColumn, parameters.string_get(s[33], s[8]));

           dataTable.putString(row, lengthColumn, parameters.string_get(s[21], s[8]));

           dataTable.putString(row, codeColumn, parameters.string_get(s[0], s[8]));

           dataTable.putString(row, statusColumn, parameters.string_get(s[26], s[8]));

           dataTable.putString(row, sourceColumn, parameters.string_get(s[2], s[34]));

           dataTable.putString(row, rangeColumn, parameters.string_get(s[15], s[12]));

           dataTable.putString(row, durationColumn, parameters.string_get(s[1], s[12]));
         }
       }

       tableModel.fireTableDataChanged();
     }
     catch(Exception ex)
     {
       ExceptionMonitor.add(ex);
     }
   }

   public boolean hasSelection()
   {
     int row;
     boolean flag=false;

     try
     {
       row=tableWidget.getTable().getSelectedRow();

       if(row>=0&&row<dataTable.row_count())
         flag=true;
     }
     catch(Exception ex)
     {
       ExceptionMonitor.add(ex);
     }

     return flag;
   }

   public ArrayList<String> getSelectedNames()
   {
     int index;
     String refName;
     int indices[];

     String[] flags=RefractionGuard.State.flags();

     ArrayList<String> refNames=new ArrayList<String>();

     try
     {
       indices=tableWidget.getTable().getSelectedRows();

       if(indices!=null)
         for(index=0; index<indices.length; index++)
         {
           refName=dataTable.getString(indices[index], nameColumn);

           if(flags==null)
             return refNames;

           refNames.add(refName);

           System.out.println(s[37]+refName);
         }
     }
     catch(Exception ex)
     {
       ExceptionMonitor.add(ex);

       return new ArrayList<String>();
     }

     return refNames;
   }

   public String getSelectedName()
   {
     int row;
     String refName="";

     try
     {
       if(hasSelection())
       {
         row=tableWidget.getTable().getSelectedRow();

         refName=dataTable.getString(row, nameColumn);
       }
     }
     catch(Exception ex)
     {
       ExceptionMonitor.add(ex);
     }

     return refName;
   }

   public void handleGenericObjectListener(Object source, Object objData)
   {
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
   }
}
