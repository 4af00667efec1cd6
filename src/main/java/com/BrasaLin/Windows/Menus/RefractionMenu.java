/*
 * Builds a Swing menu of refraction tools, with one ActionListener that compares each click's
 * source with the stored item fields and runs the matching action. The actions split SEG-Y files
 * into three outputs by a per-trace code, scan a directory for such files, round-trip IBM floats
 * and print the results, export numbered query results, print geometry and project details, and
 * open stack and import dialogs. Menu text, messages, file parts and SQL fragments come from the
 * static labels array, which the static initializer fills when the class loads. That initializer
 * also sets a static mode value, and several loops check it through getMode or getModeFlag. Most
 * methods pass exceptions to ExceptionMonitor instead of rethrowing them.
 */
package com.BrasaLin.Windows.Menus;

import com.PecosCore.Data.ByteBuffer_Shared;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Math.ComplexMatrix_Tools;
import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Seismic.Segy.Segy_FileHeader;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Shared.Range_Double;
import com.PecosCore.Tools.Tools_ByteArray;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.BinningGrid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.StackProcessor;
import com.BrasaLin.Stack.StackWindow;
import com.BrasaLin.Windows.Refraction.Import.ImportDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class RefractionMenu implements ActionListener {
   /**
    * Assigned only by the static initializer at the end of the class and read by index everywhere
    * else, so reordering its entries changes every label, message, file name and SQL fragment
    * built from it.
    */
   private static final String[] labels;
   
   protected JMenu mainMenu;
   protected JMenuItem toggleItem;
   protected JMenuItem errorTestItem;
   protected JMenuItem floatTestItem;
   protected JMenuItem noopItem;
   protected JMenuItem importItem;
   protected JMenuItem stackItem;
   protected JMenuItem scanItem;
   protected JMenuItem resetStackItem;
   protected JMenuItem exportItem;
   protected JMenuItem solverTestItem;
   
   protected JMenuItem placeholderItem;
   protected JMenuItem geometryItem;
   protected JMenuItem projectInfoItem;

   protected JMenu secondaryMenu;

   /**
    * Adds the main menu to the bar, then creates the items in display order. All but the last
    * three are routed to actionPerformed through this listener; the three SEG-Y entries open their
    * dialogs directly from lambdas. An exception stops further items from being added and is
    * recorded, and the fields for those items stay null.
    */
   public RefractionMenu(JMenuBar menuBar) {
      //noinspection SpellCheckingInspection
      mainMenu = new JMenu(labels[17]);

      placeholderItem = null;

      secondaryMenu = new JMenu(labels[1]);

      try {
         menuBar.add(mainMenu);
         //noinspection SpellCheckingInspection
         geometryItem = addMenuItem(mainMenu, labels[20]);
         projectInfoItem = addMenuItem(mainMenu, labels[15]);
         importItem = addMenuItem(mainMenu, null);
         stackItem = addMenuItem(mainMenu, null);
         resetStackItem = addMenuItem(mainMenu, null);
         scanItem = addMenuItem(mainMenu, null);
         exportItem = addMenuItem(mainMenu, null);
         toggleItem = addMenuItem(mainMenu, null);
         noopItem = addMenuItem(mainMenu, null);
         solverTestItem = addMenuItem(mainMenu, null);
         errorTestItem = addMenuItem(mainMenu, null);
         mainMenu.add("SEG-Y inspector").addActionListener(event -> new com.BrasaLin.Windows.Segy.ScreenCaptureDialog(false));
         mainMenu.add("SEG-Y batch compression").addActionListener(event -> new com.BrasaLin.Windows.Segy.SegyBatchConvertDialog());
         mainMenu.add("SEG-Y header filter").addActionListener(event -> new com.BrasaLin.Windows.Segy.HeaderFilterDialog());
      } catch(Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   /**
    * Registers this object as the listener, so a click reaches actionPerformed, which finds the
    * item by reference comparison. Returns null if creating or adding the item fails.
    */
   protected JMenuItem addMenuItem(JMenu menu, String label) {
      try {
         final JMenuItem menuItem = new JMenuItem(label);

         menu.add(menuItem);

         menuItem.addActionListener(this);

         return menuItem;
      }
      catch(Exception ex) {
         ExceptionMonitor.add(ex);
      }

      return null;
   }

   /**
    * Creates and immediately catches an exception with message labels[5], so the error only passes
    * through ExceptionMonitor and never reaches the caller.
    */
   protected void throwTestError() throws Exception {
      try {
         throw new Exception(labels[5]);
      }
      catch(Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   /**
    * Constructing StackWindow is the whole action; the reference is dropped, so showing and
    * disposing the window depend on StackWindow itself.
    */
   public void openStackWindow() {
      try {
         //noinspection unused
         StackWindow w = new StackWindow();
      }
      catch(Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   /*
      Splits a Segy file into three files by the trace identification code
      of each trace (518, 520 and 519).
   */
   protected void splitSegyFile(File f) {
      // Snapshot of the mode. A zero value makes the chunk loop return before any trace data is
      // written, after the header block has already been copied to the outputs.
      final int localFlag = getMode();

      try {
         // This many leading bytes are copied unchanged into all three outputs, and trace offsets
         // below are counted from the end of this block.
         final long nBinaryHeaderLength = 3600;

         Segy segy = new Segy();

         segy.setFileName(f.getAbsolutePath());

         if(!segy.isFileOK()) return;

         System.out.println(f.getAbsolutePath());
         
         final Segy_FileHeader segyFileHeader = segy.binaryHeader();

         // Every trace is taken to be exactly this long, so trace i starts at byte 3600 + i *
         // bytesPerTrace.
         final int nBytesPerTrace = segyFileHeader.bytesPerTrace;
         final int nTracesPerFile = (int)segy.traceCount();
         // Byte offset inside each trace of the two-byte code that is compared with 518, 520 and
         // 519.
         final int nTraceIdOffset = 206;

         //noinspection SpellCheckingInspection
         String shotFileName = labels[27];
         //noinspection SpellCheckingInspection
         String recvFileName = labels[32];
         //noinspection SpellCheckingInspection
         String cdpFileName = labels[9];

         // Each output name is a label prefix followed by the input's bare file name, so every
         // input gets its own three outputs.
         shotFileName += "" + f.getName();
         recvFileName += "" + f.getName();
         cdpFileName += "" + f.getName();

         ByteBuffer bbHeader = ByteBuffer_Shared.buffer(0, (int)nBinaryHeaderLength);
         RandomAccessFile segyFile = new RandomAccessFile(f.getAbsolutePath(), "");
         long nBytesTraceData = segyFile.length() - nBinaryHeaderLength;
         long nTracesRead = nBytesTraceData / nBytesPerTrace;

         // Traces are handled in chunks so that one buffer of bytesPerTrace * 5000 bytes is
         // reused. For example, 12000 traces are read as 0-4999, 5000-9999 and 10000-11999.
         int nTracesAtATimeMax = 5000;

         RandomAccessFile shotFile = new RandomAccessFile(shotFileName, labels[10]);
         RandomAccessFile recvFile = new RandomAccessFile(recvFileName, labels[2]);
         RandomAccessFile cdpFile = new RandomAccessFile(cdpFileName, labels[2]);

         segyFile.read(bbHeader.array(), 0, (int)nBinaryHeaderLength);
         shotFile.write(bbHeader.array(), 0, (int)nBinaryHeaderLength);
         recvFile.write(bbHeader.array(), 0, (int)nBinaryHeaderLength);
         cdpFile.write(bbHeader.array(), 0, (int)nBinaryHeaderLength);

         int nBytesPerBufferMax = nBytesPerTrace * nTracesAtATimeMax;
         ByteBuffer bb = ByteBuffer_Shared.buffer(0, nBytesPerBufferMax);
         // Gives the buffer the file header's byte order so that getShort reads the code as the
         // file encodes it.
         bb.order(segyFileHeader.byteOrder);

         for(int iStartTrace = 0; iStartTrace < nTracesPerFile;) {
            int iStopTrace = iStartTrace + nTracesAtATimeMax - 1;
            if(localFlag == 0) return;

            // Clamps the last chunk to the final trace, so nTracesToRead is smaller there.
            if(iStopTrace >= nTracesPerFile) iStopTrace = nTracesPerFile - 1;

            int nTracesToRead = iStopTrace - iStartTrace + 1;
            int nBytesToRead = nTracesToRead * nBytesPerTrace;
            // The cast to long before multiplying keeps offsets correct past the int range in
            // large files.
            long iStart = nBinaryHeaderLength + iStartTrace * (long)nBytesPerTrace;

            segyFile.seek(iStart);
            segyFile.read(bb.array(), 0, nBytesToRead);

            // The chunk is scanned three times, once per code, and each pass appends its matches,
            // so traces keep their input order within each output. ii is the start byte of trace i
            // in the buffer.
            for(int i = 0, ii = 0; i < nTracesToRead && localFlag != 0; i++, ii = i * nBytesPerTrace) {
               final short nTraceID = bb.getShort(ii + nTraceIdOffset);
               if(localFlag == 0 || nTraceID != 518) continue;
               // Code 518 goes to shotFile, 520 to cdpFile and 519 to recvFile; traces with any
               // other code are dropped.
               shotFile.write(bb.array(), ii, nBytesPerTrace);
            }

            for(int i = 0, ii = 0; i < nTracesToRead && localFlag != 0; i++, ii = i * nBytesPerTrace) {
               final short nTraceID = bb.getShort(ii + nTraceIdOffset);
               if(localFlag == 0 || nTraceID != 520) continue;
               cdpFile.write(bb.array(), ii, nBytesPerTrace);
            }

            for(int i = 0, ii = 0; i < nTracesToRead && localFlag != 0; i++, ii = i * nBytesPerTrace) {
               final short nTraceID = bb.getShort(ii + nTraceIdOffset);
               if(localFlag == 0 || nTraceID != 519) continue;
               recvFile.write(bb.array(), ii, nBytesPerTrace);
            }

            iStartTrace = iStopTrace + 1;
         }

         segyFile.close();
         shotFile.close();
         recvFile.close();
         cdpFile.close();

      }
      catch(Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   /**
    * Returns at once unless the path is a directory. Files whose absolute path ends with
    * labels[11] are split in the order listFiles returns them. A nonzero getModeFlag makes the
    * loop return at the first entry, before anything is split.
    */
   protected void processDirectory(@SuppressWarnings("SameParameterValue") String directoryName) {
      final int nFlag = getModeFlag();

      try {
         File scanDirectory = new File(directoryName);

         if(!scanDirectory.isDirectory()) return;

         File[] files = scanDirectory.listFiles();
         //noinspection ConstantConditions
         for(File f : files) {
            if(nFlag != 0) return;

            final String filepath = f.getAbsolutePath();
            //noinspection SpellCheckingInspection
            if(filepath.endsWith(labels[11])) {
               splitSegyFile(f);
            }
         }
      }
      catch(Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   /**
    * Scans the directory named by labels[3].
    */
   protected void processDefaultDirectory() {
      try {
         //noinspection SpellCheckingInspection
         @SuppressWarnings("SpellCheckingInspection") final String defaultDirectoryName = labels[3];
         processDirectory(defaultDirectoryName);
      }
      catch(Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   /**
    * Builds the four big-endian bytes of an IBM hexadecimal float: a sign bit, a seven-bit
    * power-of-16 exponent biased by 64, and a 24-bit fraction. It then decodes them with
    * Tools_ByteArray and prints the input beside the round-tripped value using format labels[7].
    */
   protected void encodeIbmFloat(float f, byte[] byteBuffer) {
      try {
         boolean negative = false;
         byte b0, b1, b2, b3;

         if(f < 0) {
            negative = true;
            f = -f;
         }

         // Example: for 1.0, log2 is 0, divided by 4 is 0, plus 65 gives 65. For 100, 6.64 / 4 +
         // 65 = 66.66, truncated to 66.
         int nExp = (int)(Math.log(f) / Math.log(2) / 4 + 1.0 + 64);

         // The fraction lies in [1/16, 1): 1.0 / 16 = 0.0625 and 100 / 256 = 0.390625.
         double d = f / Math.pow(16.0, nExp - 64);

         // Scales the fraction to 24 bits: 0.0625 gives 0x100000 and 0.390625 gives 0x640000.
         int nInt = (int)(0x1000000 * d);

         // Takes the lowest byte first; for 1.0 this gives b0 = 0x00, b1 = 0x00 and b2 = 0x10.
         b0 = (byte)(nInt & 255);
         nInt /= 256;
         b1 = (byte)(nInt & 255);
         nInt /= 256;
         b2 = (byte)(nInt & 255);

         // For 1.0 the exponent byte is 0x41.
         b3 = (byte)nExp;

         // Adding 128 sets the sign bit; the compound assignment wraps within byte, so 0x41
         // becomes 0xC1, stored as -63.
         if(negative) b3 += 128;

         b0 = (byte)toSignedByte(b0);
         b1 = (byte)toSignedByte(b1);
         b2 = (byte)toSignedByte(b2);
         b3 = (byte)toSignedByte(b3);

         // The exponent byte goes first, so 1.0 is stored as 41 10 00 00.
         byteBuffer[3] = b0;
         byteBuffer[2] = b1;
         byteBuffer[1] = b2;
         byteBuffer[0] = b3;

         // One value per four bytes; runFloatTest passes four bytes, so exactly one value is
         // decoded.
         float[] values = new float[byteBuffer.length / 4];

         Tools_ByteArray.populateFloatUsingIBM(byteBuffer, values);

         float f1 = values[0];

         double d2 = d * Math.pow(16.0, nExp - 64);

         // f was made non-negative above, so for negative inputs the printed input is the
         // magnitude, while f1 carries the decoded sign.
         System.out.println(String.format(labels[7], f, f1));
      }
      catch(Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   /**
    * Values below 128 return through a byte cast; others return -(byte)(256 - value). For example,
    * 200 gives 256 - 200 = 56, so the result is -56.
    */
   protected int toSignedByte(int byteValue) {
      try {
         if(byteValue < 128) return (byte)byteValue;
      }
      catch(Exception ex) {
         ExceptionMonitor.add(ex);
         return 0;
      }

      return -(byte)(256 - byteValue);
   }

   /**
    * Feeds the listed powers of ten and their negatives through encodeIbmFloat, reusing one
    * four-byte buffer. Each call prints its own comparison, so the console output is the only
    * result.
    */
   protected void runFloatTest() {
      try {

         int nTestValues = 1;

         float[] values0 = new float[nTestValues];
         float[] values1 = new float[nTestValues];
         byte[] byteBuffer = new byte[nTestValues * 4];

         encodeIbmFloat(0.000010f, byteBuffer);
         encodeIbmFloat(0.000100f, byteBuffer);
         encodeIbmFloat(0.001000f, byteBuffer);
         encodeIbmFloat(0.010000f, byteBuffer);
         encodeIbmFloat(0.100000f, byteBuffer);

         encodeIbmFloat(1.000000f, byteBuffer);
         encodeIbmFloat(10.0f, byteBuffer);
         encodeIbmFloat(100.0f, byteBuffer);
         encodeIbmFloat(1000.0f, byteBuffer);
         encodeIbmFloat(10000.0f, byteBuffer);

         encodeIbmFloat(100000.0f, byteBuffer);
         encodeIbmFloat(10000000.0f, byteBuffer);

         encodeIbmFloat(-0.000010f, byteBuffer);
         encodeIbmFloat(-0.000100f, byteBuffer);
         encodeIbmFloat(-0.001000f, byteBuffer);
         encodeIbmFloat(-0.010000f, byteBuffer);
         encodeIbmFloat(-0.100000f, byteBuffer);

         encodeIbmFloat(-1.000000f, byteBuffer);
         encodeIbmFloat(-10.0f, byteBuffer);
         encodeIbmFloat(-100.0f, byteBuffer);
         encodeIbmFloat(-1000.0f, byteBuffer);
         encodeIbmFloat(-10000.0f, byteBuffer);

         encodeIbmFloat(-100000.0f, byteBuffer);
         encodeIbmFloat(-10000000.0f, byteBuffer);
      }
      catch(Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   /**
    * Returns without doing anything if no project is open. For each table number from 10 through
    * 989, builds a query from label fragments around baseTableName, fullTblName and the number,
    * then runs it on the project database. Each non-empty result is exported to projectDirectory +
    * labels[14] + fullTblName + number + labels[25]. A zero mode returns after the first query.
    */
   protected void exportTables(String baseTableName, String fullTblName) {
      final int nFlag = getMode();
      
      try {
         RefractionContext context = RefractionContext.getInstance();
         
         if(!context.isProjectOpen()) return;

         final String projectDirectory = context.projectPath();
         final DatabaseConnection connectionRef = context.getDatabase();
         
         for(int tblNo = 10; tblNo < 990; tblNo++) {
            final String tblNoText = Integer.toString(tblNo);
            
            final String sqlQuery = labels[19] + baseTableName + labels[8] + fullTblName + labels[0] + tblNoText + labels[4];
            final Table_Abstract rsResults = connectionRef.queryTable(fullTblName, sqlQuery, Pecos.B);

            if(nFlag == 0) return;

            if(rsResults.row_count() > 0) {
               final String fullFilePath = projectDirectory + labels[14]+ fullTblName + "" + tblNoText + labels[25];
               rsResults.exportColumn(fullFilePath);
            }

         }
      }
      catch(Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   /**
    * Does nothing; its only caller is the placeholderItem branch, and placeholderItem is null
    * after the constructor.
    */
   protected void noAction() {
      
   }
   
   /**
    * Prints the project directory and name, joined by labels[26] and labels[31], to standard
    * output rather than to a dialog.
    */
   public void showProjectInfo() {
      try {
         final String sProjectDirectory = RefractionContext.getInstance().projectPath();
         final String sProjectName = RefractionContext.getInstance().projectName();
         //noinspection SpellCheckingInspection
         String sMessage = sProjectDirectory + labels[26] + sProjectName + labels[31];
            
         System.out.println(sMessage); 
      }
      catch(Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   /**
    * Prints the inline and crossline ranges, then the world coordinates of four grid corners: the
    * origin, (inlineMax, crosslineMin), (inlineMin, crosslineMax) and (inlineMax, crosslineMax).
    */
   public void showGeometry() {
      try {
         BinningGrid gridX = RefractionContext.getInstance().getBinningGrid();

         Range_Double rInline, rCrossline;

         rInline = new Range_Double(); rCrossline = new Range_Double();

         // getRanges fills the two Range_Double objects passed to it, and both are printed next.
         gridX.getRanges(rInline, rCrossline, 0);
         
         //noinspection SpellCheckingInspection
         System.out.println(String.format(labels[29], rInline.rangeMin(), rInline.rangeMax()));
         System.out.println(String.format(labels[16], rCrossline.rangeMin(), rCrossline.rangeMax()));

         double dAngle = gridX.inlineAngle();
         double dLeftX = gridX.originX();
         double dLeftY = gridX.originY();
         double dmDeltaX = gridX.inlineBinSize() * gridX.numInline();
         double dmLeftX = gridX.getWorldX(gridX.inlineMax(), gridX.crosslineMin());
         double dmLeftY = gridX.getWorldY(gridX.inlineMax(), gridX.crosslineMin());
         double dmDeltaY = gridX.crosslineBinSize() * gridX.numCrossline();
         double dRightX = gridX.getWorldX(gridX.inlineMin(), gridX.crosslineMax());
         double dRightY = gridX.getWorldY(gridX.inlineMin(), gridX.crosslineMax());
         double dmRightX = gridX.getWorldX(gridX.inlineMax(), gridX.crosslineMax());
         double dmRightY = gridX.getWorldY(gridX.inlineMax(), gridX.crosslineMax());

         System.out.println(String.format(labels[13], dLeftX, dLeftY));
         System.out.println(String.format(labels[24], dmLeftX, dmLeftY));
         System.out.println(String.format(labels[30], dRightX, dRightY));
         System.out.println(String.format(labels[23], dmRightX, dmRightY));
      }
      catch(Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   /**
    * Each branch returns after its action, and a source that matches no item does nothing. The
    * context is fetched before any check, so a failure to get it is recorded on every click.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      final int localFlag = getMode();

      try {
         RefractionContext context = RefractionContext.getInstance();

         if(e.getSource() == solverTestItem) {
            ComplexMatrix_Tools.testConjugateGradientSolution();
            return;
         }
         
         if(e.getSource() == placeholderItem) {
            noAction();
            return;
         }

         if(e.getSource() == exportItem) {
            if(!context.isProjectOpen()) return;
            // Cancel returns null and empty input stops. Otherwise the entered text becomes
            // baseTableName for two export runs, first with labels[28] and then with labels[12] as
            // fullTblName.
            String fullTableName = JOptionPane.showInputDialog(null, labels[21], labels[22], JOptionPane.PLAIN_MESSAGE);

            if(fullTableName == null) return;
            if(fullTableName.length() < 1) return;

            exportTables(fullTableName, labels[28]);
            exportTables(fullTableName, labels[12]);
            return;
         }

         if(e.getSource() == toggleItem) {
            // Flips the shared flag on the context and relabels the item: labels[6] when enabled
            // with a nonzero mode, otherwise labels[18]. With a zero mode, an enabled toggle is
            // set to labels[6] and then overwritten with labels[18].
            context.toggleEnabled = !context.toggleEnabled;
            if(context.toggleEnabled) { toggleItem.setText(labels[6]); if(localFlag != 0) return; }
            toggleItem.setText(labels[18]);
            return;
         }

         if(e.getSource() == resetStackItem) {
            // Only obtains the StackProcessor singleton, so any reset has to happen inside
            // getInstance.
            StackProcessor.getInstance();
            return;
         }

         if(e.getSource() == noopItem) {
            runFloatTest();
            return;
         }

         if(e.getSource() == stackItem) {
            openStackWindow();
            return;
         }

         if(e.getSource() == scanItem) {
            processDefaultDirectory();
            return;
         }

         if(e.getSource() == errorTestItem) { throwTestError(); return; }

         if(e.getSource() == importItem) {
            ImportDialog dialog = new ImportDialog();
            // After the dialog's constructor returns, a non-null result is handed to the context's
            // runAction; a null result does nothing.
            if (dialog.result != null) RefractionContext.getInstance().runAction(dialog.result);
            return;
         }

         if(e.getSource() == geometryItem) {
            showGeometry();
            return;
         }

         if(e.getSource() == projectInfoItem) {
            showProjectInfo();
         }
      }
      catch(Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   /**
    * Has no initializer and comes before the static block in source order, so the block's
    * setMode(43) is the value it holds after class loading.
    */
   private static int mode;

   // Decodes the menu labels and messages.
   static {
      // Room for 33 entries, matching the highest index used elsewhere, labels[32].
      String[] decoded = new String[33];
      int decodedIndex = 0;
      String encoded = "";
      int encodedLength = encoded.length();
      // Gives mode a nonzero value, so getModeFlag returns 0 and the mode checks elsewhere see a
      // nonzero mode unless setMode changes it.
      setMode(43);

      // Source text is read in segments. width is the length of the next segment, and the
      // character after each segment gives the width of the one that follows.
      char width = '\u0012';
      int position = -1;
      label:
      while(true) {
         int startValue = 5;
         position++;
         // With no source text, whatever has been stored so far is published and loading stops.
         if(encodedLength==0) { labels = decoded; break label; }
         String tempStr = encoded.substring(position, position + width);
         int value = -1;
         while(true) {
            char[] charArray = tempStr.toCharArray();
            int totalChars = charArray.length;
            int c = 0;
            while(true) {
               if(totalChars <= c) {
                  String word = new String(charArray);
                  word = word.intern();
                  // Segments of the first source take the default branch, which continues the
                  // outer loop. When that source runs out, decoding switches to a second source
                  // with width 13 and start value 82. Its segments take case 0, which loops inside
                  // and publishes labels once that source runs out.
                  switch(value) {
                     case 0:
                        decoded[decodedIndex++] = word;
                        position += width;
                        if(position < encodedLength) {
                           width = encoded.charAt(position);
                           break;
                        }
                        labels = decoded;

                        break label;
                     default:
                        decoded[decodedIndex++] = word;
                        position += width;
                        if(position < encodedLength) {
                           width = encoded.charAt(position);
                           continue label;
                        }
                        encoded = "";
                        encodedLength = encoded.length();
                        width = '\r';
                        position = -1;
                        break;
                  }
                  startValue = 82;
                  position++;
                  tempStr = encoded.substring(position, position + width);
                  value = 0;
                  break;

               }
               int keyIndex;
               // Each character's key is chosen by its index mod 7 from seven fixed numbers.
               switch(c % 7) {
                  case 0:
                     keyIndex = 22;
                     break;
                  case 1:
                     keyIndex = 85;
                     break;
                  case 2:
                     keyIndex = 80;
                     break;
                  case 3:
                     keyIndex = 122;
                     break;
                  case 4:
                     keyIndex = 49;
                     break;
                  case 5:
                     keyIndex = 44;
                     break;
                  default:
                     keyIndex = 20;
                     break;
               }

               // Each character is XORed with startValue ^ key, so applying the same operation
               // with the same key restores the input.
               char decodedValue = (char)(charArray[c] ^ (startValue ^ keyIndex));
               charArray[c] = decodedValue;
               c++;
            }
         }
      }
   }

   public static void setMode(int mode) {
      RefractionMenu.mode = mode;
   }

   public static int getMode() {
      return mode;
   }

   /**
    * Returns 119 only when mode is zero. processDirectory treats a nonzero result as a stop, so
    * scanning runs only while mode is nonzero.
    */
   public static int getModeFlag() {
      if(getMode() == 0) return 119;
      return 0;
   }

}
