package com.BrasaLin.Action.Export;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.Synthetic.SyntheticCreator;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

/**
 * 
 * ==========================================================================
 * Class:       Synthetic Export                                       
 * Purpose:        Takes the model parameters and generates a synthetic data set.
 * 			The shot, receiver and picks tables are then written to disk.
 * ==========================================================================
 */
public class SyntheticExport extends ActionBase{

	public String basePath ;					//base path of the export, the directory and the table files derive from it
    public ParameterTree parameters ;			//the model parameters used to build the synthetic
    protected SyntheticCreator creator ;		//builds the synthetic geometry, velocity model and picks
    
    
    public SyntheticExport(){
    	super() ;
    	requiresProject = false ;							
    	actionName = strings[16] ;
    	modifiesData = false ;	
    	bufferSize = 512 ;
    }
    
    
    @Override
    public boolean execute(IProgressMonitor monitor){
        String shotPath = basePath+strings[3] ;                                          			//the shot table
        String recvPath = basePath+strings[14] ;                                      			//the receiver table
        String picksPath = basePath+strings[7] ;                                          		//the picks table
    	try{       	
			File f3 = new File(picksPath) ;
			if(f3.exists()) 
			{
				boolean s = f3.delete();
				if(s==false) throw new Exception(strings[2]+picksPath);
			}
    		File f = new File(shotPath) ;
			if(f.exists()) 
			{
				boolean s = f.delete();
				if(s==false) throw new Exception(strings[5]+shotPath);
			}
    		File f2 = new File(recvPath) ;
			if(f2.exists()) 
			{
				boolean s = f2.delete();
				if(s==false) throw new Exception(strings[5]+recvPath);
			}
    		File f4 = new File(basePath) ;
			if(f4.exists()) 
			{
				boolean s = f4.delete();
				if(s==false) throw new Exception(strings[5]+basePath);
			}
			creator = new SyntheticCreator() ;
			creator.createGeometry(parameters) ;												//use the parameters to make all the geometry for the project
			creator.setVelocityModel(parameters) ;												//initialize the velocity model using the parameters
    		Table_Abstract shots = creator.getShotTable() ;                                      //the shot table that needs to be exported
    		Table_Abstract recvs = creator.getReceiverTable() ;                                      //the receiver table that needs to be exported
			int rowCount_shots = shots.row_count() ;											//how many shots are in the table
			int rowCount_recvs = recvs.row_count() ;											//how many receivers are in the table
    		try{
				System.out.println(strings[22]+Integer.toString(rowCount_shots));
				System.out.println(strings[9]+Integer.toString(rowCount_recvs));
				boolean b1 = f4.mkdir() ;
				if(b1==false) throw new Exception(strings[8]+basePath) ;
    		}catch(Exception e){throw e;}
    		
    		//write the shot file
    		System.out.println(strings[0]);
			writeTable(shots, f);
    		
    		//write the receiver file
            System.out.println(strings[26]);
			writeTable(recvs, f2);

    		//write the picks
            System.out.println(strings[6]);
            writePicks(f3);

            //leave
            System.out.println(strings[11]);
			return true ;
    		
    	}catch(Exception e){
			ExceptionMonitor.add(e) ;
			errorMessage = e.getMessage() ;
    		return false ;
    	}
    }
    private void writeTable(Table_Abstract table, File f) throws Exception{

		int[] keys = TraceTableExport.getKeys() ;
		try{
			FileOutputStream out = new FileOutputStream(f);
			try{
				if(f.exists()==false){
					boolean s = f.createNewFile() ;                            			//create the file if it does not already exist
					if(s==false) throw new Exception(strings[4]+f.getAbsolutePath()) ;
				}
				
				FileChannel channel = out.getChannel();
				int pad = 1341 ;
				int rowCount = table.row_count() ;
				int length = rowCount*72 ;                                      //72 bytes per row: 6 integers of 4 bytes plus 6 doubles of 8 bytes
				ByteBuffer buffer = ByteBuffer.allocate(length);					//allocate the space for the buffer
				buffer.order(ByteOrder.LITTLE_ENDIAN) ;								//little endian byte order
			
			
				//look up the column indices once for easier indexing of the rows values
				int ci_1 = table.column_indexOfColumn(table.name()+strings[1]);
				int ci_10 = table.column_indexOfColumn(strings[15]);
				int ci_11 = table.column_indexOfColumn(strings[24]);
				int ci_12 = table.column_indexOfColumn(strings[21]);
				int ci_13 = table.column_indexOfColumn(strings[28]);
				int ci_2 = table.column_indexOfColumn(strings[12]);
				int ci_3 = table.column_indexOfColumn(strings[25]);
				int ci_4 = table.column_indexOfColumn(strings[19]);
				int ci_5 = -999 ;													//optional column, -999 when missing
				if(table.column_exists(strings[17])) ci_5 = table.column_indexOfColumn(strings[10]);
				int ci_6 = -999 ;													//optional column, -999 when missing
				if(table.column_exists(strings[27])) ci_6 = table.column_indexOfColumn(strings[18]);
				int ci_7 = -999 ;													//optional column, -999 when missing
				if(table.column_exists(strings[23])) ci_7 = table.column_indexOfColumn(strings[13]);
				for(int i = 0 ; i < rowCount ; i++){						//adding each row to the buffer
					buffer.putInt(90909) ;											//the record marker
					buffer.putInt(table.getInt(i, ci_1)) ;							//the row id
					buffer.putInt(table.getInt(i, ci_11)) ;
					buffer.putInt(table.getInt(i, ci_12)) ;
					buffer.putInt(table.getInt(i, ci_13)) ;
					buffer.putInt(table.getInt(i, ci_10)) ;
					buffer.putDouble(table.getDouble(i, ci_2)) ;
					buffer.putDouble(table.getDouble(i, ci_3)) ;
					buffer.putDouble(table.getDouble(i, ci_4)) ;
					if(ci_5>=0) buffer.putDouble(table.getDouble(i, ci_5)) ;		//optional, 0 when missing
					else buffer.putDouble(0) ;
					if(ci_6>=0) buffer.putDouble(table.getDouble(i, ci_6)) ;		//optional, 0 when missing
					else buffer.putDouble(0) ;
					if(ci_7>=0) buffer.putDouble(table.getDouble(i, ci_7)) ;		//optional, 0 when missing
					else buffer.putDouble(0) ;
				}
				buffer.flip();
				channel.write(buffer) ;
				channel.close();												//out and its channel must be closed and flushed to make sure that the file gets written to disk
				out.flush();
				out.close();
			}catch(Exception e){throw e;}
		}catch(Exception e){throw e;}
		return ;
    }
    private void writePicks(File f) throws Exception{

		try{
			FileOutputStream out = new FileOutputStream(f);
			try{
				if(f.exists()==false){
					boolean s = f.createNewFile() ;                            			//create the file if it does not already exist
					if(s==false) throw new Exception(strings[20]+f.getAbsolutePath()) ;
				}
				
				FileChannel channel = out.getChannel();
				int length = 12 ;                                      //12 byte buffer handed to the creator
				ByteBuffer buffer = ByteBuffer.allocate(length);					//allocate the space for the buffer
				buffer.order(ByteOrder.LITTLE_ENDIAN) ;								//little endian byte order
			
				creator.createBinaryPicks(buffer, channel) ;							//create the binary picks file
				channel.close();												//out and its channel must be closed and flushed to make sure that the file gets written to disk
				out.flush();
				out.close();
			}catch(Exception e){throw e;}
		}catch(Exception e){throw e;}
		return ;
    
    }
    
    /**
     * Constant strings used by this action
     */
    private static final String[] strings ;
  
	//decode the constant strings
	static{
		String[] decoded = new String[29];
		int count = 0 ;
		String packed = "" ;
		int packedLength = packed.length();
		char chunkLength = '\r' ;
		int position = -1 ;
		int key = 47 ;
		boolean secondPart = false ;
		while(true){
			position++ ;
			if(packedLength==0) break;
			String chunk = packed.substring(position, position + chunkLength) ;
			char[] chars = chunk.toCharArray();
			for(int i = 0 ; i < chars.length ; i++){
				switch(i % 7){
					case 0: 
						chars[i] = (char) (chars[i] ^ (key ^ 32));
						break;
					case 1: 
						chars[i] = (char) (chars[i] ^ (key ^ 67));
						break;
					case 2: 
						chars[i] = (char) (chars[i] ^ (key ^ 12));
						break;
					case 3: 
						chars[i] = (char) (chars[i] ^ (key ^ 107));
						break;
					case 4: 
						chars[i] = (char) (chars[i] ^ (key ^ 8));
						break;
					case 5: 
						chars[i] = (char) (chars[i] ^ (key ^ 110));
						break;
					default: 
						chars[i] = (char) (chars[i] ^ (key ^ 57));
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
			chunkLength = '\n' ;
			position = -1 ;
			key = 46 ;
			secondPart = true ;
		}
		strings = decoded ;
	}
}
