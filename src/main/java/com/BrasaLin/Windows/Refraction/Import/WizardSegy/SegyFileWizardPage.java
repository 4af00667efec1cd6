package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.PecosCore.Seismic.Segy.Segy_Dictionary;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Chooser;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SegyFileWizardPage extends LinearLayoutWidget implements WizardPage, ActionListener {

    /**
     * Wizard settings
     */
    protected WizardSegySettings settings;
    /**
     * Change listener.
     */
    protected GenericObjectListener listener = new GenericObjectListener();
    /**
     * File name field.
     */
    protected JTextField pathField = new JTextField("");
    /**
     * Choose button.
     */
    protected JButton chooseButton;
    /**
     * Open file button.
     */
    protected JButton openButton;
    /**
     * Next button.
     */
    protected JButton proceedButton;
    /**
     * Pre-stack message label.
     */
    protected JLabel preStackLabel = new JLabel(" ");
    /**
     * Status message label.
     */
    protected JLabel statusLabel = new JLabel(" ");
    private static final String[] messages;

    static {
        String[] decoded = new String[12];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\f';
        int position = -1;
        outer:
        while (true) {
            int key = 29;
            position++;
            if (packedLength == 0) { messages = decoded; break outer; }
            String chunk = packed.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 3;
                            break;
                        case 1:
                            mask = 92;
                            break;
                        case 2:
                            mask = 35;
                            break;
                        case 3:
                            mask = 122;
                            break;
                        case 4:
                            mask = 87;
                            break;
                        case 5:
                            mask = 8;
                            break;
                        default:
                            mask = 108;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                decoded[count++] = value;
                if (stage == 0) {
                    if ((position += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(position);
                    } else {
                        messages = decoded;
                        break outer;
                    }
                } else {
                    if ((position += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(position);
                        continue outer;
                    }
                    packed = "";
                    packedLength = "".length();
                    chunkLength = '0';
                    position = -1;
                }
                key = 84;
                position++;
                chunk = packed.substring(position, position + chunkLength);
                stage = 0;
            }
        }
    }

    /**
     * Constructor.
     *
     * @param settings wizard settings
     */
    public SegyFileWizardPage(WizardSegySettings settings) {

        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        try {
            this.settings = settings;

            String headerText = messages[3];
            // General message.
            JLabel label = new JLabel(headerText);
            label.setBorder(BorderFactory.createRaisedBevelBorder());
            addComponent(label, 0);

            // Spacer.
            createGapLabel(30);

            // File.
            LinearLayoutWidget horizontal = createHorizontal(0, messages[1], 0);
            horizontal.addComponent(pathField, 10);
            pathField.setEditable(false);
            // Open or choose.
            horizontal = createHorizontal(0, null, 0);
            openButton = horizontal.createButton(messages[4], this, 0);
            chooseButton = horizontal.createButton(messages[9], this, 0);
            horizontal.addStretch(10);
            // Status message.
            addComponent(statusLabel, 0);

            // Spacer.
            createGapLabel(30);

            // Next...
            horizontal = createHorizontal(0, messages[2], 0);
            proceedButton = horizontal.createButton(messages[6], this, 0);
            horizontal.addComponent(preStackLabel, 10);
            // Spacer.
            addStretch(10);

        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    /**
     * Returns the modification listener
     *
     * @return change listener
     */
    @Override
    public GenericObjectListener getObjectListener() {
        return listener;
    }

    /**
     * Called when this page is shown by a wizard
     */
    @Override
    public void enterPage() {
    }

    /**
     * Checks the dictionary file and updates the page.
     *
     * @return true if the page is valid
     */
    @Override
    public boolean canProceed() {
        try {

            int checkFlag = WizardSegySettings.getFlag();
            proceedButton.setEnabled(false);
            preStackLabel.setText("");

            // If the file name is not valid...
            if (!settings.dictionary.isFileNameValid()) {
                // Alert the user...
                statusLabel.setForeground(Color.red);
                statusLabel.setText(messages[7]);
                return false;
            }

            statusLabel.setText(" ");
            // If valid Pre-stack...
            if (settings.dictionary.isValidPreStack() == true) {
                // Notify the user...
                proceedButton.setEnabled(true);
                preStackLabel.setForeground(Color.blue);
                preStackLabel.setText(messages[5]);
                if (checkFlag == 0)
                    return true;
            }
            preStackLabel.setForeground(Color.red);
            preStackLabel.setText(messages[10]);
            return true;

        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
        return false;
    }

    /**
     * Called when this page is hidden by a wizard
     */
    @Override
    public void leavePage() {
    }

    /**
     * Refreshes the page's validity.
     */
    @Override
    public void resetPage() {
        try {
            // Forcing validation will update the validity.
            canProceed();
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    /**
     * Handle an action event.
     *
     * @param event event
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        FileNameExtensionFilter filter;
        try {
            // If the source was the next button...
            if (event.getSource() == proceedButton) {
                // Notify parent...
                listener.broadcast(this, messages[0]);
                return;
            }
            // If the source was the choose button...
            else if (event.getSource() == chooseButton) {
                // Ask for a file name to save to...
                String fileName = Tools_Chooser.getSaveFileName(Segy_Dictionary.fileExtension);
                // If no file chosen, just return
                if (fileName == null)
                    return;
                // Initialize the dictionary...
                settings.dictionary.removeAll();
                settings.dictionary.addDefaultEntries();
                // Set the SEGY dictionary file name...
                settings.dictionary.setFileName(fileName);
                // Show the file name in the path field...
                pathField.setText(fileName);
                // Inform that the page needs to be validated...
                canProceed();
            }
            // If the source was the open button...
            else if (event.getSource() == openButton) {
                // Ask for a path...
                filter = new FileNameExtensionFilter(messages[11], Segy_Dictionary.fileExtension);
                String path = Tools_Chooser.getFileName(messages[8], filter);
                // if the path is null, just return.
                if (path == null)
                    return;
                // Set the open file name...
                settings.dictionary.setOpenFileName(path);
                // Show name of the file...
                pathField.setText(settings.dictionary.getFileName());
                // Inform that the page needs to be validated...
                canProceed();
            }
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

}
