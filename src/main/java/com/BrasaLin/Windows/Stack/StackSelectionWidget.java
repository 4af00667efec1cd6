package com.BrasaLin.Windows.Stack;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Strings;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.InterpolatorRegistry;
import com.BrasaLin.Tools.IconCatalog;
import com.BrasaLin.Tools.ToolIcon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class StackSelectionWidget extends LinearLayoutWidget implements ActionListener, ItemListener, GenericObjectListener.Listener, InterpolatorRegistry.RepositoryListener
{
  
  protected InterpolatorRegistry repository;
  
  protected ComboStringListWrapper stackCombo = new ComboStringListWrapper();
  protected JButton refreshButton;
  protected JButton newButton;
  
  protected GenericObjectListener broadcaster = new GenericObjectListener();
  
  public StackSelectionWidget(GenericObjectListener.Listener initialListener)
  {
    super(LinearLayoutWidget.Direction.Horizontal,3, strings[6]);
    try
    {
      this.repository = RefractionContext.getInstance().interpolators();
      this.repository.addRepositoryListener(this);
      
      int fill = 100;
      this.addComponent(stackCombo,fill);
      stackCombo.listener().addListener(this);
      
      refreshButton = IconCatalog.addButtonToLayout(this, ToolIcon.Refresh, this);
      newButton = IconCatalog.addButtonToLayout(this, ToolIcon.FileNew, this);
      
      refreshStacks();
      broadcaster.addListener(initialListener);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  @Override
  public void onRepositoryChanged(String versionName, InterpolatorRegistry.RepositoryEvent action)
  {
      try
      {
          if(action == InterpolatorRegistry.RepositoryEvent.VersionAdded)
              refreshStacks();
      }
      catch(Exception e)
      {
        ExceptionMonitor.add(e);
      }
  }

  
  public String getSelected()
  {
    try
    {
      return stackCombo.getSelectedString();
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
      return null;
    }
  }
  
  public void refreshStacks()
  {
    try
    {
      String selected = getSelected();
      ArrayList<String> stackNames = repository.names();
      stackCombo.setStringArray(stackNames);
      if(!java.util.Objects.equals(selected, getSelected()))
        broadcaster.broadcast(this, null);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
    return;
  }

  @Override
  public void handleGenericObjectListener(Object source, Object userObject)
  {
    try
    {
      if(source == stackCombo)
        broadcaster.broadcast(this, null);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
    return;
  }
  
  @Override
  public void itemStateChanged(ItemEvent e)
  {
  }
	
  @Override
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      if(e.getSource() == refreshButton)
    	refreshStacks();
      else if(e.getSource() == newButton)
      {
        String newName = JOptionPane.showInputDialog(null, strings[3], strings[2], JOptionPane.PLAIN_MESSAGE);
        if(newName == null)
          return;
        if(newName.length() < 1)
        {
          JOptionPane.showMessageDialog(null, strings[4], strings[5], JOptionPane.ERROR_MESSAGE);
          return;
        }
        if(!Tools_Strings.isAlphaNumeric(newName,true,true))
        {
          JOptionPane.showMessageDialog(null, strings[1], strings[0], JOptionPane.ERROR_MESSAGE);
          return;
        }
        newName = repository.addVersion(newName);
        stackCombo.setPreferredSelected(newName);
        broadcaster.broadcast(this, null);
      }
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  private static final String[] strings;

  // Decodes the XOR-encoded UI strings, stored as two length-prefixed segments.
  static
  {
    String[] decoded = new String[7];
    int count = 0;
    String javaString = "";
    int magicEndByte = ""
        .length();
    char xorValue = '\u000e';
    int i = -1;
    int xorKey = 16;
    boolean secondSegment = false;
    while(true)
    {
      i++;
      if(magicEndByte==0) break;
      char[] charArray = javaString.substring(i, i + xorValue).toCharArray();
      for(int i2 = 0; i2 < charArray.length; i2++)
      {
        int xorIndex;
        switch(i2 % 7)
        {
        case 0: xorIndex = 25; break;
        case 1: xorIndex = 113; break;
        case 2: xorIndex = 49; break;
        case 3: xorIndex = 14; break;
        case 4: xorIndex = 56; break;
        case 5: xorIndex = 61; break;
        default: xorIndex = 99; break;
        }
        charArray[i2] = (char)(charArray[i2] ^ (xorKey ^ xorIndex));
      }
      decoded[count++] = new String(charArray).intern();
      i += xorValue;
      if(i < magicEndByte)
      {
        xorValue = javaString.charAt(i);
        continue;
      }
      if(secondSegment)
        break;
      secondSegment = true;
      javaString = "";
      magicEndByte = ""
          .length();
      xorValue = '\u000e';
      i = -1;
      xorKey = 34;
    }
    strings = decoded;
  }
}
