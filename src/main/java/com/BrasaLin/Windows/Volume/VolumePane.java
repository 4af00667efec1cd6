/*
 * Builds a split pane whose left side chooses a volume project and lists its volumes, and whose
 * right side holds closable tabs with views of a volume. Clicks all go to actionPerformed: Open
 * hands the typed or chosen project name to the VolumeManager singleton and relists its volumes,
 * and Import runs the SEG-Y dialog and then relists. Stack, Traces and Attributes act on the
 * volume selected in the list and open a new tab each time. Any failure shows its message in the
 * status label and goes to ExceptionMonitor.
 */
package com.BrasaLin.Windows.Volume;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Volume.VolumeData;
import com.BrasaLin.Volume.VolumeManager;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Shared.TabTitleComponent;
import com.BrasaLin.Windows.Volume.Import.SegyImportDialog;
import com.BrasaLin.Windows.Volume.Stack.StackSequencePanel;
import com.BrasaLin.Windows.Volume.Stack.VolumeStackWidget;
import com.BrasaLin.Windows.Volume.Stack.Attributes.AttributesPane;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * The volume projects: opens a project, lists its volumes, imports a SEG-Y file as a new volume, and
 * shows a volume's stack window, trace viewer or attributes pane in a tab.
 */
public class VolumePane extends JSplitPane implements ActionListener, ApplicationFrame
{
	private static final long serialVersionUID = 1L;

	protected JComboBox<String> projectCombo = new JComboBox<String>();
	protected JList<String> volumeList = new JList<String>();
	protected JButton openButton, importButton, stackButton, sequenceButton, attributesButton;
	protected JLabel statusLabel = new JLabel(" ");
	protected JTabbedPane tabs = new JTabbedPane();

	public VolumePane()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		try
		{
			LinearLayoutWidget left = LinearLayoutWidget.vert(3, null);
			LinearLayoutWidget row = left.createHorizontal(0, "Volume project", 0);
			// The combo is filled once, from the subdirectory names under the volume project path;
			// projects added later do not appear until the pane is rebuilt.
			for (String name : Tools_FileSystem.subdirectories(SharedApplicationData.singleton().volumeProjectPath(), false))
				projectCombo.addItem(name);
			// Editable, so a project name not yet on disk can be typed and then opened.
			projectCombo.setEditable(true);
			row.addComponent(projectCombo, 10);
			openButton = row.createButton("Open", this, 0);
			left.addComponent(new JScrollPane(volumeList), 10);
			importButton = left.createButton("Import SEG-Y...", this, 0);
			row = left.createHorizontal(0, null, 0);
			stackButton = row.createButton("Stack", this, 10);
			sequenceButton = row.createButton("Traces", this, 10);
			attributesButton = row.createButton("Attributes", this, 10);
			left.addComponent(statusLabel, 0);
			setLeftComponent(left);
			setRightComponent(tabs);
			// Listed from VolumeManager's current subdirectory, so before any Open this shows
			// whatever that subdirectory already is.
			refreshVolumes();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Lists the volumes of the open project */
	protected void refreshVolumes()
	{
		volumeList.setListData(Tools_FileSystem.subdirectories(VolumeManager.getInstance().getSubDirectory(), false).toArray(new String[0]));
	}

	/** Shows the component in a closable tab */
	protected void addTab(String title, Component component)
	{
		tabs.addTab(title, component);
		// getTabCount() - 1 is the tab added on the line above, which gets the closable title
		// component.
		tabs.setTabComponentAt(tabs.getTabCount() - 1, new TabTitleComponent(tabs));
		tabs.setSelectedComponent(component);
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			Object source = event.getSource();
			if (source == openButton)
			{
				statusLabel.setText(" ");
				// With an editable combo this may be typed text rather than a listed item.
				String name = (String) projectCombo.getSelectedItem();
				VolumeManager.getInstance().openVolume(name, SharedApplicationData.singleton().volumeProjectPath() + name);
				refreshVolumes();
				return;
			}
			if (source == importButton)
			{
				new SegyImportDialog().showDialog();
				refreshVolumes();
				return;
			}
			// Stack, Traces and Attributes all need a selected volume; with none selected the
			// click does nothing.
			String name = volumeList.getSelectedValue();
			if (name == null)
				return;
			// The manager's label is set to the volume name before any of the views below is
			// built.
			VolumeManager.getInstance().label = name;
			if (source == stackButton)
				addTab(name, new VolumeStackWidget());
			if (source == sequenceButton)
				addTab(name, new StackSequencePanel(new VolumeData(name)));
			if (source == attributesButton)
				addTab(name, new AttributesPane(new VolumeData(name)));
		}
		catch (Exception e)
		{
			// Shown here as well so that a failed Open or import is visible in the pane.
			statusLabel.setText(e.getMessage());
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String getTitle()
	{
		return "Volumes";
	}

	@Override
	public String getTooltip()
	{
		return "Volume projects, SEG-Y import, stack, trace and attribute views";
	}

	@Override
	public String getHeading()
	{
		return "Volumes";
	}

	@Override
	public boolean isClosable()
	{
		return true;
	}
}
