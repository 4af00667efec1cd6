package com.BrasaLin.Windows.Synthetic;

import com.PecosCore.Shared.ExceptionMonitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class SyntheticMenu implements ActionListener
{
  // Protected Class Members
  protected JMenu mainMenu, secondaryMenu;
  protected JMenuItem openItem;

  // Private Static Strings
  private static final String[] strings;

  // Constructor
  public SyntheticMenu(JMenuBar menuBar)
  {
    // Initialize Menus and Menu Items
    mainMenu = new JMenu(strings[3]);
    secondaryMenu = new JMenu(strings[1]);
    try
    {
      menuBar.add(mainMenu);
      openItem = addMenuItem(mainMenu, strings[0]);
    } // try
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    } // catch
  } // Constructor

  // Add the Given Menu Item
  protected JMenuItem addMenuItem(JMenu menu, String text)
  {
    try
    {
      // Add
      JMenuItem item = new JMenuItem(text);
      menu.add(item);

      // Add Associated Action Listeners
      item.addActionListener(this);
      return item;
    } // try
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    } // catch

    return (null);
  } // addMenuItem

  // Report Error
  protected void reportError() throws Exception
  {
    try
    {
      throw (new Exception(strings[2]));
    } // try
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  } // reportError

  // Action Listener
  @Override
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      if (e.getSource() == openItem)
        new ExportDialog();
    } // try
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    } // catch
  } // actionPerformed

  // Static Constructor
  static
  {
    // Decode the String Table
    String[] sDecoded = new String[4];
    int iIndex = 0;
    String sSource = "";
    int iSourceLength = sSource.length();
    int iChunkLength = 21;
    int iPosition = -1;
    int iKey = 64;
    boolean bSecondSource = false;
    while (true)
    {
      // Decode the Next Chunk
      iPosition++;
      if (iSourceLength == 0) break;
      char[] characters = sSource.substring(iPosition, iPosition + iChunkLength).toCharArray();
      for (int iCharIndex = 0; iCharIndex < characters.length; iCharIndex++)
      {
        int iMask;
        switch (iCharIndex % 7)
        {
        case 0:
          iMask = 26;
          break; // case 0

        case 1:
          iMask = 27;
          break; // case 1

        case 2:
          iMask = 70;
          break; // case 2

        case 3:
          iMask = 92;
          break; // case 3

        case 4:
          iMask = 62;
          break; // case 4

        case 5:
          iMask = 16;
          break; // case 5

        default:
          iMask = 97;
          break; // default case
        } // switch
        characters[iCharIndex] = (char) (characters[iCharIndex] ^ (iKey ^ iMask));
      } // for
      sDecoded[iIndex++] = (new String(characters)).intern();

      // Prepare for the Next Chunk
      iPosition += iChunkLength;
      if (iPosition < iSourceLength)
      {
        iChunkLength = sSource.charAt(iPosition);
        continue;
      } // if
      if (bSecondSource)
        break;

      // Switch to the Second Source
      sSource = "";
      iSourceLength = sSource.length();
      iChunkLength = 16;
      iPosition = -1;
      iKey = 100;
      bSecondSource = true;
    } // while
    strings = sDecoded;
  } // Static Constructor
} // SyntheticMenu
