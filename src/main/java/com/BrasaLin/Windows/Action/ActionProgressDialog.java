package com.BrasaLin.Windows.Action;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionRunner;
import com.BrasaLin.Action.ActionWorker;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.Timer;

public class ActionProgressDialog

   extends JDialog

   implements ActionListener
{
   ///////////////////////////////////////////////////////////////////////////////////////////////////
   // Constructors
   ///////////////////////////////////////////////////////////////////////////////////////////////////
   public ActionProgressDialog(ActionRunner runner)
   {
      closeButton = new JButton(texts[2]);

      try
	 {
	 getContentPane().setLayout(new BorderLayout());

	 worker = new ActionWorker();

	 progressPanel = new ActionProgressPanel(worker);

	 getContentPane().add(progressPanel, texts[9]);

	 {
	 LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

	 panel.addStretch(10);

	 panel.addComponent(closeButton, 0);

	 panel.addStretch(10);

	 closeButton.setEnabled(false);

	 closeButton.addActionListener(this);

	 getContentPane().add(panel, texts[7]);
	 }

	 if (runner == null)
	      runner = RefractionContext.getInstance().getActionRunner();

	 worker.setRunner(runner);

	 refreshTimer.start();

	 int height = 450 + (14 * runner.getActionCount());
	 setSize(700, height);

	 setLocationRelativeTo(null);
	 setTitle(texts[1] + RefractionContext.getInstance().projectName());

	 setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

	 setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

	 setVisible(true);

	 requestFocus();
	 }
      catch(Exception ex)
	 {
	 ExceptionMonitor.add(ex);
	 }
   }

   public ActionProgressDialog(ActionRunner runner, String title)
   {
      closeButton = new JButton(texts[5]);

      try
	 {
	 getContentPane().setLayout(new BorderLayout());

	 worker = new ActionWorker();

	 progressPanel = new ActionProgressPanel(worker);

	 getContentPane().add(progressPanel, texts[4]);

	 {
	 LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

	 panel.addStretch(10);

	 panel.addComponent(closeButton, 0);

	 panel.addStretch(10);

	 closeButton.setEnabled(false);

	 closeButton.addActionListener(this);

	 getContentPane().add(panel, texts[8]);
	 }

	 if (runner == null)
	      runner = RefractionContext.getInstance().getActionRunner();

	 worker.setRunner(runner);

	 refreshTimer.start();

	 int height = 450 + (14 * runner.getActionCount());
	 setSize(700, height);

	 setLocationRelativeTo(null);
	 setTitle(texts[3] + title);

	 setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

	 setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

	 setVisible(true);

	 requestFocus();
	 }
      catch(Exception ex)
	 {
	 ExceptionMonitor.add(ex);
	 }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////
   // Other core methods
   ///////////////////////////////////////////////////////////////////////////////////////////////////
   @Override
   public void actionPerformed(ActionEvent e)
   {
      try
	 {
	 if (e.getSource() == refreshTimer)
	    {
	    tickCount++;
	    if (tickCount <= 1)
	       return;

	    if (!isDisplayable())
	       {
	       refreshTimer.stop();
	       return;
	       }

	    if (cancelSent == false)
	       {
	       System.out.println(texts[0]);

	       cancelSent = true;

	       worker.startWork();
	       return;
	       }

	    if (worker.isAlive())
	       {
	       progressPanel.updateView();
	       return;
	       }

	    if (worker.isFinished())
	       {
	       System.out.println(texts[6]);

	       progressPanel.updateView();

	       refreshTimer.stop();

	       closeButton.setEnabled(true);

	       dispose();
	       return;
	       }
	    }


	 if (e.getSource() != closeButton)
	    return;

	 dispose();
	 }
      catch(Exception ex)
	 {
	 ExceptionMonitor.add(ex);
	 }
   }

   public static void setDefaultTitle(String value)
   {
      defaultTitle = value;
   }

   public static String getDefaultTitle()
   {
      return defaultTitle;
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////
   // Data members
   ///////////////////////////////////////////////////////////////////////////////////////////////////
   protected Timer refreshTimer = new Timer(1000, this);
   protected boolean cancelSent;
   protected int tickCount;
   protected ActionProgressPanel progressPanel;
   protected JButton closeButton;
   protected ActionWorker worker;
   private static String defaultTitle;
   private static final String[] texts;
   static
   {
      // Decodes the string table
      String[] decoded = new String[10];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      setDefaultTitle(null);
      char chunkLength = '\u001b';
      int pos = -1;
      chunks:
      while (true)
      {
         int key = 106;
         pos++;
         if (dataLength == 0) { texts = decoded; break chunks; }
         String chunk = data.substring(pos, pos + chunkLength);
         int stage = -1;
         while (true)
         {
            char[] chars = chunk.toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
               int mask;
               switch (index % 7)
               {
                  case 0:
                     mask = 125;
                     break;
                  case 1:
                     mask = 24;
                     break;
                  case 2:
                     mask = 49;
                     break;
                  case 3:
                     mask = 17;
                     break;
                  case 4:
                     mask = 41;
                     break;
                  case 5:
                     mask = 28;
                     break;
                  default:
                     mask = 78;
                     break;
               }
               chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            String value = new String(chars).intern();
            switch (stage)
            {
               case 0:
                  decoded[count++] = value;
                  if ((pos += chunkLength) < dataLength)
                  {
                     chunkLength = data.charAt(pos);
                     break;
                  }
                  texts = decoded;
                  break chunks;
               default:
                  decoded[count++] = value;
                  if ((pos += chunkLength) < dataLength)
                  {
                     chunkLength = data.charAt(pos);
                     continue chunks;
                  }
                  data = "";
                  dataLength = "".length();
                  chunkLength = '\u0005';
                  pos = -1;
                  break;
            }
            key = 18;
            pos++;
            chunk = data.substring(pos, pos + chunkLength);
            stage = 0;
         }
      }
   }
}
