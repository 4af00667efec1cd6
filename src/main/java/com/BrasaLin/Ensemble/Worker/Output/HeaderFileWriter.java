package com.BrasaLin.Ensemble.Worker.Output;

import com.PecosCore.Data.DataType;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.JComponent;

public class HeaderFileWriter extends EnsembleWorker_Base {
  protected Ensemble ensemble = null;
  protected String outputDirectory="";
  protected String outputPath = "";
  protected PrintWriter writer;
  
  public HeaderFileWriter() {
      try {
          this.displayName = HeaderFileWriter.strings[8];
          this.category = HeaderFileWriter.strings[5];
          this.description = HeaderFileWriter.strings[10];
          this.enabled = true;
      }
      catch (Exception ex) {
          ExceptionMonitor.add(ex);
      }
  }
  
  @Override
  public String uniqueID() {
      return HeaderFileWriter.strings[3];
  }
  
  public void storeValue(final String value) {
      try {
          this.parameters.string_put(HeaderFileWriter.strings[9], value);
      }
      catch (Exception ex) {
          ExceptionMonitor.add(ex);
      }
  }
  
  @Override
  public void getParametersFromWidget() {
  }
  
  @Override
  public boolean hasEditorWidget() {
      return false;
  }
  
  @Override
  public JComponent editorWidget() throws Exception {
      return null;
  }
  
  protected void work(final Ensemble input) throws Exception {
      final int flag = currentFlag();
      try {
          this.ensemble = input;
          final String header = this.parameters.string_get(HeaderFileWriter.strings[4], "");
          if (!this.ensemble.dictionary().containsEntry(HeaderFileWriter.strings[11], header)) {
              return;
          }
          if (!this.sharedData.variables.containsKey(HeaderFileWriter.strings[0])) {
              return;
          }
          final String newDataset = (String)this.sharedData.variables.get(HeaderFileWriter.strings[6]);
          if (!newDataset.equalsIgnoreCase(this.outputDirectory)) {
            try {
              if(this.writer != null) {
                this.writer.close();
              }
              this.outputDirectory = newDataset;
              this.outputPath = this.outputDirectory + "" + header;
              if (Tools_FileSystem.exists_file(this.outputPath)) {
                Tools_FileSystem.deleteFile(this.outputPath); 
              }
            }
            catch (Exception e_) {
                throw unwrap(e_);
            }
            
            final FileWriter fw = new FileWriter(this.outputPath);
            this.writer = new PrintWriter(new BufferedWriter(fw));
          }
          final int headerIndex = this.ensemble.dictionary().getEntryIndex(HeaderFileWriter.strings[1], header);
          final DataType headerType = this.ensemble.dictionary().getPreferredType(HeaderFileWriter.strings[1], header);
          for (int i = 0; i < this.ensemble.traceCount(); ++i) {
              EnsembleTrace trace = this.ensemble.trace(i);
              try {
                  if (flag == 0) {
                      return;
                  }
              }
              catch (Exception e_) {
                throw unwrap(e_);
              }
              writeValue: {
                  if (headerType == DataType.Int || headerType == DataType.Short) {
                      int thisInt = trace.header().getInt(headerIndex);
                      try {
                          this.writer.println(thisInt);
                          if (flag != 0) {
                              break writeValue;
                          }
                          RefractionContext.setState(new int[3]);
                      }
                      catch (Exception e_) {
                          throw unwrap(e_);
                      }
                  }
                  double thisDouble = trace.header().getDouble(headerIndex);
                  this.writer.println(thisDouble);
              }
          }
      }
      catch (Exception ex) {
          ExceptionMonitor.add(ex);
          this.workSucceeded = false;
          this.errorMessage = ex.getMessage();
      }
      finally {
          if (this.writer != null) {
              this.writer.flush();
          }
      }
  }
  
  public int outputCount() {
      return 1;
  }
  
  public boolean outputValid(final int output) throws Exception {
      try {
          switch (output) {
              case 0: {
                  return this.ensemble != null;
              }
              default: {
                  return false;
              }
          }
      }
      catch (Exception e_) {
          throw unwrap(e_);
      }
  }
  
  public String outputName(final int output) throws Exception {
      try {
          if (output == 0) {
              return HeaderFileWriter.strings[2];
          }
      }
      catch (Exception e_) {
          throw unwrap(e_);
      }
      return HeaderFileWriter.strings[7];
  }
  
  @Override
  public Ensemble output(final int output) throws Exception {
      try {
          if (output == 0) {
              return this.ensemble;
          }
          return null;
      }
      catch (Exception e_) {
          throw unwrap(e_);
      }
  }
  
  public void reloadEditorWidgetFromParams() {
  }
  
  private static Exception unwrap(final Exception e_) {
      return e_;
  }
  
  
  private static int state;
  private static final String[] strings;
  
  // Decodes the string table used by this worker.
  static {
      final String[] table = new String[12];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char chunkLength = '\b';
      int position = -1;
      setState(0);
      decode:
      while (true) {
          int key = 75;
          position++;
          if (dataLength == 0) { strings = table; break decode; }
          String chunk = data.substring(position, position + chunkLength);
          int stage = -1;
          while (true) {
              final char[] chars = chunk.toCharArray();
              for (int i = 0; i < chars.length; ++i) {
                  int mask;
                  switch (i % 7) {
                      case 0: {
                          mask = 50;
                          break;
                      }
                      case 1: {
                          mask = 89;
                          break;
                      }
                      case 2: {
                          mask = 8;
                          break;
                      }
                      case 3: {
                          mask = 17;
                          break;
                      }
                      case 4: {
                          mask = 33;
                          break;
                      }
                      case 5: {
                          mask = 108;
                          break;
                      }
                      default: {
                          mask = 81;
                          break;
                      }
                  }
                  chars[i] = (char)(chars[i] ^ (key ^ mask));
              }
              final String decoded = new String(chars).intern();
              switch (stage) {
                  case 0: {
                      table[count++] = decoded;
                      if ((position += chunkLength) < dataLength) {
                          chunkLength = data.charAt(position);
                          break;
                      }
                      strings = table;
                      break decode;
                  }
                  default: {
                      table[count++] = decoded;
                      if ((position += chunkLength) < dataLength) {
                          chunkLength = data.charAt(position);
                          continue decode;
                      }
                      data = "";
                      dataLength = "".length();
                      chunkLength = '\u0006';
                      position = -1;
                      break;
                  }
              }
              key = 22;
              position++;
              chunk = data.substring(position, position + chunkLength);
              stage = 0;
          }
      }
  }
  
  public static void setState(final int value) {
      HeaderFileWriter.state = value;
  }
  
  public static int getState() {
      return HeaderFileWriter.state;
  }
  
  public static int currentFlag() {
      if (getState() == 0) {
          return 91;
      }
      return 0;
  }
}
