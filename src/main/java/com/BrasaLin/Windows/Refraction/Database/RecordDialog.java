package com.BrasaLin.Windows.Refraction.Database;

import com.PecosCore.Map.HashMap_Integer;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class RecordDialog 
	extends JDialog
	implements GenericObjectListener.Listener, ActionListener 
{

	protected RecordTablePanel		table;
	
	protected JButton		cancelButton;
	protected JButton		okButton;
	protected JLabel	infoLabel;
	

	public RecordDialog()
	{
		cancelButton = new JButton(labels[3]);
		okButton = new JButton(labels[5]);
		infoLabel = new JLabel(labels[6]);
		
		try
		{		
			getContentPane().setLayout(new BorderLayout());
			table = new RecordTablePanel();
	
			LinearLayoutWidget buttonPane = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
	
			buttonPane.addStretch(10);
			buttonPane.addComponent(okButton, 0);
			buttonPane.addComponent(cancelButton, 0);
			buttonPane.addStretch(10);
			
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
	
			getContentPane().add(table, labels[7]);
			getContentPane().add(buttonPane, labels[4]);
			
	        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			setSize(1050, 850);
	
			setTitle(labels[2]);
			setLocationRelativeTo(null);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	public void showRecord(int index)
	{
		try
		{
			com.BrasaLin.Refraction.RefractionContext.getInstance().shotTable();
			HashMap_Integer map = com.BrasaLin.Refraction.RefractionContext.getInstance().getShotMap();
			
			if( !map.containsKey(index) )
			{
				JOptionPane.showMessageDialog(null, labels[1], labels[0], JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			table.loadRecord(index);
			
			setVisible(true);
			requestFocus();
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	
	protected DatabaseConnection getConnection( )
	{
		try { return com.BrasaLin.Refraction.RefractionContext.getInstance().getDatabase(); }
		catch(Exception e) { ExceptionMonitor.add(e); };
		
		return null;
	}
	
	@Override public void handleGenericObjectListener(Object bean, Object amount) { }

	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if( e.getSource() == okButton )
			{
				table.saveChanges();
				setVisible(false);
				
				return;
			}
			
			if( e.getSource() != cancelButton )
				return;		
		
			setVisible(false);
			return;
		}
		catch(Exception e1) { ExceptionMonitor.add(e1); }		
	}

    private static final String[] labels;

	static
	{
		String[] decoded = new String[8];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0017';
		int pos = -1;
		int key = 36;
		boolean lastBlock = false;

		// chunks after the first are prefixed by their length; each char is XOR-masked with the block key and a 7-step pattern
		while( true )
		{
			pos++;
			if(packedLength==0) break;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for( int k = 0; k < chars.length; k++ )
			{
				int mask;
				switch( k % 7 )
				{
					case 0: mask = 86; break;
					case 1: mask = 107; break;
					case 2: mask = 93; break;
					case 3: mask = 113; break;
					case 4: mask = 123; break;
					case 5: mask = 6; break;
					default: mask = 21; break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();

			if( (pos += chunkLength) < packedLength )
			{
				chunkLength = packed.charAt(pos);
				continue;
			}
			if( lastBlock )
				break;

			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0002';
			pos = -1;
			key = 13;
			lastBlock = true;
		}
		labels = decoded;
	}
}
