package com.BrasaLin.Windows.Action;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionStatus;
import com.BrasaLin.Action.ActionWorker;
import com.BrasaLin.Windows.Shared.ScrollTablePane;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTable;

public class ActionProgressPanel
extends LinearLayoutWidget
implements ActionListener
{
   ///////////////////////////////////////////////////////////////////////////////////////////////////
   // Constructors
   ///////////////////////////////////////////////////////////////////////////////////////////////////
   public ActionProgressPanel(ActionWorker worker)
   {
      super(LinearLayoutWidget.Direction.Vertical, 3, null);

      try
      {
         this.worker = worker;

         addComponent(tablePanel, 10);

         tablePanel.getTable().setModel(worker.getTableModel());

         tablePanel.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

         tablePanel.getTable().getColumnModel().getColumn(worker.nameColumn).setMinWidth(180);
         tablePanel.getTable().getColumnModel().getColumn(worker.detailColumn).setMinWidth(180);

         tablePanel.getTable().getColumnModel().getColumn(worker.statusColumn).setMinWidth(130);
         tablePanel.getTable().getColumnModel().getColumn(worker.resultColumn).setMinWidth(80);

         statusLabel.setBorder(BorderFactory.createRaisedBevelBorder());
         statusLabel.setForeground(Color.blue);

         progressBar.setMinimum(0);
         progressBar.setMaximum(1000);
         progressBar.setStringPainted(true);

         {
            GridLayoutWidget panel = createGridLayoutWidget( 3, null, 0);
            int row = 0;

            panel.createLabel(messages[4], row,0, 3, 4);
            panel.addComponent(statusLabel, row, 1, 1.0,  10.0);
            row++;

            panel.createLabel(messages[0], row,0, 3, 4);
            panel.addComponent(itemLabel, row, 1, 1.0,  10.0);
            row++;

            panel.createLabel(messages[1], row,0, 3, 4);
            panel.addComponent(itemDetailLabel, row, 1, 1.0,  10.0);
            row++;

            panel.createLabel(messages[2], row,0, 3, 4);
            panel.addComponent(totalLabel, row, 1, 1.0,  10.0);
            row++;

            panel.createLabel(messages[3], row,0, 3, 4);
            panel.addComponent(elapsedLabel, row, 1, 1.0,  10.0);
            row++;

            panel.createLabel(messages[7], row,0, 3, 4);
            panel.addComponent(progressBar, row, 1, 1.0,  10.0);
            row++;

            Tools_FontChanger.changeSizeOfFont(panel, 2, null, true);
         }

         stopButton.addActionListener(this);
         cancelButton.addActionListener(this);

         {
            LinearLayoutWidget panel = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);

            panel.addComponent(stopButton, 0);
            panel.addComponent(cancelButton, 0);

            panel.addStretch(10);
         }

         completionShown = false;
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
         if (e.getSource() == stopButton)
         {
            worker.stopWork();
            return;
         }

         if (e.getSource() != cancelButton) return;

         worker.cancelWork();
      }
      catch(Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   public void updateView()
   {
      try
      {
         ActionStatus status = worker.getStatus();

         stopButton.setEnabled(worker.isAlive());
         cancelButton.setEnabled(worker.isAlive());

         if (status.isTableChanged())
         {
            worker.getTableModel().fireTableDataChanged();
            status.setTableChanged(false);
         }

         if (worker.isAlive())
         {
            if (status.hasText(0)) {
               statusLabel.setText(status.getText(0));
            }

            if (status.hasText(2)) {
               itemLabel.setText(status.getText(2));
            }

            if (status.hasText(3)) {
               itemDetailLabel.setText(status.getText(3));
            }

            totalLabel.setText(status.getTotalText());
            elapsedLabel.setText(status.getElapsedText());

            if (status.hasProgress())
            {
               int value = (int)(10 * status.getProgress());
               value = Math.max(value, 0);
               value = Math.min(value, 1000);

               progressBar.setValue(value);
               progressBar.setString(Double.toString((double)value / 10.0) + "");
            }

            return;
         }

         if (worker.isFinished() == false) return;
         if (completionShown == true) return;
         completionShown = true;

         System.out.println(messages[6] + worker.getState().name());

         progressBar.setValue(0);

         itemLabel.setText("");
         itemDetailLabel.setText("");

         totalLabel.setText("");

         statusLabel.setText(messages[5]);

         worker.getTableModel().fireTableDataChanged();
      }
      catch(Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   protected ScrollTablePane tablePanel = new ScrollTablePane();
   protected JProgressBar progressBar = new JProgressBar();
   protected JLabel statusLabel = new JLabel("", JLabel.CENTER);
   protected JLabel itemLabel = new JLabel("", JLabel.CENTER);
   protected JLabel itemDetailLabel = new JLabel("", JLabel.CENTER);
   protected JLabel totalLabel = new JLabel("", JLabel.CENTER);
   protected JLabel elapsedLabel = new JLabel("", JLabel.CENTER);
   protected JButton stopButton = new JButton(messages[8]);
   protected JButton cancelButton = new JButton(messages[9]);
   protected boolean completionShown;
   protected ActionWorker worker;
   private static final String[] messages;
   static
   {
      // Decodes the string table
      String[] decoded = new String[10];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char chunkLength = '\u0007';
      int pos = -1;
      chunks:
      while (true)
      {
         int key = 65;
         pos++;
         if (dataLength == 0) { messages = decoded; break chunks; }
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
                     mask = 70;
                     break;
                  case 1:
                     mask = 51;
                     break;
                  case 2:
                     mask = 20;
                     break;
                  case 3:
                     mask = 111;
                     break;
                  case 4:
                     mask = 75;
                     break;
                  case 5:
                     mask = 29;
                     break;
                  default:
                     mask = 7;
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
                  messages = decoded;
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
                  chunkLength = '\u0013';
                  pos = -1;
                  break;
            }
            key = 60;
            pos++;
            chunk = data.substring(pos, pos + chunkLength);
            stage = 0;
         }
      }
   }
}
