/*
 * Builds a five-page or four-page echo import wizard, shows it, and imports shot and recorder
 * echoes once the user finishes. Every page is built around one shared EchoSettings object, so
 * values entered on one page reach the later pages and run(). A constructor must complete init()
 * before run() is called, because run() relies on the pages, params and tableProvider that init()
 * sets. After a finished dialog, run() looks up the line value, imports shot echoes, then recorder
 * echoes if the shot import worked, and reports either the counts or the first failure in a
 * message box.
 */
package com.BrasaLin.Windows.Echos;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.EchoImportResult;
import com.BrasaLin.Echos.EchoImporter;
import com.BrasaLin.Echos.EchosLoader;
import com.BrasaLin.Echos.StationSettings;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.util.ArrayList;

import javax.swing.JOptionPane;

@SuppressWarnings("static-method")
public class EchoTestWizard {

    /**
     * Page titles and message text, indexed by fixed positions in init() and run() and filled once
     * by the static block below.
     */
    private static final String[] strings;

    // decodes the string table used for page titles and messages
    static {
        // Reads the source as a run of chunks: a length char, then that many chars. Each char is
        // XORed with the current key combined with a mask chosen by its index mod 7. Results are
        // interned and stored in order, with count as the next free slot. The first source uses
        // key 89 and mode -1. Once it is used up, decoding moves to a second source with key 114
        // and mode 0, and stops when that one runs out.
        final String[] decoded=new String[29];
        int count=0;
        String data="";
        int dataLength="".length();
        char chunkLength='\u0019';
        int pos=-1;
        outer: while (true) {
            int key=89;
            pos++;
            if (dataLength == 0) { strings=decoded; break outer; }
            String chunk=data.substring(pos, pos+chunkLength);
            int mode=-1;
            while (true) {
                final char[] chars=chunk.toCharArray();
                for (int n=0; n<chars.length; n++) {
                    final int mask;
                    switch (n%7) {
                        case 0:
                            mask=126;
                            break;
                        case 1:
                            mask=92;
                            break;
                        case 2:
                            mask=71;
                            break;
                        case 3:
                            mask=120;
                            break;
                        case 4:
                            mask=42;
                            break;
                        case 5:
                            mask=100;
                            break;
                        default:
                            mask=105;
                            break;
                    }
                    chars[n]=(char) (chars[n]^(key^mask));
                }
                final String value=new String(chars).intern();
                switch (mode) {
                    case 0:
                        decoded[count++]=value;
                        if ((pos+=chunkLength)<dataLength) {
                            chunkLength=data.charAt(pos);
                            break;
                        }
                        strings=decoded;
                        break outer;
                    default:
                        decoded[count++]=value;
                        if ((pos+=chunkLength)<dataLength) {
                            chunkLength=data.charAt(pos);
                            continue outer;
                        }
                        data="";
                        dataLength="".length();
                        chunkLength='\u0018';
                        pos=-1;
                        break;
                }
                key=114;
                pos++;
                chunk=data.substring(pos, pos+chunkLength);
                mode=0;
            }
        }
    }

    /**
     * Leaves the question page out and keeps the given survey name. Any exception from init() is
     * logged rather than thrown, so the wizard can be left half-built.
     */
    public EchoTestWizard(final String shotTableName, final String surveyName, final String surveyDescription, final String surveyParticipant, final int lineNum, final TableProvider tableSource) {
        try {
            label=shotTableName;
            init(false,surveyName,surveyDescription,surveyParticipant,lineNum,tableSource);
        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Passes an empty survey name and asks init() to put the DeviceStep page first. That page also
     * receives tableSource, unlike the ConfigPage and ParamsStep pages.
     */
    public EchoTestWizard(final String shotTableName, final String surveyDescription, final String surveyParticipant, final int lineNum, final TableProvider tableSource) {
        try {
            label=shotTableName;
            init(true,"",surveyDescription,surveyParticipant,lineNum,tableSource);
        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * State built by init() and read by run(); the constructors set label before init().
     */
    WizardDialog dialog;
    TablePage shotPage;
    TablePage recPage;
    ConfigPage settingsPage;
    ParamsStep setupPage;
    DeviceStep resultPage;
    ArrayList<WizardDialog.Step> pages;
    EchoSettings params;
    TableProvider tableProvider;
    String label;

    /**
     * The order of the adds below is the order the wizard shows its pages. Shot and recorder
     * StationSettings defaults are set before the pages are built, so each page starts from them.
     */
    void init(final boolean questionPage, final String surveyName, final String surveyDescription, final String surveyParticipant,
            final int lineNum, final TableProvider tableSource) {
        try {
            tableProvider=tableSource;
            params=new EchoSettings();
            params.surveyName=surveyName;
            params.surveyDescription=surveyDescription;
            params.surveyParticipant=surveyParticipant;
            params.lineNum=lineNum;
            params.shotStation=StationSettings.shotDefaults();
            params.recorderStation=StationSettings.recorderDefaults();
            settingsPage=new ConfigPage(params);
            setupPage=new ParamsStep(params);
            // Both table pages receive the same params and tableSource and differ only in their
            // title strings.
            shotPage=new TablePage(false, strings[5], strings[15],
                    params,
                    tableSource,
                    true);
            recPage=new TablePage(false, strings[10], strings[3],
                    params,
                    tableSource,
                    true);
            resultPage=new DeviceStep(params, tableSource);
            final String s=strings[8];
            pages=new ArrayList<>();
            // Only the constructor without a survey name sets questionPage, so only that wizard
            // starts with the DeviceStep page.
            if (questionPage) {
                pages.add(new WizardDialog.Step(resultPage, s, strings[26]));
            }
            pages.add(new WizardDialog.Step(settingsPage, strings[20], strings[18]));
            pages.add(new WizardDialog.Step(setupPage, strings[24], strings[16]));
            pages.add(new WizardDialog.Step(shotPage, strings[13], strings[14]));
            pages.add(new WizardDialog.Step(recPage, strings[28], strings[1]));
        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Returns true when the dialog finished and a result message was reached. It returns false if
     * the user did not finish, or if an exception escaped to the outer catch, where it is logged.
     */
    public boolean run() {
        // The result is used only below, to decide whether each message block returns right away
        // or falls through to the final return.
        final String[] removeThis=EchoSettings.getSharedStrings();
        try {
            dialog=new WizardDialog(pages, strings[19], 800, 700);
            dialog.start();
            // finished tells a completed wizard apart from a cancelled one; nothing is imported
            // when it is false.
            if (dialog.finished) {
                EchoImportResult shotStats=null;
                EchoImportResult recStats=null;
                final StationSettings shotP=shotPage.getStationSettings();
                final StationSettings recP=recPage.getStationSettings();
                boolean shotFail=false;
                boolean recFail=false;
                Exception shotMessage=null;
                Exception recMessage=null;
                final Table_Abstract shotTableX=tableProvider.getShotTable();
                final Table_Abstract recTableX=tableProvider.getRecTable();
                // The survey index picks the second table of each pair. The first tables come
                // straight from the provider.
                final int i=tableProvider.indexOfSurvey(params.surveyName);
                final Table_Abstract shotTableY=tableProvider.getShotTableAt(i);
                final Table_Abstract recTableY=tableProvider.getRecTableAt(i);
                String question;
                try {
                    // Without a survey, the thrown exception is rethrown to the outer catch, which
                    // logs it and returns false before any import runs.
                    if (params.survey!=null) {
                        question=EchosLoader.findLineValue(params.lineNum, params.survey);
                    } else {
                        throw new Exception(strings[6]);
                    }
                } catch (final Exception ex) {
                    throw ex;
                }
                // A shot failure is logged and kept so its message can be shown later. It also
                // stops the recorder import from running.
                try {
                    shotStats=EchoImporter.importEchoes(shotTableX, shotTableY, shotP,
                            params.surveyDescription, question,
                            params.surveyParticipant);
                } catch (final Exception ex) {
                    shotFail=true;
                    shotMessage=ex;
                    ExceptionMonitor.add(ex);
                }
                try {
                    if (!shotFail) {
                        recStats=EchoImporter.importEchoes(recTableX, recTableY, recP,
                                params.surveyDescription, question,
                                params.surveyParticipant);
                    }
                } catch (final Exception ex) {
                    recFail=true;
                    recMessage=ex;
                    ExceptionMonitor.add(ex);
                }
                try {
                    // Both stats objects are non-null here, since each import either returned a
                    // result or set its fail flag.
                    if (!shotFail&&!recFail) {
                        final StringBuilder message=new StringBuilder();
                        message.append(strings[7]);
                        message.append(strings[9]+Integer.toString(shotStats.recordCount)+"\n");
                        // The shot table name in label is placed between two table strings to
                        // build the matched-count line.
                        message.append(strings[11]+label+strings[12]+Integer.toString(shotStats.matchedCount)+"\n");
                        message.append(strings[22]+Integer.toString(shotStats.unmatchedCount)+"\n");
                        message.append(strings[17]+Integer.toString(shotStats.skippedCount)+"\n");
                        message.append(strings[25]+Integer.toString(recStats.recordCount)+"\n");
                        // The recorder lines follow the same layout as the shot lines, again using
                        // label for the matched count.
                        message.append(strings[2]+label+strings[4]+Integer.toString(recStats.matchedCount)+"\n");
                        message.append(strings[0]+Integer.toString(recStats.unmatchedCount)+"\n");
                        message.append(strings[27]+Integer.toString(recStats.skippedCount)+"\n");
                        JOptionPane.showMessageDialog(null, message.toString());
                        if (removeThis!=null) {
                            return true;
                        }
                    }
                } catch (final Exception ex) {
                    throw ex;
                }
                try {
                    // Only the shot exception's message is shown here; the recorder import was
                    // skipped in this case.
                    if (shotFail) {
                        final StringBuilder message=new StringBuilder();
                        message.append(strings[23]);
                        message.append(shotMessage.getMessage());
                        JOptionPane.showMessageDialog(null, message.toString());
                        if (removeThis!=null) {
                            return true;
                        }
                    }
                } catch (final Exception ex) {
                    throw ex;
                }
                try {
                    // The recorder import can only fail after a successful shot import, so this
                    // message never appears together with the shot failure message.
                    if (recFail) {
                        final StringBuilder message=new StringBuilder();
                        message.append(strings[21]);
                        message.append(recMessage.getMessage());
                        JOptionPane.showMessageDialog(null, message.toString());
                    }
                    // Reached after success, after either failure message, or when removeThis was
                    // null; a finished wizard returns true even if its import failed.
                    return true;
                } catch (final Exception ex) {
                    throw ex;
                }
            }
            return false;
        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

}
