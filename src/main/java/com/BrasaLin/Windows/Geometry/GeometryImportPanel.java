package com.BrasaLin.Windows.Geometry;

import com.PecosCore.Data.ByteBuffer_Shared;
import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Map.HashMap_Integers;
import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_ByteArray;
import com.PecosCore.Tools.Tools_Chooser;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Geometry.GeometryTableJoiner;
import com.BrasaLin.Geometry.GeometryTableLoader;
import com.BrasaLin.Windows.ASCII.AsciiFormat;
import com.BrasaLin.Windows.Shared.ScrollTablePane;
import com.BrasaLin.Windows.Shared.FileListPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class GeometryImportPanel extends JSplitPane implements GenericObjectListener.Listener, ActionListener  {
	protected GeometryTableLoader loader;
	protected FileListPanel segyFilesPanel;	
	protected FileListPanel sourcePanel;	
	protected FileListPanel receiverPanel;
	protected FileListPanel binPanel;
	protected ScrollTablePane sourceTablePane;
	protected ScrollTablePane receiverTablePane;
	protected ScrollTablePane binTablePane; 
	protected ScrollTablePane sourceJoinPane;
	protected ScrollTablePane receiverJoinPane;
	protected ScrollTablePane resultPane;
	protected LinearLayoutWidget leftLayout;
	protected LinearLayoutWidget rightLayout;
	
	
	protected JTextField outputPathField = 
		new JTextField("");;
	protected JButton browseButton;
	protected JProgressBar progressBar = 
		new JProgressBar();
	protected JButton runButton = 
		new JButton(STRINGS[14]);
	protected JLabel messageLabel = 
		new JLabel(STRINGS[28]);
	protected JLabel summaryLabel = 
		new JLabel(STRINGS[36]);
	
	public String note = ""; 	 
			 
	protected Table_Abstract sourceTable;
	protected Table_Abstract receiverTable;
	protected Table_Abstract binTable;
	protected GeometryTableJoiner sourceMatcher;
	protected GeometryTableJoiner receiverMatcher;	
	protected HashMap_Integers<String> sourceLineMap = new HashMap_Integers<>();
	protected HashMap_Integers<String> receiverLineMap = new HashMap_Integers<>();
	protected HashMap_Integers<String> binMap = new HashMap_Integers<>();
	protected double sourceScale = 1.0;
	protected short sourceShift = 0;
	protected int sourceShiftPos = 70;
	protected double receiverScale = 1.0;
	protected short receiverShift = 0;	
	protected int receiverShiftPos = 68;
	protected AsciiFormat sourceFormat = null;
	protected AsciiFormat receiverFormat = null;
	protected Table_Abstract resultTable;
	protected int fileNameColumn;
	protected int traceColumn;
	protected int lineColumn;
	protected int pointColumn;
	protected String currentFileName = "";
	protected int currentTraceIndex = 0;	
	protected int missingCount = 0;
	protected int missingSourceCount = 0;
	protected int missingReceiverCount = 0;
	private static final String[] STRINGS;

	// Decodes the string table used by this panel.
	static {
		String[] decoded = new String[48];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u000f';
		int position = -1;
		outer: while (true) {
			int key = 74;
			position++;
			if (packedLength == 0) { STRINGS = decoded; break outer; }
			String chunk = packed.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				int currentStage = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (currentStage) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < packedLength) {
									chunkLength = packed.charAt(position);
									break;
								}
								STRINGS = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < packedLength) {
									chunkLength = packed.charAt(position);
									continue outer;
								}
								packed = "";
								packedLength = ""
										.length();
								chunkLength = '\u0007';
								position = -1;
								break;
						}
						key = 38;
						position++;
						chunk = packed.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					char current = chars[index];
					int mask;
					switch (index % 7) {
						case 0:
							mask = 79;
							break;
						case 1:
							mask = 31;
							break;
						case 2:
							mask = 76;
							break;
						case 3:
							mask = 117;
							break;
						case 4:
							mask = 3;
							break;
						case 5:
							mask = 17;
							break;
						default:
							mask = 26;
							break;
					}
					chars[index] = (char) (current ^ (key ^ mask));
					index++;
				}
			}
		}
	}
		
	public GeometryImportPanel(GeometryTableLoader loader) {
		super(JSplitPane.HORIZONTAL_SPLIT);
		try {
			this.loader = loader;
			leftLayout = LinearLayoutWidget.vert(3, null);
			rightLayout = LinearLayoutWidget.vert(3, null);
			buildLeftPanel();
			buildRightPanel();
			this.setLeftComponent(leftLayout);
			this.setRightComponent(rightLayout);		
		}
		catch(Exception e) {
			ExceptionMonitor.add(e); 			
		}
	}
		
	protected void buildRightPanel() {
		try {
			LinearLayoutWidget vertList = rightLayout.createVertical(3, STRINGS[3], 0);
			vertList.createLabel(STRINGS[47], 2, 0);
			LinearLayoutWidget lineListPanel = vertList.createHorizontal(0, null, 0);
			lineListPanel.addComponent(new JLabel(STRINGS[46]), 0);
			lineListPanel.addComponent(outputPathField, 10);
			browseButton = lineListPanel.createButton(STRINGS[19], this, 0);
			String strValue = loader.getParameters().string_get(STRINGS[16], "");
			outputPathField.setText(strValue);
			GridLayoutWidget gridLayoutWidget = vertList.createGridLayoutWidget(0, 0);
			gridLayoutWidget.addSimple(0, runButton, progressBar);
			gridLayoutWidget.addSimple(1, new JLabel(" "), messageLabel);
			gridLayoutWidget.addSimple(2, new JLabel(" "), summaryLabel);
			runButton.addActionListener(this);
			JTabbedPane tabbedPane = new JTabbedPane();
			sourceTablePane = new ScrollTablePane();
			receiverTablePane = new ScrollTablePane();
			binTablePane = new ScrollTablePane();
			sourceJoinPane = new ScrollTablePane();
			receiverJoinPane = new ScrollTablePane();
			resultPane = new ScrollTablePane();
			tabbedPane.addTab(STRINGS[33], sourceTablePane);
			tabbedPane.addTab(STRINGS[29], receiverTablePane);
			tabbedPane.addTab(STRINGS[40], binTablePane);
			tabbedPane.addTab(STRINGS[30], sourceJoinPane);
			tabbedPane.addTab(STRINGS[27], receiverJoinPane);
			tabbedPane.addTab(STRINGS[22], resultPane);
			rightLayout.addComponent(tabbedPane, 11);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e); 			
		}
	}
	
	protected void buildLeftPanel() {
		try {
			JTabbedPane tabbedPane = new JTabbedPane();
			segyFilesPanel = new FileListPanel(STRINGS[7]);
			segyFilesPanel.getNotifier().addListener(this);
			segyFilesPanel.validateFiles = true;
			segyFilesPanel.singleSelection = false;
			ArrayList<String> segyList = loader.getParameters().stringList_get(STRINGS[37]);
			segyFilesPanel.setFiles(segyList, false);
			tabbedPane.addTab(STRINGS[8], segyFilesPanel);
			sourcePanel = new FileListPanel(STRINGS[11]);
			sourcePanel.getNotifier().addListener(this);
			sourcePanel.validateFiles = false;
			sourcePanel.singleSelection = false;
			ArrayList<String> sourceList = loader.getParameters().stringList_get(STRINGS[17]);
			sourcePanel.setFiles(sourceList, false);
			tabbedPane.addTab(STRINGS[2], sourcePanel);
			receiverPanel = new FileListPanel(STRINGS[5]);
			receiverPanel.getNotifier().addListener(this);
			receiverPanel.validateFiles = false;
			receiverPanel.singleSelection = false;
			ArrayList<String> receiverList = loader.getParameters().stringList_get(STRINGS[32]);
			receiverPanel.setFiles(receiverList, false);
			tabbedPane.addTab(STRINGS[10], receiverPanel);
			binPanel = new FileListPanel(STRINGS[21]);
			binPanel.getNotifier().addListener(this);
			binPanel.validateFiles = false;
			binPanel.singleSelection = false;
			ArrayList<String> binList = loader.getParameters().stringList_get(STRINGS[12]);
			binPanel.setFiles(binList, false);
			tabbedPane.addTab(STRINGS[43], binPanel);
			leftLayout.addComponent(tabbedPane, 10);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e); 			
		}		
	}	
	
	public void handleGenericObjectListener(
			Object sender, Object message) {
		try {
			loader.getParameters().
				stringList_put(STRINGS[31], segyFilesPanel.getFileNames());
			loader.getParameters().
				stringList_put(STRINGS[39], sourcePanel.getFileNames());
			loader.getParameters().
				stringList_put(STRINGS[44], receiverPanel.getFileNames());
			loader.getParameters().
				stringList_put(STRINGS[23], binPanel.getFileNames());								
			loader.save();			
		}
		catch(Exception e) {
			ExceptionMonitor.add(e); 			
		}
	}	
	
	@Override 
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == browseButton) {
                String fileName = Tools_Chooser.getSaveFileName(STRINGS[42]);
				try {
					if(fileName == null) return;
					else {
						outputPathField.setText(fileName);
					}					
				}
				catch(Exception exp) {
					throw exp; 
				}	
			}
			if(e.getSource() != this.runButton) return;
			runImport();
		}
		catch(Exception exp) {
			ExceptionMonitor.add(exp); 			
		}
	}
	
	protected Table_Abstract loadTable(String tableName, String fileParamName,
			String firstChars, HashMap_Integers<String> fileMap) {
		try {
			Table_Abstract table = new Table_Memory();
			table.setName(tableName);
			AsciiFormat asciiFormat = loader.getAsciiTable(tableName);
			asciiFormat.initTable(table); 
			int fileNameColumn = table.column_append(STRINGS[20], DataType.Int);
			int lineColumn = table.column_append(STRINGS[35], DataType.Int);
			ArrayList<String> fileNames = loader.getParameters().
				stringList_get(fileParamName);
			int fileIndex = 1;
			for(String fileName : fileNames) {
				try {
					if (Tools_FileSystem.exists_file(fileName)) {
						fileMap.put(fileName, fileIndex);
						new File(fileName);
						BufferedReader br = new BufferedReader(new FileReader(fileName));
					    String line = br.readLine();
					    int lineNum = 1; 
					    while (line != null) {
					    	if(line.startsWith(firstChars)) {
					    		asciiFormat.parseLine(table, line, 0);
					    		int newRow = table.row_count();
					    		table.putInt(newRow - 1, fileNameColumn, fileIndex);
					    		table.putInt(newRow - 1, lineColumn, lineNum);
					    	}
					        line = br.readLine();
					        lineNum++; 
					    }
					    br.close();					
					    fileIndex++;
					}															
				}
				catch(Exception exp) {
					throw exp; 
				}
			}
			System.out.println(String.format(
					STRINGS[18], 
					tableName, table.row_count()));
			return table;
		}
		catch(Exception exp) {
			ExceptionMonitor.add(exp);
			return null;
		}
	}
	
	protected void applyScales() {
		try {
			int segySourceScaleCode = loader.getParameters().int_get(STRINGS[13], 0);
			int segyReceiverScaleCode =	loader.getParameters().int_get(STRINGS[1], 0);	
			try {
				receiverScale = 1.0;
				receiverShift = 0;
				if(segyReceiverScaleCode == 1) {
					receiverScale = 10.0;
					receiverShift = -10;
				}
			}
			catch(Exception exp) {
				throw exp; 
			}
			try {
				if(segyReceiverScaleCode == 2) {
					receiverScale = 100.0;
					receiverShift = -100;
				}
			}
			catch(Exception exp) {
				throw exp; 
			}
			try {
				if(segyReceiverScaleCode == 3) {
					receiverScale = 1000.0;
					receiverShift = -1000;
				}
			}
			catch(Exception exp) {
				throw exp; 
			}
			try {
				sourceScale = 1.0;
				sourceShift = 0;
				if(segySourceScaleCode == 1) {
					sourceScale = 10.0;
					sourceShift = -10;					
				}
			}
			catch(Exception exp) {
				throw exp; 
			}
			try {
				if(segySourceScaleCode == 2) {
					sourceScale = 100;
					sourceShift = -100;
				}
			}
			catch(Exception exp) {
				throw exp; 
			}
			try {				
				if(segySourceScaleCode == 3) {
					sourceScale = 1000;
					sourceShift = -1000;
				}
			}
			catch(Exception exp) {
				throw exp; 
			}
		}
		catch(Exception exp) {
			ExceptionMonitor.add(exp);
		}
	}	
	
	protected void runImport() {
		try {			
			messageLabel.setText(" ");
			summaryLabel.setText(" ");
			sourceTablePane.getTable().setModel(new DefaultTableModel());
			receiverTablePane.getTable().setModel(new DefaultTableModel());
			binTablePane.getTable().setModel(new DefaultTableModel());
			sourceJoinPane.getTable().setModel(new DefaultTableModel());
			receiverJoinPane.getTable().setModel(new DefaultTableModel());
			resultPane.getTable().setModel(new DefaultTableModel());
			String segyPath = this.outputPathField.getText();
			loader.getParameters().string_put(STRINGS[34], segyPath);
			loader.save();
			sourceTable = loadTable(GeometryTableLoader.keyName, STRINGS[39], "", sourceLineMap);
			receiverTable = loadTable(GeometryTableLoader.keyPath, STRINGS[44], "", receiverLineMap);
			binTable = loadTable(GeometryTableLoader.keyFlag, STRINGS[23], "", binMap);
			sourceTablePane.getTable().setModel(new TableModelAdapter(sourceTable));
			receiverTablePane.getTable().setModel(new TableModelAdapter(receiverTable));
			binTablePane.getTable().setModel(new TableModelAdapter(binTable));
			sourceMatcher = new GeometryTableJoiner(sourceTable, binTable, sourceLineMap);
			sourceJoinPane.getTable().setModel(new TableModelAdapter(sourceMatcher.getResultTable()));																					
			if(!sourceMatcher.isReady()) {
				messageLabel.setText(STRINGS[45] + sourceMatcher.getErrorMessage());
				messageLabel.setForeground(Color.red);
				return;
			}
			receiverMatcher = new GeometryTableJoiner(receiverTable, binTable, receiverLineMap);
			receiverJoinPane.getTable().setModel(new TableModelAdapter(receiverMatcher.getResultTable()));
			if(!receiverMatcher.isReady()) {
				messageLabel.setText(STRINGS[0] + receiverMatcher.getErrorMessage());
				messageLabel.setForeground(Color.red);
				return;
			}
			resultTable = new Table_Memory();
			resultTable.setName(STRINGS[9]);
			this.lineColumn = resultTable.column_append(STRINGS[25], DataType.Int);
			this.pointColumn = resultTable.column_append(STRINGS[41], DataType.Int);
			this.fileNameColumn = resultTable.column_append(STRINGS[24], DataType.Text);
			this.traceColumn = resultTable.column_append(STRINGS[6], DataType.Int);
			applyScales();
			this.sourceFormat = loader.getAsciiTable(STRINGS[33]);
			this.receiverFormat = loader.getAsciiTable(STRINGS[29]);
			this.sourceFormat.bindTable(this.sourceTable);
			this.receiverFormat.bindTable(this.receiverTable);			
			ArrayList<String> segyPaths = loader.getParameters().
					stringList_get(STRINGS[31]);							
			ArrayList<Segy> segyList = new ArrayList<>();
			int numTracesTotal = 0;
			for(String segyPath0 : segyPaths) {
				
				Segy segy = new Segy();
				try {
					segy.setFileName(segyPath0);
					if(segy.isFileOK()) {
						segyList.add(segy);
						numTracesTotal += segy.traceCount();
					}
				}
				catch(Exception exp) {
					throw exp; 
				}
			}
			
			RandomAccessFile segyFile0;
			try {
				segyFile0 = new RandomAccessFile(segyPath, STRINGS[38]);
				segyFile0.setLength(0);
				if(segyFile0 == null) {
					return;
				}
			}
			catch(Exception exp) {
				throw exp; 
			}
			int samplesPerTrace = 0;
			int bytesPerTrace = 0;
			ByteBuffer inputBuffer = ByteBuffer_Shared.buffer(0, 111);
			ByteBuffer outputBuffer = null;
			int tracesPerChunk = 2000;
			byte[] inputBytes = null;
			byte[] outputBytes = null;
			boolean isFirstTime = true;
			int progressCount = 0;
			progressBar.setMaximum(numTracesTotal);
			progressBar.setMinimum(0);
			progressBar.setValue(0);
			progressBar.paintImmediately(0, 0, 400, 30);
			this.missingSourceCount = 0;
			this.missingCount = 0;
			this.missingReceiverCount = 0;
			int numTracesRead = 0;
			int numTracesWritten = 0;
			for(Segy segy : segyList) {
				if(isFirstTime) {
					// The first file supplies the text and binary headers of the output.
					byte[] ebcdicBytes = segy.ebcdicBytes();
					byte[] headerBytes = segy.headerBytes();
					segyFile0.write(ebcdicBytes, 0, 3200);
					segyFile0.write(headerBytes, 0, 400);
					samplesPerTrace = segy.samplesPerTrace();
					bytesPerTrace = segy.bytesPerTrace();
					inputBuffer = ByteBuffer_Shared.buffer(0, bytesPerTrace * tracesPerChunk);
					inputBuffer.order(segy.binaryHeader().byteOrder);
					inputBytes = inputBuffer.array();
					outputBuffer = ByteBuffer.allocate(bytesPerTrace * tracesPerChunk);
					outputBuffer.order(segy.binaryHeader().byteOrder);
					outputBytes = outputBuffer.array();					
				}
				else {
					// Files whose trace size differs from the first one are skipped.
					if(segy.bytesPerTrace() != bytesPerTrace) continue;
				}	
				this.currentFileName = segy.fileName(); 
				RandomAccessFile segyFile = new RandomAccessFile(segy.fileName(), STRINGS[26]);
				segyFile.read(inputBuffer.array(), 0, 3200 + 400);
				int traceIndex0 = 0;
				while(traceIndex0 < segy.traceCount()) {
					int traceIndex1 = traceIndex0 + tracesPerChunk - 1;
					traceIndex1 = Math.min(traceIndex1, (int) segy.traceCount() - 1);
					int currentTraceCount = traceIndex1 - traceIndex0 + 1;
					progressCount += currentTraceCount;
	
					int byteCount = currentTraceCount * bytesPerTrace;
					segyFile.read(inputBuffer.array(), 0, byteCount);
					int writeCount = 0;
					for(int j = 0; j < currentTraceCount; j++) {
						numTracesRead++;
						currentTraceIndex = j + traceIndex0;
						int offset = j * bytesPerTrace;
						int lineNumber = inputBuffer.getInt(offset + 8);
						int receiver = inputBuffer.getInt(offset + 12);
						if(this.writeTrace(lineNumber, receiver, inputBuffer, offset)) {
							int outOffset = writeCount * bytesPerTrace;
							for(int k = 0; k < bytesPerTrace; k++) {
								outputBytes[k + outOffset] = inputBytes[k + offset];
							}
							numTracesWritten++;
							writeCount++;
						}						
					}
					progressBar.setValue(progressCount);
					progressBar.paintImmediately(0, 0, 400, 30);
					try {
						if (writeCount > 0) {
							segyFile0.write(outputBuffer.array(), 0, writeCount * bytesPerTrace);
                        }
					}
					catch(Exception exp) {
						throw exp; 
					}	
					traceIndex0 += tracesPerChunk;
				}
				segyFile.close();
				isFirstTime = false;
			}
			segyFile0.close();
			progressBar.setValue(0);
			progressBar.paintImmediately(0, 0, 400, 30);
			resultPane.getTable().setModel(new TableModelAdapter(this.resultTable)); 
			String msg = String.format(
					STRINGS[15],
					numTracesRead, numTracesWritten);
			String msg2 = "";
			summaryLabel.setForeground(Color.blue);
			if(missingCount >= 1) {
				msg2 = String.format(
						STRINGS[4], 
						missingSourceCount, missingReceiverCount);
				summaryLabel.setForeground(Color.red);
			}
			summaryLabel.setText(msg + msg2);
		}
		catch(Exception exp) {
			ExceptionMonitor.add(exp);
		}
	}
	
	// Copies the mapped table values of one row into the trace header at the given offset.
	protected boolean writeFields(AsciiFormat format, Table_Abstract table, 
			int currentRow, ByteBuffer buffer, int offset) {		
		try {		
			for(AsciiFormat.AsciiField field : format.getFields()) {
				if(field.column >= 0) {
					short currentShort;
					if(field.dataType == DataType.Short) {
						currentShort = (short) table.getInt(currentRow, field.column);
						if(field.applySourceScale) {
							currentShort = (short) (sourceScale * table.getDouble(currentRow, field.column));
                        }
						if(field.applyReceiverScale) {
							currentShort = (short) (receiverScale * table.getDouble(currentRow, field.column));
                        }
						buffer.putShort(offset + field.bytePosition - 1, currentShort);
					}
					if(field.dataType == DataType.FloatIBM) {
						float currentFloat = (float) table.getFloat(currentRow, field.column);
						if(field.applySourceScale) {
							currentFloat = (float) (sourceScale * table.getDouble(currentRow, field.column));
                        }
						if(field.applyReceiverScale) {
							currentFloat = (float) (receiverScale * table.getDouble(currentRow, field.column));
                        }
						buffer.putInt(offset + field.bytePosition - 1, Tools_ByteArray.floatToIBM(currentFloat));
					}
					if(field.dataType == DataType.Int) {
						int currentInt = (int) table.getInt(currentRow, field.column);
						if(field.applySourceScale) {
							currentInt = (int) (sourceScale * table.getDouble(currentRow, field.column));
                        }
						if(field.applyReceiverScale) {
							currentInt = (int) (receiverScale * table.getDouble(currentRow, field.column));
                        }
						buffer.putInt(offset + field.bytePosition - 1, currentInt);
					}
				}
			}
			return true;
		}
		catch(Exception exp) {
			ExceptionMonitor.add(exp);
			return false;
		}
	}	
	
	// Fills the trace header from the matching source and receiver rows; unmatched
	// traces are listed in the result table, up to 10000 rows.
	protected boolean writeTrace(int lineNumber, int receiver, 
			ByteBuffer buffer, int offset) {	
		try {
			if(!this.sourceMatcher.getGroups().containsKey(lineNumber)) {
				this.missingCount++;
				this.missingSourceCount++;			
				if(this.resultTable.row_count() >= 10000) {
					return false; 					
				}
				int outRow = this.resultTable.row_increment();
				this.resultTable.putString(outRow, this.fileNameColumn, currentFileName);
				this.resultTable.putInt(outRow, this.traceColumn, currentTraceIndex + 1);
				this.resultTable.putInt(outRow, this.lineColumn, lineNumber);
				this.resultTable.putInt(outRow, this.pointColumn, receiver);
				return false;
			}
			GeometryTableJoiner.RowGroup sourceRows = 
				(GeometryTableJoiner.RowGroup)	this.sourceMatcher.getGroups().get(lineNumber);	
			int receiverRow = this.receiverMatcher.findRow(sourceRows.groupId, receiver);
			if(receiverRow < 0) {
				this.missingCount++;
				this.missingReceiverCount++;				
				if(this.resultTable.row_count() >= 10000) {
					return false; 					
				}
				int outRow = this.resultTable.row_increment();
				this.resultTable.putString(outRow, this.fileNameColumn, currentFileName);
				this.resultTable.putInt(outRow, this.traceColumn, currentTraceIndex + 1);
				this.resultTable.putInt(outRow, this.lineColumn, lineNumber);
				this.resultTable.putInt(outRow, this.pointColumn, receiver);
				return false;
			} 
			writeFields(sourceFormat, sourceTable, sourceRows.matchRow, buffer, offset);
			writeFields(receiverFormat, receiverTable, receiverRow, buffer, offset);
			buffer.putShort(offset + sourceShiftPos, sourceShift);
			buffer.putShort(offset + receiverShiftPos, receiverShift);			
			return true;			
		}
		catch (Exception exp) {
			ExceptionMonitor.add(exp);
			return false;
		}		
	}
	
}
