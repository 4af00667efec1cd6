package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Holds shot and receiver values of a delay time model.
 */
public class DelayModel2 {
    ModelKind owner;
    ModelSettings dataSource=new ModelSettings();
    DelayRecord context;
    double[] shotValues;
    double[] receiverValues;
    Boolean flag=false;
    int trackIndex=-1;
    Table_Abstract receiverTable;
    Table_Abstract shotTable;
    String columnName;

    int shotColumn=-1, receiverColumn=-1, shotAuxColumn=-1, receiverAuxColumn=-1;
    
    Boolean modified=false;
    
    DelayTimeModel parameters;
    DelayModelLabel describer;

    private static final String[] strings;

    // decodes the string table
    static {
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\n';
        int pos = -1;
        outer: while (true) {
            int key = 85;
            if (dataLength == 0) { strings = decoded; break outer; }
            String chunk = data.substring(++pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int n = 0; n < chars.length; n++) {
                    int mask;
                    switch (n % 7) {
                        case 0:
                            mask = 118;
                            break;
                        case 1:
                            mask = 52;
                            break;
                        case 2:
                            mask = 31;
                            break;
                        case 3:
                            mask = 125;
                            break;
                        case 4:
                            mask = 100;
                            break;
                        case 5:
                            mask = 88;
                            break;
                        default:
                            mask = 47;
                            break;
                    }
                    chars[n] = (char) (chars[n] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (mode) {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        strings = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\u0006';
                        pos = -1;
                        break;
                }
                key = 5;
                chunk = data.substring(++pos, pos + chunkLength);
                mode = 0;
            }
        }
    }

    /** Sets up a DelayModel2 object with values from a RefractionContext
      object */
    public DelayModel2(ModelKind owner, 
        DelayTimeModel parameters, 
        DelayRecord context) {
        try {
            this.owner=owner;
            this.context=context;
            this.parameters=parameters;
            RefractionContext rc=RefractionContext.getInstance();
            Table_Abstract receiverTable=rc.receiverTable();
            Table_Abstract shotTable=rc.shotTable();
            if (shotTable!=null && receiverTable!=null) {
                int shotCount=shotTable.row_count();
                shotValues=new double[shotCount];
                int receiverCount=receiverTable.row_count();
                receiverValues=new double[receiverCount];
            }
            describer=new DelayModelLabel(this, parameters);
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /** Sets up a DelayModel2 object with values from the tables of the
      parameters, using the column named for the given track */
    public DelayModel2(ModelKind owner, 
        DelayTimeModel parameters, 
        DelayRecord context, int trackIndex) {
        try {
            this.trackIndex=trackIndex;
            this.owner=owner;
            this.context=context;
            this.parameters=parameters;
            receiverTable=parameters.getSecondTable();
            shotTable=parameters.getFirstTable();
            
            columnName=parameters.columnNameFor(this.trackIndex, owner);
            
            if (shotTable.column_exists(columnName)) //shot 
                shotColumn=shotTable.column_indexOfColumn(columnName);
            if (receiverTable.column_exists(columnName)) //receiver
                receiverColumn=receiverTable.column_indexOfColumn(columnName);
            if (shotTable.column_exists(strings[3])) //shot aux
                shotAuxColumn=shotTable.column_indexOfColumn(strings[2]);
            if (receiverTable.column_exists(strings[1])) //recv aux
                receiverAuxColumn=receiverTable.column_indexOfColumn(strings[0]);

            if (shotTable!=null && receiverTable!=null) {
                int sc=shotTable.row_count(); //number of shots
                shotValues=new double[sc];
                int rc=receiverTable.row_count(); //number of receivers
                receiverValues=new double[rc];
                //we need to fill the shots and receivers with values from the tables
                String colname=parameters.columnNameFor(this.trackIndex, owner);
                if (shotTable.column_exists(colname)
                    && receiverTable.column_exists(colname)) {
                    int sc1=shotTable.column_indexOfColumn(colname);
                    int rc1=receiverTable.column_indexOfColumn(colname);
                    for (int i=0; i<sc; i++) {
                        double value=shotTable.getDouble(i, sc1);
                        shotValues[i]=value;
                    }
                    for (int i=0; i<rc; i++) {
                        double value=receiverTable.getDouble(i, rc1);
                        receiverValues[i]=value;
                    }
                }
            }
            describer=new DelayModelLabel(this, parameters);
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public DelayModelLabel getDescriber() {
        return describer;
    }

    public String getColumnName() {
        return columnName;
    }
    
    //returns the depth range as a range_double
    public Range_Double getDepthRange() throws Exception{
        Range_Double range=new Range_Double();
        int shotCount=parameters.getShotCount();
        for (int i=0; i<shotCount; i++) {
            double depth=getShotDepth(i);
            range.expandRange(depth);
        }
        int receiverCount=parameters.getReceiverCount();
        for (int i=0; i<receiverCount; i++) {
            double depth=getReceiverDepth(i);
            range.expandRange(depth);
        }
        return range;
    }
    
    //working shot values, from the shot table
    public int getShotInt(int index) throws Exception {
        return (shotAuxColumn<0)?index:shotTable.getInt(index, shotAuxColumn);
    }
    
    //working shot values, from the shot table
    public double getShotDepth(int index) throws Exception {
        return (shotColumn<0)?shotValues[index]:shotTable.getDouble(index, shotColumn);
    }
    
    //working receiver values, from the receiver table
    public int getReceiverInt(int index) throws Exception {
        return (receiverAuxColumn<0)?index:receiverTable.getInt(index, receiverAuxColumn);
    }
    
    //working receiver values, from the receiver table
    public double getReceiverDepth(int index) throws Exception {
        return (receiverColumn<0)?receiverValues[index]
            :receiverTable.getDouble(index, receiverColumn);
    }
    
    //sets the working shot values
    public void setShotDepth(int index, double value) throws Exception{
        if (shotColumn>=0)
            shotTable.putDouble(index, shotColumn, value);
        if (shotValues!=null)
            shotValues[index]=value;
        modified=true;
    }
    
    //sets the working receiver values
    public void setReceiverDepth(int index, double value) throws Exception{
        if (receiverColumn>=0)
            receiverTable.putDouble(index, receiverColumn, value);
        if (receiverValues!=null)
            receiverValues[index]=value;
        modified=true;
    }

    public Boolean getModified() {
        return modified;
    }

    public void setModified(Boolean modified) {
        this.modified = modified;
    }



    /** Returns the context record of this object */
    public DelayRecord getContext() {
        return context;
    }

    public String toString() {
        return owner.toString();
    }

    // getter/setter methods
    public Boolean getFlag() {
        return flag;
    }

    public void setFlag(Boolean flag) {
        this.flag = flag;
    }

    public double[] getShotValues() {
        return shotValues;
    }

    public double[] getReceiverValues() {
        return receiverValues;
    }

    public ModelSettings getDataSource() {
        return dataSource;
    }

    public void setDataSource(ModelSettings dataSource) {
        this.dataSource = dataSource;
    }

    public ModelKind getOwner() {
        return owner;
    }
}
