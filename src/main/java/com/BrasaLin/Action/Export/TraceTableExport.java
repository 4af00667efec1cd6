package com.BrasaLin.Action.Export;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedWriter;
import java.io.FileWriter;

/**
 * 
 * ==========================================================================
 * Class:       Trace Table Export                                       
 * Purpose:        This action exports the trace table of the current project to a
 * 				text file, with a header line of column names followed by one line
 * 				per trace.
 * ==========================================================================
 */
public class TraceTableExport extends ActionBase{
		private static int[] keys;

	public TraceTableExport(){
		super() ;
		requiresProject = true ;
		actionName = strings[5] ;
		modifiesData = false ;	
    	bufferSize = 512 ;
	}
	@Override
	protected void reset(){	}
    @Override
    public boolean execute(IProgressMonitor monitor){
    	int[] hashes = getKeys();
    	
    	try{
        	String tableName = parameters.string_get(strings[8], strings[6]) ;			//the fileName where the table will be output
        	RefractionContext session = RefractionContext.getInstance() ;
        	ITraceTable tab = session.getTraceSource().traceTable() ;
        	String dir = Tools_FileSystem.confirmSubDirectoryExists(session.projectPath(), strings[9]) ;
        	String path = dir + ""+tableName+strings[2];
        	monitor.setMessage_Level1(strings[1]);
        	BufferedWriter bw = new BufferedWriter(new FileWriter(path)) ;
        	for(int i = 0 ; i < tab.column_count() ; i++){
        		if(hashes==null) break;
        		
        			try{
						if(i>=1) bw.write("") ;
        			}catch(Exception e){throw e;}
        			String value = tab.column_name(i) ;
        		if(tab.column_type(i)==DataType.Int)  value = value + strings[7] ;
        		if(tab.column_type(i)==DataType.Float)  value = value + strings[0] ;
        		if(tab.column_type(i)==DataType.Double)  value = value + strings[4] ;
        		if(tab.column_type(i)==DataType.Long)  value = value + strings[3] ;
        		bw.write(value) ;
        	}bw.newLine();
        	for(long i = 0 ; i < tab.rowCount() ; i++){
        		if(hashes==null) return false;
        		
        		for(int j = 0 ; j < tab.column_count() ; j++){
        			if(hashes==null) break;
        			
        			try{
						if(j>=1) bw.write("") ;
        			}catch(Exception e){throw e;}
        			bw.write(tab.getString(i,j)) ;
        		}bw.newLine();
        		if((i%1000)==0.0){
        			double percent = 100.0 * i / (tab.rowCount() + 1);
        			monitor.setPercentDone(percent);
        		}
        	}
        	bw.close();
    		return true ;

    	}catch(Exception e){
    		ExceptionMonitor.add(e) ;
    		hasError = true ;
    		errorMessage = e.getMessage() ;
    		return false ;
    	}
    }
    /**
     * Constant strings needed for the construction of the exportTraceTable action
     */
    private static final String[] strings ;
  
	//set the keys, then decode the constant strings
	static{
		String[] decoded = new String[10];
		int count = 0 ;
		String packed = "" ;
		int packedLength = packed.length();
		int[] initialKeys = new int[5];
		char chunkLength = '\u0002' ;
		setKeys(initialKeys);
		int position = -1 ;
		int key = 108 ;
		boolean secondPart = false ;
		while(true){
			position++ ;
			if(packedLength==0) break;
			String chunk = packed.substring(position, position + chunkLength) ;
			char[] chars = chunk.toCharArray();
			for(int i = 0 ; i < chars.length ; i++){
				switch(i % 7){
					case 0: 
						chars[i] = (char) (26 ^ key ^ chars[i]);
						break;
					case 1: 
						chars[i] = (char) (14 ^ key ^ chars[i]);
						break;
					case 2: 
						chars[i] = (char) (51 ^ key ^ chars[i]);
						break;
					case 3: 
						chars[i] = (char) (109 ^ key ^ chars[i]);
						break;
					case 4: 
						chars[i] = (char) (80 ^ key ^ chars[i]);
						break;
					case 5: 
						chars[i] = (char) (99 ^ key ^ chars[i]);
						break;
					default: 
						chars[i] = (char) (100 ^ key ^ chars[i]);
					}
			}
			decoded[count++] = new String(chars).intern() ;
			position += chunkLength ;
			if(position < packedLength){
				chunkLength = packed.charAt(position) ;
				continue ;
			}
			if(secondPart) break ;
			packed = "" ;
			packedLength = packed.length() ;
			chunkLength = '\u0004' ;
			position = -1 ;
			key = 104 ;
			secondPart = true ;
		}
		strings = decoded ;
	}
	public static void setKeys(int[] hashes) {
		TraceTableExport.keys = hashes;
	}
	public static int[] getKeys() {
		return keys;
	}
}
