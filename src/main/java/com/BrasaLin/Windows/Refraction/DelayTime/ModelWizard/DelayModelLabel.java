package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.PecosCore.Shared.ExceptionMonitor;

/**
 * Describes a delay model at the current row position.
 */
public class DelayModelLabel {
    DelayModel2 model;
    ModelKind owner;
    DelayTimeModel parameters;

    private static final String[] strings;

    // decodes the string table
    static {
        String[] decoded = new String[7];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0004';
        int pos = -1;
        outer: while (true) {
            int key = 83;
            if (dataLength == 0) { strings = decoded; break outer; }
            String chunk = data.substring(++pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int n = 0; n < chars.length; n++) {
                    int mask;
                    switch (n % 7) {
                        case 0:
                            mask = 126;
                            break;
                        case 1:
                            mask = 26;
                            break;
                        case 2:
                            mask = 100;
                            break;
                        case 3:
                            mask = 113;
                            break;
                        case 4:
                            mask = 94;
                            break;
                        case 5:
                            mask = 124;
                            break;
                        default:
                            mask = 44;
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
                        chunkLength = '\u0005';
                        pos = -1;
                        break;
                }
                key = 127;
                chunk = data.substring(++pos, pos + chunkLength);
                mode = 0;
            }
        }
    }
    
    public DelayModelLabel(DelayModel2 model, DelayTimeModel parameters) {
        this.parameters=parameters;
        this.model=model;
        owner=model.getOwner();
    }

    public DelayModel2 getModel() {
        return model;
    }

    public String toString() {
        String ret=strings[5];
        try{
            RowPosition position=parameters.getPosition();
            if (position.shot) {
                int count=parameters.getShotCount();
                if (position.index>=0 && position.index<count) {
                    double depth=model.getShotDepth(position.index);
                    int sintval=model.getShotInt(position.index);
                    ret=owner.toString()+strings[6]
                        +String.format(strings[1], depth)
                        +strings[0]
                        +Integer.toString(sintval);
                    return ret;
                }
                ret=owner.toString();
                return ret;
            }
            int count=parameters.getReceiverCount();
            if (position.index>=0 && position.index<count) {
                double depth=model.getReceiverDepth(position.index);
                int sintval=model.getReceiverInt(position.index);
                ret=owner.toString()+strings[3]
                    +String.format(strings[2], depth)
                    +strings[4]
                    +Integer.toString(sintval);
            } else ret=owner.toString();
        }catch(Exception e){
            ExceptionMonitor.add(e);
            return strings[5];
        }
        return ret;
    }
}
