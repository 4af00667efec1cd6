package com.BrasaLin.Windows.Ensemble.Sequence;

import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Sequence;
import com.PecosCore.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.Worker.WorkerRegistry;
import com.BrasaLin.Tools.IconCatalog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class WorkerMenuButton extends JButton implements ActionListener, MouseListener 
	{
	protected EnsembleWorker_Sequence sequence;
	protected WeakReference<WorkerSelectListener> ownerRef;
	protected JPopupMenu popupMenu = null;
	protected boolean allowAll = true;
	public WorkerMenuButton(EnsembleWorker_Sequence sequence,boolean allowAll,WorkerSelectListener listener) 
		{
		try	{		
			this.sequence = sequence;
			this.allowAll = allowAll;
			ownerRef = new WeakReference<>(listener);
			URL imageResource = IconCatalog.findResource(strings[2]);
			setToolTipText(strings[1]);
			if	(imageResource != null) 
				{
				setIcon(new ImageIcon(imageResource,strings[0]));
				} 
			else	{
				setText(strings[0]);
				}
			addMouseListener(this);
			}
		catch (Exception exception) 
			{
			ExceptionMonitor.add(exception);
			}
		}
	@Override public void actionPerformed(ActionEvent event) 
		{
		try	{
			if	((event.getSource() instanceof WorkerMenuItem)) 
				{
				WorkerMenuItem item = (WorkerMenuItem)event.getSource();
				Class aClass = item.worker.getClass();
				ClassLoader loader = this.getClass().getClassLoader();
				WorkerSelectListener listener = ownerRef.get();
				try	{
					if	(listener != null) 
						{ 
						listener.onWorkerSelected((EnsembleWorker_Base)aClass.newInstance()); 
						}
					}
				catch (Exception exception) 
					{
					throw exception; 
					}
				}
			}
		catch (Exception exception) 
			{
			ExceptionMonitor.add(exception);
			}
		}
	@Override public void mouseClicked(MouseEvent event) 
		{
		// Nothing to do on mouse clicks.
		}	
	@Override public void mouseEntered(MouseEvent event) 
		{
		// Nothing to do on mouse entering.
		}	
	@Override public void mouseExited(MouseEvent event) 
		{
		// Nothing to do on mouse exiting.
		}	
	protected void showPopupMenu(MouseEvent event)
		{
		try	{
			if	(popupMenu == null)
				{
				WorkerRegistry registry = WorkerRegistry.getInstance();
				ArrayList<String> categories = registry.listCategories(allowAll,sequence.getType());
				popupMenu = new JPopupMenu();
				for (String category : categories) 
					{
					JMenu subMenu = new JMenu(category);
					popupMenu.add(subMenu);
					ArrayList<EnsembleWorker_Base> workerList = registry.listWorkers(category);
					for (EnsembleWorker_Base worker: workerList) 
						{
						WorkerMenuItem item = new WorkerMenuItem(worker);
						item.addActionListener(this);
						subMenu.add(item);
						}
					}
				}
			popupMenu.show(event.getComponent(),event.getX(),event.getY());
			popupMenu.setVisible(true);
			}
		catch (Exception exception) 
			{
			ExceptionMonitor.add(exception);
			}
		}
	@Override public void mousePressed(MouseEvent event)
		{
		try	{
			showPopupMenu(event);	
			}
		catch (Exception exception) 
			{ 
			ExceptionMonitor.add(exception); 
			}
		}
	@Override public void mouseReleased(MouseEvent event)
		{
		// Nothing to do on mouse release.
		}	
//////////////////////////////
//    Internal Class        //
//////////////////////////////
	protected static class WorkerMenuItem extends JMenuItem 
		{
		public EnsembleWorker_Base worker;
		public WorkerMenuItem(EnsembleWorker_Base worker) 
			{
			setText(worker.concat());
			this.worker = worker;
			}
		}
	public interface WorkerSelectListener
		{
		void onWorkerSelected(EnsembleWorker_Base worker);
		}
	private static final String[] strings;
	// Decodes the string table.
	static	{
		String[] decoded = new String[3];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		char chunkLength = '\u0003';
		int position = -1;
		while (true)
			{
			position++;
			if (sourceLength == 0) break;
			char[] chars = source.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
				{
				int key;
				switch (index % 7)
					{
					case 0: key = 59; break;
					case 1: key = 32; break;
					case 2: key = 89; break;
					case 3: key = 106; break;
					case 4: key = 56; break;
					case 5: key = 6; break;
					default: key = 104; break;
					}
				chars[index] = (char)(chars[index] ^ (102 ^ key));
				}
			decoded[count++] = new String(chars).intern();
			if	((position += chunkLength) < sourceLength)
				{
				chunkLength = source.charAt(position);
				continue;
				}
			break;
			}
		strings = decoded;
		}
	}
