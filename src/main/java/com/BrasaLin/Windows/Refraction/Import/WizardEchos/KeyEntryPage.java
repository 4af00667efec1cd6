package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.EchosLoader;
import com.BrasaLin.Echos.UserSettings;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Windows.Echos.SurveyKeyPanel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

@SuppressWarnings("serial")
public class KeyEntryPage extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener {

    /// The interface for entering a survey key.
    /**
     * The interface for entering a survey key.
     */
    protected SurveyKeyPanel keyInput;


    /// State of the wizard.
    /**
     * State of the wizard.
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
     *
     * @param state State of the wizard.
     */
    public KeyEntryPage(SyntheticDataWorker state) {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);

        try {
            this.wizardState = state;
            this.keyInput = new SurveyKeyPanel();
            this.messageLabel = new JLabel();

            addComponent(keyInput, 0);
            addComponent(messageLabel, 0);

            messageLabel.setForeground(Color.red);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }



    @Override
    public void leavePage() {
        try {
            boolean changed = false;

            // If the entered values differ from the stored ones.
            if (!wizardState.surveyName.equals(keyInput.getSurveyName())) {
                changed = true;
            }
            if (!wizardState.surveyId.equals(keyInput.getSurveyId())) {
                changed = true;
            }
            if (wizardState.lineIndex != keyInput.getLineIndex()) {
                changed = true;
            }
            // If the survey is not open now.
            if (wizardState.survey == null) {
                changed = true;
            }

            try {
                if (changed) {
                    wizardState.surveyName = this.keyInput.getSurveyName();
                    wizardState.surveyId = this.keyInput.getSurveyId();
                    wizardState.lineIndex = this.keyInput.getLineIndex();

                    wizardState.survey = EchosLoader.openSurvey(wizardState.surveyName, wizardState.surveyId, wizardState.lineIndex);

                    // Now that there is a new source, there certainly is no current selection.
                    wizardState.selectedTraces = null;
                }
            } catch (Exception e) {
                throw e;
            }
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
        this.messageLabel.setText("");
    }


    /// Checks if the current display is valid for proceeding to the next page..
    /**
     * Checks if the current display is valid for proceeding to the next page.
     * @return Returns true if the current display is valid for proceeding to the next page.
     */
    @Override
    public boolean canProceed() {
        boolean out = false;

        try {

            this.messageLabel.setText("");

            String name = keyInput.getSurveyName();
            String id = keyInput.getSurveyId();

            if ( name.length() == 0 || id.length() == 0 ) {
                this.messageLabel.setText(messages[0]);
            } else {
                String extracted = UserSettings.getStoredKey();
                String entered = name + id;
                boolean ok = XtParadigmSurvey.verifyKey(entered, extracted);
                if (!ok) {
                    this.messageLabel.setText(messages[1] + entered);
                } else {
                    out = true;
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            out = false;
        }

        return out;
    }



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

    // Decodes the message texts: length-prefixed parts, XOR-masked.
    static {
        String[] decoded = new String[3];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char partLength = '\u0016';
        int pos = -1;
        while (true) {
            pos++;
            if (blobLength == 0) break;
            char[] chars = blob.substring(pos, pos + partLength).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 66;
                        break;
                    case 1:
                        mask = 6;
                        break;
                    case 2:
                        mask = 109;
                        break;
                    case 3:
                        mask = 25;
                        break;
                    case 4:
                        mask = 49;
                        break;
                    case 5:
                        mask = 74;
                        break;
                    default:
                        mask = 3;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (100 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += partLength) < blobLength) {
                partLength = blob.charAt(pos);
                continue;
            }
            break;
        }
        messages = decoded;
    }
}
