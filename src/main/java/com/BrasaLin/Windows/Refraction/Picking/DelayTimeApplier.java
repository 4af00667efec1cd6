package com.BrasaLin.Windows.Refraction.Picking;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Map.HashMap_Integer;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_Widget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.DelayTime.SessionRegistry;

public class DelayTimeApplier extends SessionRegistry implements com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame{
	
	static private final String[] strings;
	// Decodes the string table: two encoded blocks, each a run of length-prefixed chunks.
	static{
		String[] decoded=new String[13];
		int count=0;
		String data="";
		int dataLength=data.length();
		char chunkLength='\u000e';
		int pos=-1;
		int key=66;
		boolean secondBlock=false;
		while(true){
			pos++;
			if(dataLength==0) break;
			char[] chars=data.substring(pos,pos+chunkLength).toCharArray();
			for(int n=0;n<chars.length;n++){
				int m;
				switch(n%7){
				case 0: m=109;break;
				case 1: m=10;break;
				case 2: m=2;break;
				case 3: m=101;break;
				case 4: m=24;break;
				case 5: m=3;break;
				default: m=15;break;}
				chars[n]=(char)(chars[n]^(key^m));
			}
			decoded[count++]=new String(chars).intern();
			if((pos+=chunkLength)<dataLength){
				chunkLength=data.charAt(pos);
				continue;
			}
			if(secondBlock){
				break;
			}
			data="";
			dataLength=data.length();
			chunkLength='\u0004';
			pos=-1;
			key=57;
			secondBlock=true;
		}
		strings=decoded;
	}
	
	@Override
	public String getTitle() {return strings[5];}

	@Override
	public String getTooltip() {return strings[12];}

	@Override
	public String getHeading() {return strings[6];}

	@Override
	public boolean isClosable(){
		return true;
	}

	public DelayTimeApplier() {
		super(3000);
		try{
			RefractionContext instance=RefractionContext.getInstance();
			instance.ensureShotColumn(strings[0],0.0);
			instance.ensureReceiverColumn(strings[0],0.0);
		}catch(Exception e){ExceptionMonitor.add(e);}
	}
	@Override
	public void applyDelayToShots(){
		RefractionContext[] contexts=RefractionRegistry.getContexts();
		try{
			if(ensemble.traceCount()<1){
				return;
			}
			RefractionContext instance=RefractionContext.getInstance();
			instance.ensureShotColumn(strings[0],0.0);
			instance.ensureReceiverColumn(strings[0],0.0);
			
			int shotCmpIndex=ensemble.dictionary().getEntryIndex(strings[1],strings[7]);
			int delayTimeIndex=ensemble.dictionary().getEntryIndex(strings[11],strings[0]);;
			HashMap_Integer table=instance.getShotMap();
			Table_Abstract t=instance.shotTable();
			int cidx=t.column_indexOfColumn(strings[0]);
			double corrVel=Tools_Widget.extractDouble(percentField, 50.0, 5.0, 100.0)*0.01;
			EnsembleTrace et;
			for(int q=0;q<ensemble.traceCount() ; q++){
				et=ensemble.trace(q);
				int row=table.get(et.id);
				double shotTime=et.header().getDouble(shotCmpIndex);
				double delayTime=et.header().getDouble(delayTimeIndex);
				if(contexts == null) return;
				if(shotTime>-3000 && shotTime<3000) {
					shotTime=delayTime+shotTime * corrVel;
					t.putDouble(row, cidx, shotTime);
					getDatabase().setDoubleWhere(strings[8], strings[0], et.id,shotTime);
				}
			}
		}catch(Exception e){ExceptionMonitor.add(e);}		
	}
	@Override
	public void applyDelayToReceivers(){
		RefractionContext[] contexts=RefractionRegistry.getContexts();
		try{
			if(ensemble.traceCount()<1){
				return;
			}
			RefractionContext instance=RefractionContext.getInstance();
			instance.ensureShotColumn(strings[0],0.0);
			instance.ensureReceiverColumn(strings[0],0.0);
			
			int recCmpIndex=ensemble.dictionary().getEntryIndex(strings[2],strings[9]);
			int delayTimeIndex=ensemble.dictionary().getEntryIndex(strings[10],strings[0]);;
			HashMap_Integer table=instance.getReceiverMap();
			Table_Abstract t=instance.receiverTable();
			int cidx=t.column_indexOfColumn(strings[0]);
			double corrVel=Tools_Widget.extractDouble(percentField, 50.0, 5.0, 100.0)*0.01;
			EnsembleTrace et;
			for(int q=0;q<ensemble.traceCount() ; q++){
				et=ensemble.trace(q);
				int row=table.get(et.id);
				double recTime=et.header().getDouble(recCmpIndex);
				double delayTime=et.header().getDouble(delayTimeIndex);
				if(contexts == null) return;
				if(recTime>-3000 && recTime<3000) {
					recTime=delayTime+recTime * corrVel;
					t.putDouble(row, cidx, recTime);
					getDatabase().setDoubleWhere(strings[4], strings[0], et.id, recTime);
				}
			}
		}catch(Exception e){ExceptionMonitor.add(e);}	
	}
}
