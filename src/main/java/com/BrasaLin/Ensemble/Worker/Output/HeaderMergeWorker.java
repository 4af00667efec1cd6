package com.BrasaLin.Ensemble.Worker.Output;

import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JComponent;

public class HeaderMergeWorker extends EnsembleWorker_Base {
  protected Ensemble ensemble = null;
  
  public HeaderMergeWorker() {
      try {
          this.displayName = HeaderMergeWorker.strings[5];
          this.category = HeaderMergeWorker.strings[7];
          this.description = HeaderMergeWorker.strings[0];
          this.enabled = true;
      }
      catch (Exception ex) {
          ExceptionMonitor.add(ex);
      }
  }
  
  @Override
  public String uniqueID() {
      return HeaderMergeWorker.strings[6];
  }
  
  public void storeValue(final String value) {
      try {
          this.parameters.string_put(HeaderMergeWorker.strings[1], value);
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
      try {
          if (input == null) {
              return;
          }
          this.ensemble = input;
          final String headername = this.parameters.string_get(HeaderMergeWorker.strings[3], "");
          final RefractionContext context = RefractionContext.getInstance();
          if (!context.isProjectOpen()) {
              return;
          }
          final ITraceTable traceTable = context.getTraceSource().traceTable();
          traceTable.mergeHeaderValue(this.ensemble, headername);
      }
      catch (Exception ex) {
          ExceptionMonitor.add(ex);
          this.workSucceeded = false;
          this.errorMessage = ex.getMessage();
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
              return HeaderMergeWorker.strings[4];
          }
      }
      catch (Exception e_) {
          throw unwrap(e_);
      }
      return HeaderMergeWorker.strings[2];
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
  
  
  private static final String[] strings;
  
  // Decodes the string table used by this worker.
  static {
      final String[] table = new String[8];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char chunkLength = '\u0006';
      int position = -1;
      decode:
      while (true) {
          int key = 111;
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
                          mask = 108;
                          break;
                      }
                      case 1: {
                          mask = 87;
                          break;
                      }
                      case 2: {
                          mask = 40;
                          break;
                      }
                      case 3: {
                          mask = 63;
                          break;
                      }
                      case 4: {
                          mask = 12;
                          break;
                      }
                      case 5: {
                          mask = 27;
                          break;
                      }
                      default: {
                          mask = 59;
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
                      chunkLength = '\u001f';
                      position = -1;
                      break;
                  }
              }
              key = 62;
              position++;
              chunk = data.substring(position, position + chunkLength);
              stage = 0;
          }
      }
  }
}
