/*
 * Maps the application's DataType values to and from integer SQL type codes, builds column
 * definitions and type names from those codes, picks a DatabaseConnection implementation from a
 * driver name, and exports selected tables to CSV files. Driver names, SQL fragments, type names
 * and the file suffix come from the static strings table, which the class's static initializer
 * fills before any method runs. createDefaultAccess reads the driver name from the shared
 * application settings and hands it to createAccess. columnDefinition calls toSqlType and turns
 * that method's exception for an unsupported type into a logged error and a fallback string.
 */
package com.BrasaLin.JDBC;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Tools.Tools_FileSystem;

import java.util.ArrayList;

public class JdbcTools
{
  /**
   * Compares the driver name to table entries, ignoring case, and returns on the first match. Two
   * different entries both give MySqlAccess. For the last entry, the read-only flag picks the
   * class: true gives ExcelAccess and false gives TextFileAccess. An unmatched name returns null,
   * and so does a constructor that throws, after the exception is logged.
   */
  public static DatabaseConnection createAccess(String DatabaseDriver, boolean _readOnly, String DatabaseName)
  {
    try
    {
      if (DatabaseDriver.equalsIgnoreCase(strings[21])) { return new PostgresAccess(_readOnly, DatabaseName); }
      if (DatabaseDriver.equalsIgnoreCase(strings[34])) { return new MySqlAccess(_readOnly, DatabaseName); }
      if (DatabaseDriver.equalsIgnoreCase(strings[29])) { return new MySqlAccess(_readOnly, DatabaseName); }
      if (DatabaseDriver.equalsIgnoreCase(strings[11])) { return new OdbcAccess(_readOnly, DatabaseName); }
      if (DatabaseDriver.equalsIgnoreCase(strings[40]))
      {
        if (_readOnly) { return new ExcelAccess(DatabaseName); }
        return new TextFileAccess(DatabaseName);
      }
      return null;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
    return null;
  }


  public static DatabaseConnection createDefaultAccess(boolean _readOnly, String DatabaseName)
  {
    try
    {
      String DatabaseDriver = SharedApplicationData.singleton().databaseDriver();
      return createAccess(DatabaseDriver, _readOnly, DatabaseName);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
    return null;
  }


  /**
   * Opens a MySqlAccess that is not read-only and exports only the two tables named in the table.
   * Each one goes to its own CSV file.
   */
  public static void exportTables(String DatabaseName, String TargetFolder, boolean Overwrite)
  {
    String[] fv = getPendingStrings();
    try
    {
      DatabaseConnection db = new MySqlAccess(false, DatabaseName);
      String SqlSelect = strings[6];

      ArrayList<String> table_list = db.getTableNames();
      for (String TableName : table_list)
      {
        // The pending array is read once, before the loop, so a null value ends the export before
        // any table is written.
        if (fv == null) { return; }
        if ((TableName.equalsIgnoreCase(strings[42])) ||
          (TableName.equalsIgnoreCase(strings[15])))
        {
          // TargetFolder is joined directly to the table name, so any path separator has to be
          // part of TargetFolder.
          String ExportFile = TargetFolder + "" + TableName + strings[7];
          // An existing file is kept unless Overwrite is true.
          if ((Overwrite) || (!Tools_FileSystem.exists_file(ExportFile)))
          {
            String Sql = SqlSelect;
            // Each optional column adds its fragment only when the table has that column, and the
            // fragments are appended in this fixed order before the closing fragment and the table
            // name.
            if (db.columnExists(TableName, strings[28])) { Sql = Sql + strings[9]; }
            if (db.columnExists(TableName, strings[16])) { Sql = Sql + strings[1]; }
            if (db.columnExists(TableName, strings[35])) { Sql = Sql + strings[22]; }
            if (db.columnExists(TableName, strings[30])) { Sql = Sql + strings[41]; }
            if (db.columnExists(TableName, strings[2])) { Sql = Sql + strings[32]; }
            if (db.columnExists(TableName, strings[3])) { Sql = Sql + strings[39]; }
            Sql = Sql + strings[0] + TableName;
            try
            {
              // The row limit of 1000000000 is passed so that the whole table is fetched in
              // practice.
              Table_Abstract t = db.queryTable(TableName, Sql, 1000000000);
              System.out.println(strings[33] + TableName + strings[27] + t.row_count());
              t.exportCSV(ExportFile);
            }
            catch (Exception e)
            {
              // A failure on one table is printed and the loop moves on to the next table.
              // Failures outside this block are logged and stop the export.
              e.printStackTrace();
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }


  public static String columnDefinition(String ColumnName, DataType dataType)
  {
    try
    {
      // toSqlType throws for a DataType outside its seven cases. The catch below logs that and
      // returns the fallback string.
      int SqlType = toSqlType(dataType);
      if (SqlType == -5) { return ColumnName + strings[24]; }
      if (SqlType == 16) { return ColumnName + strings[12]; }
      if (SqlType == 5) { return ColumnName + strings[14]; }
      if (SqlType == 4) { return ColumnName + strings[31]; }
      if (SqlType == 12) { return ColumnName + strings[18]; }
      if (SqlType == 8) { return ColumnName + strings[23]; }
      if (SqlType == 6) { return ColumnName + strings[4]; }
      return ColumnName + strings[13];
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
    return strings[17];
  }


  public static String sqlTypeName(int SqlType)
  {
    try
    {
      if (SqlType == -5) { return strings[5]; }
      if (SqlType == 16) { return strings[25]; }
      if (SqlType == 5) { return strings[10]; }
      if (SqlType == 4) { return strings[26]; }
      if (SqlType == 12) { return strings[37]; }
      if (SqlType == 8) { return strings[8]; }
      if (SqlType == 6) { return strings[38]; }
      // Any code not listed, such as 7, gets the default name.
      return strings[36];
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
    return strings[19];
  }


  /**
   * Each of the seven DataType values has its own code, for example Long gives -5.
   */
  public static int toSqlType(DataType t)
    throws Exception
  {
    if (t == DataType.Bool) { return 16; }
    if (t == DataType.Short) { return 5; }
    if (t == DataType.Int) { return 4; }
    if (t == DataType.Long) { return -5; }
    if (t == DataType.Float) { return 6; }
    if (t == DataType.Double) { return 8; }
    if (t == DataType.Text) { return 12; }
    throw new Exception(strings[20]);
  }


  /**
   * The mapping is not one-to-one. Both 6 and 7 give Float, so Float then goes back through
   * toSqlType as 6, and an unknown code falls back to Text.
   */
  public static DataType fromSqlType(int SqlType)
    throws Exception
  {
    if (SqlType == -5) { return DataType.Long; }
    if (SqlType == 16) { return DataType.Bool; }
    if (SqlType == 8) { return DataType.Double; }
    if (SqlType == 6) { return DataType.Float; }
    if (SqlType == 7) { return DataType.Float; }
    if (SqlType == 4) { return DataType.Int; }
    if (SqlType == 5) { return DataType.Short; }
    if (SqlType == 12) { return DataType.Text; }
    return DataType.Text;
  }

  private static final String[] strings;
  private static String[] pendingStrings;

  // Decodes the string table: two encoded blocks of length-prefixed parts, XOR-masked per block key
  static
  {
    // The table holds 43 entries, one for each index from 0 through 42 used above.
    String[] decoded = new String[43];
    int count = 0;
    // Sets pendingStrings to a non-null array, so exportTables proceeds unless a caller later sets
    // it to null.
    setPendingStrings(new String[1]);
    String data = "";
    int dataLength = "".length();
    int partLength = 6;
    int pos = -1;
    int key = 42;
    boolean secondBlock = false;
    for (;;)
    {
      pos++;
      if (dataLength == 0) break;
      char[] chars = data.substring(pos, pos + partLength).toCharArray();
      for (int i = 0; i < chars.length; i++)
      {
        int mask;
        switch (i % 7)
        {
          case 0: mask = 42; break;
          case 1: mask = 68; break;
          case 2: mask = 84; break;
          case 3: mask = 9; break;
          case 4: mask = 82; break;
          case 5: mask = 42; break;
          default: mask = 95; break;
        }
        // Each character is XORed with the block key combined with a per-position mask chosen by
        // index mod 7, so index 7 reuses the mask of index 0.
        chars[i] = (char) (chars[i] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      // After a part, the character at the new position gives the next part's length, and the
      // pos++ at the top of the loop steps past that length character.
      if ((pos += partLength) < dataLength)
      {
        partLength = data.charAt(pos);
        continue;
      }
      // When the first block runs out, the second block's data, length, key and starting part
      // length are loaded. The loop stops after the second block.
      if (secondBlock) { break; }
      data = "";
      dataLength = "".length();
      partLength = 11;
      pos = -1;
      key = 112;
      secondBlock = true;
    }
    strings = decoded;
  }

  private static Exception wrapException(Exception e) {
    return e;
  }

  public static void setPendingStrings(String[] val) { pendingStrings = val; }
  public static String[] getPendingStrings() { return pendingStrings; }
}
