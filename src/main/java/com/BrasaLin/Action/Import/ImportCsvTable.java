package com.BrasaLin.Action.Import;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Data.TraceTable.Huge.TraceTable_Huge;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Tools.Tools_Strings;
import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class ImportCsvTable extends ActionBase {

	private static final String[] STRINGS;

	// Decodes two packed blocks of length-prefixed, XOR-masked strings
	static {
		String[] decoded = new String[19];
		int count = 0;
		String packed = "";
		int end = packed.length();
		char length = '\u0005';
		int key = 60;
		int pos = -1;
		boolean lastBlock = false;
		while (true) {
			pos++;
			if (end == 0) break;
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 121;
						break;
					case 1:
						mask = 115;
						break;
					case 2:
						mask = 58;
						break;
					case 3:
						mask = 48;
						break;
					case 4:
						mask = 91;
						break;
					case 5:
						mask = 16;
						break;
					default:
						mask = 19;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += length;
			if (pos < end) {
				length = packed.charAt(pos);
				continue;
			}
			if (lastBlock) break;
			packed = "";
			end = packed.length();
			length = '\u0004';
			key = 49;
			pos = -1;
			lastBlock = true;
		}
		STRINGS = decoded;
	}

	public ImportCsvTable() {
		clearInputFrameOnEntry = true;
		actionName = STRINGS[2];
		interactive    = false;
		bufferSize    = 512;
	}

	@Override
	protected void reset() {}

	@Override
	public boolean execute(IProgressMonitor monitor) {

		try {
			String csvName =  parameters.string_get(STRINGS[17], STRINGS[18]);
			RefractionContext context = RefractionContext.getInstance();
			String csvPath = Tools_FileSystem.confirmSubDirectoryExists(context.projectPath(), STRINGS[15]);
			csvPath += "" + csvName + STRINGS[4];
			if (!com.PecosCore.Tools.Tools_FileSystem.exists_file(csvPath)) {
				errorMessage = STRINGS[12];
				return false;
			}
			monitor.setMessage_Level1(STRINGS[5]);
			BufferedReader reader = new BufferedReader(new FileReader(csvPath));
			String line = reader.readLine();
			if (line==null) {
				reader.close();
				JOptionPane.showMessageDialog(null, STRINGS[7], STRINGS[6], JOptionPane.ERROR_MESSAGE);
				return false;
			}
			Table_Abstract table = new Table_Memory();
			table.setName(STRINGS[9]);

			// A column label may end in a two-character type suffix; labels without one are read as floats
			ArrayList<String> columnLabels = Tools_Strings.tokenizer_comma(line, true);
			DataType[] colType = new DataType[columnLabels.size()];
			int col = 0;
			for (String label:columnLabels) {
				DataType typ = DataType.Float;
				String name = label;
				if (label.endsWith(STRINGS[14])) {
					typ = DataType.Double;
					name = label.substring(0, label.length()-2);
				}
				if (label.endsWith(STRINGS[16])) {
					typ = DataType.Float;
					name = label.substring(0, label.length()-2);
				}
				if (label.endsWith(STRINGS[8])) {
					typ = DataType.Int;
					name = label.substring(0, label.length()-2);
				}
				if (label.endsWith(STRINGS[11])) {
					typ = DataType.Long;
					name = label.substring(0, label.length()-2);
				}

				table.column_append(name, typ);
				colType[col++]=typ;
			}
			// Need to remove the previous trace table
			String traceTablePath = context.projectPath()+STRINGS[13];
			context.closeTraceTable();
			com.PecosCore.Tools.Tools_FileSystem.deletePathIfExists(traceTablePath);
			traceTablePath = Tools_FileSystem.confirmSubDirectoryExists(context.projectPath(), STRINGS[10]);
			TraceTable_Huge hugeTable = new TraceTable_Huge(traceTablePath, STRINGS[9], table, 8);
			line = reader.readLine();
			int lineCount = 0;
			while (line != null) {
				ArrayList<String> data = Tools_Strings.tokenizer_improved(line, ',');
				int row = table.row_increment();
				for (int col1=0; col1<data.size(); col1++) {
					String item = data.get(col1);
					if (item == null) {
						table.putString(row, col1, STRINGS[1]);
					} else if (item.isEmpty()) {
						table.putString(row, col1, STRINGS[0]);
					} else {
						table.putString(row, col1, item);
					}
				}
				line = reader.readLine();
				if (table.row_count()>=1000) {
					hugeTable.appendTable(table);
					table.row_clear(false);
				}
				lineCount++;
				if ((lineCount%10000) == 0) {
					String count = Integer.toString(lineCount);
					monitor.setMessage_Level1(STRINGS[3] + count);
				}
			}
			if (table.row_count()>=1) {
				hugeTable.appendTable(table);
				table.row_clear(false);
			}
			hugeTable.finishedAppending(null);
			reader.close();
			context.reloadTraceTable();
			Messenger.broadcast(Messenger.Message.TraceTableReloaded, null, null);
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
			return false;
		}

	}

}
