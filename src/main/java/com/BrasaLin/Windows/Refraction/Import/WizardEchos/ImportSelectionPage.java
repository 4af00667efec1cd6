package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.EchosTraceXml;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.Echos.ComponentRegistry;
import com.BrasaLin.Windows.Echos.TraceSelector;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JLabel;

@SuppressWarnings("serial")
public class ImportSelectionPage extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener, PropertyChangeListener {


    /// The selector that allows the user to choose traces to import.
    /**
     * The selector that allows the user to choose traces to import.
     */
    protected TraceSelector selector;



    /// The state of this wizard.
    /**
     * The state of this wizard.
     */
    protected SyntheticDataWorker wizardState;


    /// Message displayed when there is an error.
    /**
     * Message displayed when there is an error.
     */
    protected JLabel messageLabel;


    /// Constructor.
    /**
     * Constructor.
     * @param state The state of the wizard.
     */
    public ImportSelectionPage(SyntheticDataWorker state) {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);

        try {
            this.wizardState = state;
            this.selector = new TraceSelector();
            this.messageLabel = new JLabel("");
            this.messageLabel.setForeground(Color.RED);

            selector = new TraceSelector();

            addComponent(selector, 0);
            addComponent(messageLabel, 10);

            selector.addPropertyChangeListener(this);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }


    @Override
    public void leavePage() {
        try {
            int[] indices = selector.getSelectedIndices();
            wizardState.selectedTraces = indices;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }


    /// Default display when page loaded.
    /**
     * Default display when page loaded.
     */
    @Override
    public void enterPage() {
        try {
            String name = wizardState.surveyName;
            String id = wizardState.surveyId;
            int l = wizardState.lineIndex;

            selector.setSurvey(wizardState.survey);

            canProceed();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }


    /// Checks if the current display is valid for proceeding to the next page.
    /**
     * Checks if the current display is valid for proceeding to the next page.
     * @return Returns true if the current display is valid for proceeding to the next page.
     */
    @Override
    public boolean canProceed() {
        boolean out = false;
        int retries = SyntheticDataWorker.getAttempts();

        try {
            int[] traces = selector.getSelectedIndices();

            if (traces == null) {
                this.messageLabel.setText(messages[3]);
            } else if (traces.length == 0) {
                this.messageLabel.setText(messages[1]);
            } else {                 /* Read each entry that has been marked to keep, and avoid loading very large traces. */

                if (wizardState.traceXmlList == null) wizardState.traceXmlList = new ArrayList<String>();
                wizardState.traceXmlList.clear();

                // We want to avoid traces that are way too large.
                long largeTraceSize = 2147483647L;

                for (int t : traces) {
                    String traceName = selector.getTraceName(t);
                    long l = selector.getTraceNumber(t);
                    int sf = selector.getSampleFormat(t);
                    String content = EchosTraceXml.buildTraceXml(l, traceName, wizardState.surveyId, wizardState.surveyName, sf, wizardState.lineIndex);

                    wizardState.traceFile = EchosTraceXml.parseTraceFile(content, new ComponentRegistry(messages[4], true));

                    boolean fileExists = wizardState.traceFile.getFile().exists();

                    if (retries != 0) {
                        return fileExists;
                    }

                    if (!fileExists) {
                        wizardState.traceFile.getFile().close();
                        throw new Exception(messages[0] + content);
                    }

                    long len = wizardState.traceFile.getFile().length();
                    wizardState.traceFile.getFile().close();

                    // Reject traces larger than the limit.
                    if (len > largeTraceSize) {
                        String traceLength = Long.toString(len);
                        String largeTraceLimit = Long.toString(largeTraceSize);
                        throw new Exception(messages[5] + traceLength + messages[2] + largeTraceLimit);
                    }

                    wizardState.traceXmlList.add(content);

                    if (retries != 0) break;
                }

                this.messageLabel.setText("");
                out = true;
            }



        } catch (Exception e) {
            ExceptionMonitor.add(e);
            this.messageLabel.setText(e.getMessage());

            if (RefractionContext.getInstance() != null) {
                ++retries;
            }
        }
        return out;
    }   // End validate_page

    @Override
    public void resetPage() {

    }


    @Override
    public GenericObjectListener getObjectListener() {
        return null;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        try {
            handleGenericObjectListener(null, null);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }


    public void handleGenericObjectListener(Object item, Object message) {
    }


    private static final String[] messages;

    // Decodes the message texts: two length-prefixed blocks, each XOR-masked with its own key.
    static {
        String[] decoded = new String[6];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char partLength = '\u001c';
        int key = 3;
        boolean lastBlob = false;
        int pos = -1;
        while (true) {
            pos++;
            if (blobLength == 0) break;
            char[] chars = blob.substring(pos, pos + partLength).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 14;
                        break;
                    case 1:
                        mask = 9;
                        break;
                    case 2:
                        mask = 11;
                        break;
                    case 3:
                        mask = 85;
                        break;
                    case 4:
                        mask = 86;
                        break;
                    case 5:
                        mask = 92;
                        break;
                    default:
                        mask = 17;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += partLength) < blobLength) {
                partLength = blob.charAt(pos);
                continue;
            }
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = "".length();
            partLength = '\t';
            key = 28;
            lastBlob = true;
            pos = -1;
        }
        messages = decoded;
    }


    @Override
    public void propertyChange(PropertyChangeEvent ev) {
        try {
            canProceed();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
