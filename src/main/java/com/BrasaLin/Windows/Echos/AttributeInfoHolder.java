/*
 * Wraps one attribute-info object and copies its name, unit, count, length, keyword, category,
 * step, offset and priority into fields when constructed, so the getters return the values from
 * that moment. toString instead reads keyword and category from the wrapped object on each call
 * and joins them with one space. A static initializer fills a two-entry string table, which the
 * constructor compares keyword and category against.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.XtParadigmSeisDataAttributeInfo;

public class AttributeInfoHolder {

    /**
     * A null info throws NullPointerException at the first getter call. A null keyword throws at
     * the equals check, because equals is called on keyword and not on the table entry.
     */
    public AttributeInfoHolder(XtParadigmSeisDataAttributeInfo info) {
	this.info = info;
    	name = this.info.getName();
    	unit = this.info.getUnit();
    	count = this.info.getCount();
    	length = this.info.getLength();
    	keyword = this.info.getKeyword();
    	category = this.info.getCategory();
    	step = this.info.getStep();
    	offset = this.info.getOffset();
    	priority = this.info.getPriority();
    	if (keyword.equals(strings[0])) {
    	    if (category.equals(strings[1])) {
    		// has no effect
    		int hits = 0;
    		hits++;
    	    }
    	}
    }

    public XtParadigmSeisDataAttributeInfo getInfo() {
    	return info;
    }

    public String getName() {
    	return name;
    }

    public String getUnit() {
    	return unit;
    }

    public int getCount() {
    	return count;
    }

    public int getLength() {
    	return length;
    }

    public String getKeyword() {
    	return keyword;
    }

    public String getCategory() {
    	return category;
    }

    public int getStep() {
    	return step;
    }

    public int getOffset() {
    	return offset;
    }

    public int getPriority() {
    	return priority;
    }


    public String toString() {
	String string = info.getKeyword() + " " + info.getCategory();
	return string;
    }
    XtParadigmSeisDataAttributeInfo info;
    String name;
    String unit;
    String keyword;
    String category;
    int count;
    int length;
    int step;
    int offset;
    int priority;
    private static final String[] strings;
    static {
	// Cuts the source into segments. The first segment's length is the starting c, and each later
	// length is the character right after the previous segment, which is why the index moves by c
	// and then reads. Each character is XOR'd with the key and with a value that repeats every
	// seven positions, and the result is interned into the next slot.
	String[] ss = new String[2];
	int i = 0;
	String tempstr = "";
	int tempstri = tempstr.length();
	char c = '\b';
	int tempstrj = -1;
	String string;
	do {
	    if (tempstri == 0) break;
	    char[] cs = tempstr.substring(++tempstrj, tempstrj + c).toCharArray();
	    int len = cs.length;
	    char[] tmp = cs;
	    int key = 85;
	    int idx = 0;
	    while (len > idx) {
		tmp[idx] ^= key ^ (idx % 7 == 0 ? 109
			: (idx % 7 == 1 ? 70
				: (idx % 7 == 2 ? 105
					: (idx % 7 == 3 ? 107
						: (idx % 7 == 4 ? 58 : (idx % 7 == 5 ? 59 : 7))))));
		idx++;
	    }
	    string = new String(tmp).intern();
	    ss[i++] = string;
	    if ((tempstrj += c) >= tempstri) {
		break;
	    }
	    c = tempstr.charAt(tempstrj);
	} while (true);
	strings = ss;
    }
}
