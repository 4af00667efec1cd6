/*
 * Runs a multi-step wizard that configures collection for a shot table and a rec table, runs it,
 * and reports the counts to the user. Both constructors go through init, which builds one
 * SurveyState shared by every page, so values edited on one page are seen by the others and by
 * runWizard. runWizard must be called after construction: it opens the dialog on the built steps,
 * and only when the user finishes does it collect and save shot results, then rec results.
 * Failures are logged to ExceptionMonitor and become a false return.
 */
package com.BrasaLin.Windows.Echos;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.EchoCollector;
import com.BrasaLin.Echos.EchoItem;
import com.BrasaLin.Echos.EchoResult;
import com.BrasaLin.Echos.EchosDefaults;
import com.BrasaLin.Echos.EchosLoader;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.BrasaLin.Windows.Wizard.WizardDialog.Step;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class EchoWizard2 {

    /**
     * Any exception during setup is logged and swallowed, so the caller cannot tell from
     * construction alone whether setup succeeded.
     */
    public EchoWizard2(String name, String answerPath, String description, String surveyPath, int answerPosition, TableProvider tables) {
	try {
	    this.name = name;
	    init(false, answerPath, description, surveyPath, answerPosition, tables);
	}
	catch (Exception ioe) { ExceptionMonitor.add(ioe); }
    }

    /**
     * Passes selectSurvey as true with an empty answer path, which makes init put the time page in
     * front of the other steps.
     */
    public EchoWizard2(String name, String description, String surveyPath, int answerPosition, TableProvider tables) {
	try {
	    this.name = name;
	    init(true, "", description, surveyPath, answerPosition, tables);
	}
	catch (Exception ioe) { ExceptionMonitor.add(ioe); }
    }

    /**
     * The order of adds is the order of the steps: the optional time page, then parameters,
     * filter, shot table and rec table. Every page gets the same settings instance, so all steps
     * read and write shared state.
     */
    void init(boolean selectSurvey, String answerPath, String description, String surveyPath, int answerPosition, TableProvider tables) {
	try {
	    this.tables = tables;
	    settings = new SurveyState();
	    settings.answer = answerPath;
	    settings.description = description;
	    settings.name = surveyPath;
	    settings.answerIndex = answerPosition;
	    settings.primaryQuestion = EchosDefaults.getPrimaryQuestion();
	    settings.secondaryQuestion = EchosDefaults.getSecondaryQuestion();
	    
	    parametersPage = new ConfigPage(settings);
	    filterPage = new ParamsStep(settings);
	    // The two table pages differ only in their labels, and each one later supplies its own
	    // defaults to runWizard.
	    shotPage = new TablePage(true,EchoWizard2.strings[18], EchoWizard2.strings[25], settings, tables, false);
	    recPage = new TablePage(true,EchoWizard2.strings[3], EchoWizard2.strings[28], settings, tables, false);
	    timePage = new TimePage(EchoWizard2.strings[23], settings, tables, EchoWizard2.strings[0]);
	    
	    pages = new ArrayList<Step>();
	    if (selectSurvey) {
		pages.add(new Step(timePage, EchoWizard2.strings[4], EchoWizard2.strings[12]));
	    }
	    
	    pages.add(new Step(parametersPage, EchoWizard2.strings[24], EchoWizard2.strings[10]));
	    pages.add(new Step(filterPage, EchoWizard2.strings[14], EchoWizard2.strings[8]));
	    pages.add(new Step(shotPage, EchoWizard2.strings[29], EchoWizard2.strings[27]));
	    pages.add(new Step(recPage, EchoWizard2.strings[11], EchoWizard2.strings[19]));
	}
	catch (Exception ioe) { ExceptionMonitor.add(ioe); }
    }

    public String getTitle() {
	return settings.answer;
    }

    public boolean runWizard() {
	try {
	    wizard = new WizardDialog(pages, EchoWizard2.strings[21], 800, 700);
	    wizard.start();
	    if (wizard.finished) {
		EchoResult shotResults = null;
		EchoResult recResults = null;
		EchosDefaults wizShotDefaults = shotPage.getDefaults();
		EchosDefaults wizRecDefaults = recPage.getDefaults();
		boolean shotError = false;
		boolean recError = false;
		Exception shotException = null;
		Exception recException = null;
		Table_Abstract echobankShotTable = tables.getShotTable();
		Table_Abstract echobankRecTable = tables.getRecTable();
		// The answer is looked up among shot entries first, and among rec entries only if that
		// gives a negative index. The same index then picks both survey tables, so an answer found
		// at rec position 2 also reads shot table 2.
		int answerIndex = tables.shotIndexOf(settings.answer);
		if (answerIndex < 0) {
		    answerIndex = tables.recIndexOf(settings.answer);
		}
		Table_Abstract shotSurvey = tables.getShotTableAt(answerIndex);
		Table_Abstract recSurvey = tables.getRecTableAt(answerIndex);
		String lineNumber = EchosLoader.findLineValue(settings.answerIndex, settings.survey);
		// Collection and saveValues share one try, so a failure while saving labels counts as a
		// shot error even after collect succeeded.
		try {
		    shotResults = EchoCollector.collect(echobankShotTable, shotSurvey, wizShotDefaults, settings.description, lineNumber, settings.name);
		    List<EchoItem> items = wizShotDefaults.getItems();
		    List<String> labelList = new ArrayList<String>();
		    // Labels are saved in the order that the defaults list their items.
		    for (EchoItem item: items) {
			String label = item.getLabel();
			labelList.add(label);
		    }
		    tables.saveValues(shotSurvey, settings.answer, labelList);
		}
		catch (Exception e) {
		    shotError = true;
		    shotException = e;
		    ExceptionMonitor.add(e);
		}
		try {
		    // Rec work runs only after shot work succeeds, so after a shot failure recResults
		    // stays null and recError stays false.
		    if (!shotError) {
			recResults = EchoCollector.collect(echobankRecTable, recSurvey, wizRecDefaults, settings.description, lineNumber, settings.name);
			List<EchoItem> items = wizRecDefaults.getItems();
			List<String> labelList = new ArrayList<String>();
			for (EchoItem item: items) {
			    String label = item.getLabel();
			    labelList.add(label);
			}
			tables.saveValues(recSurvey, settings.answer, labelList);
		    }
		}
		catch (Exception e) {
		    recError = true;
		    recException = e;
		    ExceptionMonitor.add(e);
		}
		// Because rec work is skipped after a shot failure, at most one error flag can be set.
		// Each error branch shows that exception's message and returns false.
		if (!shotError && !recError) {
		    StringBuilder message = new StringBuilder();
		    message.append(EchoWizard2.strings[7]);
		    message.append(EchoWizard2.strings[15] + Integer.toString(shotResults.total) + "\n");
		    message.append(EchoWizard2.strings[26] + name + EchoWizard2.strings[6] +
			    Integer.toString(shotResults.valid) + "\n");
		    message.append(EchoWizard2.strings[22] +
			    Integer.toString(shotResults.skipped) + "\n");
		    message.append(EchoWizard2.strings[13] +
			    Integer.toString(shotResults.failed) + "\n");
		    message.append(EchoWizard2.strings[20] + Integer.toString(recResults.total) + "\n");
		    message.append(EchoWizard2.strings[16] + name + EchoWizard2.strings[2] +
			    Integer.toString(recResults.valid) + "\n");
		    message.append(EchoWizard2.strings[17] +
			    Integer.toString(recResults.skipped) + "\n");
		    message.append(EchoWizard2.strings[5] +
			    Integer.toString(recResults.failed) + "\n");
		    JOptionPane.showMessageDialog(null, message.toString());
		}
		else if (shotError) {
		    StringBuilder message = new StringBuilder();
		    message.append(EchoWizard2.strings[9]);
		    message.append(shotException.getMessage());
		    JOptionPane.showMessageDialog(null, message.toString());
		    return false;
		}
		else if (recError) {
		    StringBuilder message = new StringBuilder();
		    message.append(EchoWizard2.strings[1]);
		    message.append(recException.getMessage());
		    JOptionPane.showMessageDialog(null, message.toString());
		    return false;
		}
	    }
	    else {
		return false;
	    }
	}
	catch (Exception ioe) { ExceptionMonitor.add(ioe); return false; }
	// Reached only when the wizard finished and both collections succeeded.
	return true;
    }
    WizardDialog wizard;
    TablePage shotPage;
    TablePage recPage;
    ConfigPage parametersPage;
    ParamsStep filterPage;
    TimePage timePage;
    ArrayList<Step> pages;
    SurveyState settings;
    TableProvider tables;
    String name;
    private static final String[] strings;
    static {
	// Fills 30 slots by decoding length-prefixed segments from two sources in turn. The first
	// source uses key 95 with a starting length of 5. When it runs out, the position resets and
	// the second source is read with key 69 and a starting length of 7. Each character is XOR'd
	// with the key and with a value that repeats every seven positions.
	final String[] ss = new String[30];
	int count = 0;
	String str = "";
	int strLength = "".length();
	char c = '\005';
	int pos = -1;
	outer:
	while (true) {
	    int key = 95;
	    if (strLength == 0) { strings = ss; break outer; }
	    String tempstr = str.substring(++pos, pos + c);
	    // -1 while decoding the first segment, 0 for the second
	    int pass = -1;
	    while (true) {
		char[] cs = tempstr.toCharArray();
		int idx = 0;
		while (cs.length > idx) {
		    cs[idx] ^= key ^ (idx % 7 == 0 ? 57
				      : (idx % 7 == 1 ? 51
					 : (idx % 7 == 2 ? 67
					    : (idx % 7 == 3 ? 98
					       : (idx % 7 == 4 ? 51
						  : (idx % 7 == 5 ? 100 : 12))))));
		    idx++;
		}
		String string = new String(cs).intern();
		ss[count++] = string;
		// Moving pos by the segment length lands on the next length character. During the first
		// pass, control goes back to the outer loop, which sets the key to 95 again before the
		// next segment.
		if ((pos += c) < strLength) {
		    c = str.charAt(pos);
		    if (pass != 0) {
			continue outer;
		    }
		}
		else if (pass == 0) {
		    strings = ss;
		    break outer;
		}
		else {
		    str = "";
		    strLength = "".length();
		    c = '\007';
		    pos = -1;
		}
		key = 69;
		tempstr = str.substring(++pos, pos + c);
		pass = 0;
	    }
	}
    }

}
