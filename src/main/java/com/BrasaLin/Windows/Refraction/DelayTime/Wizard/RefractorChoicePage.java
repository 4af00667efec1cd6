/*
 * A wizard page offering a choice between two refractor options, each shown as a radio button
 * followed by an explanatory multi-line label built with LabelTextBuilder. The settings object
 * passed to the constructor is the state shared with the wizard: enterPage copies its
 * refractorChoice into the radio selection, and leavePage writes the selection back. All visible
 * texts come from the labels array, which the static initializer fills before any instance is
 * built.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Windows.Shared.LabelTextBuilder;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

@SuppressWarnings("serial")
public class RefractorChoicePage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage
{
    protected DelayTimeSettings settings;
    protected ButtonGroup group = new ButtonGroup();
    protected JRadioButton deepestRadio, intermediateRadio;

    public RefractorChoicePage(DelayTimeSettings settings)
    {
        super(Direction.Vertical, 3, null);
        
        try
        {
            LabelTextBuilder builder;
            
            builder = new LabelTextBuilder();
            builder.addLine(RefractorChoicePage.labels[11]);
            builder.addLine(RefractorChoicePage.labels[0]);
            builder.addLine(RefractorChoicePage.labels[6]);
            this.addComponent(new JLabel(builder.build()), 0);
            this.createGapLabel(10);
            
            builder = new LabelTextBuilder();
            builder.addLine(RefractorChoicePage.labels[13]);
            this.addComponent(new JLabel(builder.build()), 0);
            this.createGapLabel(20);
            
            this.deepestRadio = new JRadioButton(RefractorChoicePage.labels[5]);
            this.intermediateRadio = new JRadioButton(RefractorChoicePage.labels[14]);
            
            // The ButtonGroup makes the two radios mutually exclusive, so selecting one clears the
            // other and leavePage sees at most one selected.
            this.group.add(this.deepestRadio);
            this.group.add(this.intermediateRadio);
            // Preselects the deepest-refractor option so that one choice is set before the user
            // acts or enterPage runs.
            this.deepestRadio.setSelected(true);
            this.addComponent(this.deepestRadio, 0);
            
            builder = new LabelTextBuilder();
            builder.addPair(RefractorChoicePage.labels[7], RefractorChoicePage.labels[9]);
            builder.addPair(RefractorChoicePage.labels[12], RefractorChoicePage.labels[1]);
            builder.addPair(RefractorChoicePage.labels[3], RefractorChoicePage.labels[4]);
            this.addComponent(new JLabel(builder.build()), 0);
            this.createGapLabel(20);
            
            this.addComponent(this.intermediateRadio, 0);
            
            builder = new LabelTextBuilder();
            builder.addPair(RefractorChoicePage.labels[2], RefractorChoicePage.labels[8]);
            builder.addPair(RefractorChoicePage.labels[10], RefractorChoicePage.labels[4]);
            this.addComponent(new JLabel(builder.build()), 0);
            
            this.addStretch(10);
            
            // Save data
            this.settings = settings;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void actionPerformed(ActionEvent arg0) {
    }

    @Override
    public void resetPage() {
    }

    @Override
    public void itemStateChanged(ItemEvent arg0) {
    }

    @Override
    public GenericObjectListener getObjectListener() {
        return null;
    }

    /**
     * Returns true unconditionally, because one of the two options is always available to save.
     */
    @Override
    public boolean canProceed() {
        return true;
    }

    @Override
    public void leavePage()
    {
        try
        {
            // The two checks are independent; if neither radio is selected, refractorChoice keeps
            // its previous value instead of being reset.
            if(this.deepestRadio.isSelected())
                this.settings.refractorChoice = DelayTimeSettings.RefractorChoice.AlwaysUseDeepestRefractor;

            if(this.intermediateRadio.isSelected())
                this.settings.refractorChoice = DelayTimeSettings.RefractorChoice.JustUseIntermediateDatum;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void enterPage()
    {
        try
        {
            // Any refractorChoice other than these two values, null included, leaves the current
            // radio selection unchanged.
            if(this.settings.refractorChoice == DelayTimeSettings.RefractorChoice.AlwaysUseDeepestRefractor)
                this.deepestRadio.setSelected(true);

            if(this.settings.refractorChoice == DelayTimeSettings.RefractorChoice.JustUseIntermediateDatum)
                this.intermediateRadio.setSelected(true);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    private static final String[] labels;
    static
    {
        final String[] deobf = new String[15];
        final String[] sources = {"", ""};
        final int[] keys = {113, 118};
        final char[] firstLengths = {'C', '1'};
        int index = 0;
        // Each part is a chain of chunks, every following chunk is prefixed by its length
        for(int part = 0; part < sources.length; ++part)
        {
            String source = sources[part];
            // The first chunk of each part takes its length from firstLengths; every later chunk
            // reads its length from the character just before it.
            int length = firstLengths[part];
            int pos = 0;
            while(true)
            {
                if(source.length() == 0) break;
                char[] cs = source.substring(pos, pos + length).toCharArray();
                for(int c = 0, n = cs.length; c < n; ++c)
                {
                    // Each character is XORed with the part's key and with one of seven constants,
                    // chosen by the character's position in the chunk modulo 7. For example,
                    // position 8 uses the second constant, 83.
                    cs[c] ^= keys[part] ^ (c%7==0?43:c%7==1?83:c%7==2?105:c%7==3?59:c%7==4?121:c%7==5?77:96);
                }
                // index is not reset between parts, so the entries of the second part continue
                // after those of the first in the 15-slot array.
                deobf[index++] = new String(cs).intern();
                pos += length;
                // Stops once the chunk ends at or past the end of the source, so no length
                // character is read beyond it.
                if(pos >= source.length())
                    break;
                // The length is the char's numeric value, so a chunk can be up to 65535 characters
                // long.
                length = source.charAt(pos);
                ++pos;
            }
        }
        labels = deobf;
    }
}
