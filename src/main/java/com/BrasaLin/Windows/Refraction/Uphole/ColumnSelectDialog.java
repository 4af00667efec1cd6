package com.BrasaLin.Windows.Refraction.Uphole;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ColumnSelectDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
	
	protected GridLayoutWidget grid;
	
	protected ComboStringListWrapper combo = new ComboStringListWrapper();
	
	protected JCheckBox checkBox = new JCheckBox(strings[5]);
	
	protected JButton addButton = new JButton(strings[21]);
	
	protected JButton spacerButton = new JButton("");
	
	protected JLabel spacerLabel = new JLabel(" ");
	
	protected JButton confirmButton = new JButton(strings[15]);
	
	protected JButton cancelButton = new JButton(strings[8]);
	
	protected JLabel statusLabel = new JLabel(" ");
	
	public boolean accepted = false;
	
	public boolean checkedValue = false;
	
	public ArrayList<ColumnSelectDialog.Row> rows = new ArrayList<ColumnSelectDialog.Row>();
	
	public ColumnSelectDialog() {
		int state = StateFlags.currentState();
        String strTmp;
        ArrayList<String> arr;
        String strTmp2;
        Iterator<String> itr;
        ColumnSelectDialog.Row r;
        try {
            this.setTitle(ColumnSelectDialog.strings[22]);
            this.getContentPane().setLayout(new BorderLayout());
            final LinearLayoutWidget linearVert = LinearLayoutWidget.vert(3, null);
            this.getContentPane().add(linearVert, ColumnSelectDialog.strings[20]);
            linearVert.createHorizontal(3, ColumnSelectDialog.strings[3], 0);
            GridLayoutWidget gridLayoutProfiles = linearVert.createGridLayoutWidget(3, 0);
            gridLayoutProfiles.addSimple(0, new JLabel(ColumnSelectDialog.strings[6]), this.combo);
            gridLayoutProfiles = linearVert.createGridLayoutWidget(3, 0);
            this.checkBox.setSelected(false);
            this.checkBox.addActionListener(this);
            this.addButton.addActionListener(this);
            gridLayoutProfiles.addSimple(0, this.statusLabel, new JLabel(" "), new JLabel(" "), new JLabel(" "), this.addButton);
            arr = new ArrayList<String>();
            strTmp = RefractionContext.getInstance().shotTable().name() + ColumnSelectDialog.strings[4];
            itr = RefractionContext.getInstance().shotTable().column_listOfNames().iterator();
            while(true) {
            	if (itr.hasNext()) {
            		strTmp2 = itr.next();
	                try {
	                    if (state == 0) break;
	                    if (!strTmp2.equalsIgnoreCase(strTmp)) {
	                    	try {
	                        if (!strTmp2.equalsIgnoreCase(ColumnSelectDialog.strings[18])) {
			                    	try {
			                        if (!strTmp2.equalsIgnoreCase(ColumnSelectDialog.strings[2])) {
				                        	try {
				    	                    if (!strTmp2.equalsIgnoreCase(ColumnSelectDialog.strings[23])) {
				    	                        arr.add(strTmp2);
				    	                    }
				                        	}catch(Exception ex) { throw rethrow(ex);}
			                        }
			                    	}catch(Exception ex) { throw rethrow(ex);}
	                        }
	                    	} catch (Exception ex) {
	                    		throw rethrow(ex);
	                        }
	                    }
	                }
	                catch(Exception ex) { throw rethrow(ex);}
	                if (state != 0) continue;
            	}
                Collections.sort(arr);
                arr.add(0, " ");
                this.grid = linearVert.createGridLayoutWidget(0, 10);
                break;
            }
            this.grid.addComponent(new JLabel(ColumnSelectDialog.strings[12]), 0, 0, 1.0, 10.0);
            this.grid.addComponent(new JLabel(ColumnSelectDialog.strings[7]), 0, 1, 1.0, 6.0);
            this.grid.addComponent(new JLabel(ColumnSelectDialog.strings[17]), 0, 2, 1.0, 6.0);
            this.grid.addComponent(new JLabel(ColumnSelectDialog.strings[1]), 0, 3, 1.0, 6.0);
            r = new ColumnSelectDialog.Row();
            r.indexLabel.setText("");
            r.firstCombo.setStringArray(arr);
            r.secondCombo.setStringArray(arr);
            r.thirdCombo.setStringArray(arr);
            this.grid.addComponent(r.indexLabel, 1, 0, 0.0, 10.0);
            this.grid.addComponent(r.firstCombo, 1, 1, 0.0, 6.0);
            this.grid.addComponent(r.secondCombo, 1, 2, 0.0, 6.0);
            this.grid.addComponent(r.thirdCombo, 1, 3, 0.0, 6.0);
            this.rows.add(r);
            r.firstCombo.listener().addListener(this);
            r.secondCombo.listener().addListener(this);
            r.thirdCombo.listener().addListener(this);
            r.thirdCombo.setEnabled(this.checkBox.isSelected());
            this.spacerLabel = new JLabel(" ");
            this.confirmButton = new JButton(ColumnSelectDialog.strings[15]);
            this.cancelButton = new JButton(ColumnSelectDialog.strings[8]);
            this.confirmButton.addActionListener(this);
            this.cancelButton.addActionListener(this);
            this.grid.addComponent(new JLabel(" "), 2, 1, 0.0, 6.0);
            this.grid.addComponent(this.confirmButton, 3, 1, 0.0, 6.0);
            this.grid.addComponent(this.cancelButton, 3, 3, 0.0, 6.0);
            return; 
        }
        catch (Exception ex2) {
            ExceptionMonitor.add(ex2);
        }
	}
	public void showDialog() {
        try {
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(1);
            this.pack();
            this.setLocationRelativeTo(null);
            this.setVisible(true);
            this.requestFocus();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
	
	protected void populateColumns() {
		int state = StateFlags.currentState();
        
        String strTmp;
        ArrayList<String> arr;
        String strTmp2;
        Iterator<String> itr;
        try {
	        arr = new ArrayList<String>();
	        arr.add(" ");
	        strTmp = RefractionContext.getInstance().shotTable().name() + ColumnSelectDialog.strings[9];
	        itr = RefractionContext.getInstance().shotTable().column_listOfNames().iterator();
	        while(true) {
	        	if (!itr.hasNext()) {
	        		return;
	        	}
	            strTmp2 = itr.next();
	            try {
	            	if (state == 0) return;
	                if (!strTmp2.equalsIgnoreCase(strTmp)) {
	                	try {
			                if (!strTmp2.equalsIgnoreCase(ColumnSelectDialog.strings[0])) {
			                	try {
			                    if (!strTmp2.equalsIgnoreCase(ColumnSelectDialog.strings[13])) {
			                    	try {
				                        if (!strTmp2.equalsIgnoreCase(ColumnSelectDialog.strings[10])) {
				                            arr.add(strTmp2);
				                        }
			                    	}catch(Exception ex) { throw rethrow(ex);}
			                    }
			                   }catch(Exception ex) { throw rethrow(ex);}
			                }
	                  }catch(Exception ex) { throw rethrow(ex);}
	            }
	            } catch (Exception ex2) {
	            	throw rethrow(ex2);
	            }
	            if (state == 0) break;
	        }
        }
        catch (Exception ex3) {
            ExceptionMonitor.add(ex3);
        }
	}
	
	public void addRow(int index) {
		int state = StateFlags.currentState();
        
        String strTmp;
        ArrayList<String> arr;
        String strTmp2;
        Iterator<String> itr;
        ColumnSelectDialog.Row r;
        try {
        	arr = new ArrayList<String>();
            strTmp = RefractionContext.getInstance().shotTable().name()
            		+ ColumnSelectDialog.strings[4];
            itr = RefractionContext.getInstance().shotTable()
            		.column_listOfNames().iterator();
            while(true) {
            	if (itr.hasNext()) {
                	strTmp2 = itr.next();
	                try {
	                	if (state == 0) break;
	                    if (!strTmp2.equalsIgnoreCase(strTmp)) {
	                    	try {
	                        if (!strTmp2.equalsIgnoreCase(ColumnSelectDialog.strings[18])) {
	                        	try {
		                        if (!strTmp2.equalsIgnoreCase(ColumnSelectDialog.strings[2])) {
		                        	try {
			                        if (!strTmp2.equalsIgnoreCase(ColumnSelectDialog.strings[23])) {
			                        	arr.add(strTmp2);
			                        }
		                        	}catch(Exception ex) { throw rethrow(ex);}
		                        }
	                        	} catch(Exception ex) { throw rethrow(ex);}
	                        }
                    	}catch(Exception ex) { throw rethrow(ex);}
	                    }
	                } catch(Exception ex) { throw rethrow(ex);}
	                if (state != 0) continue;
            	}
                Collections.sort(arr);
                arr.add(0, " ");
                break;
            }
            r = new ColumnSelectDialog.Row();
            r.indexLabel.setText(Integer.toString(index));
            r.firstCombo.setStringArray(arr);
            r.secondCombo.setStringArray(arr);
            r.thirdCombo.setStringArray(arr);
            this.grid.remove(this.confirmButton);
            this.grid.remove(this.cancelButton);
            this.grid.remove(this.spacerLabel);
            this.grid.remove(this.spacerButton);
            this.spacerButton = new JButton("");
            this.spacerButton.addActionListener(this);
            this.grid.addComponent(r.indexLabel, index, 0, 0.0, 10.0);
            this.grid.addComponent(r.firstCombo, index, 1, 0.0, 6.0);
            this.grid.addComponent(r.secondCombo, index, 2, 0.0, 6.0);
            this.grid.addComponent(r.thirdCombo, index, 3, 0.0, 6.0);
            this.grid.addComponent(this.spacerButton, index, 4, 0.0, 6.0);
            this.rows.add(r);
            r.firstCombo.listener().addListener(this);
            r.secondCombo.listener().addListener(this);
            r.thirdCombo.listener().addListener(this);
            r.thirdCombo.setEnabled(this.checkBox.isSelected());
            this.spacerLabel = new JLabel(" ");
            this.confirmButton = new JButton(ColumnSelectDialog.strings[11]);
            this.cancelButton = new JButton(ColumnSelectDialog.strings[14]);
            this.confirmButton.addActionListener(this);
            this.cancelButton.addActionListener(this);
            this.grid.addComponent(this.spacerLabel, index + 1, 1, 0.0, 6.0);
            this.grid.addComponent(this.confirmButton, index + 2, 1, 0.0, 6.0);
            this.grid.addComponent(this.cancelButton, index + 2, 3, 0.0, 6.0);
            this.pack();
            return;
        } catch (Exception ex2) {
            ExceptionMonitor.add(ex2);
        }
        
	}
	
	protected void removeRow() {
        try {
            this.grid.remove(this.confirmButton);
            this.grid.remove(this.cancelButton);
            this.grid.remove(this.spacerLabel);
            this.grid.remove(this.spacerButton);
            this.spacerButton = new JButton("");
            this.spacerButton.addActionListener(this);
            final int index = this.rows.size();
            final ColumnSelectDialog.Row r = this.rows.get(index - 1);
            
            try {
            this.grid.remove(r.indexLabel);
            this.grid.remove(r.firstCombo);
            this.grid.remove(r.secondCombo);
            this.grid.remove(r.thirdCombo);
            this.rows.remove(index - 1);
            if (this.rows.size() > 1) {
                this.grid.addComponent(this.spacerButton, index - 1, 4, 0.0, 6.0);
            }
            } catch (Exception ex) {
				throw rethrow(ex);
			}
            this.spacerLabel = new JLabel(" ");
            this.confirmButton = new JButton(ColumnSelectDialog.strings[15]);
            this.cancelButton = new JButton(ColumnSelectDialog.strings[8]);
            this.confirmButton.addActionListener(this);
            this.cancelButton.addActionListener(this);
            this.grid.addComponent(this.spacerLabel, index, 1, 0.0, 6.0);
            this.grid.addComponent(this.confirmButton, index + 1, 1, 0.0, 6.0);
            this.grid.addComponent(this.cancelButton, index + 1, 3, 0.0, 6.0);
            this.pack();
        }
        catch (Exception ex2) {
            ExceptionMonitor.add(ex2);
        }
    }

	@Override
	public void actionPerformed(final ActionEvent e) {
		int state = StateFlags.nextState();
		ColumnSelectDialog.Row r;
		try {
			if (e.getSource() == this.checkBox) {
				final Iterator<ColumnSelectDialog.Row> iterator = this.rows.iterator();
				while (iterator.hasNext()) {
					r = iterator.next();
					r.thirdCombo.setEnabled(this.checkBox.isSelected());
					if (state != 0) {
						break;
					}
				}
			} else if (e.getSource() == this.addButton) {
				if (this.rows.size() >= 20) {
					return;
				}
				final int index = this.rows.size() + 1;
				this.addRow(index);
				return;
			} else {
				if (e.getSource() == this.spacerButton) {
					this.removeRow();
					return;
				}
				if (e.getSource() == this.confirmButton) {
					for (final ColumnSelectDialog.Row r2 : this.rows) {
						try {
							if (state != 0) {
								return;
							}
							if (r2.firstCombo.getSelectedIndex() == 0) {
								this.showWarning();
								return;
							}
							if (r2.secondCombo.getSelectedIndex() == 0) {
								this.showWarning();
								return;
							}
							if (this.checkBox.isSelected() && r2.thirdCombo.getSelectedIndex() == 0) {
								this.showWarning();
								return;
							}
							if (state != 0) {
								break;
							}
							continue;
						} catch (Exception ex) {
							throw rethrow(ex);
						}
					}
					this.checkedValue = this.checkBox.isSelected();
					this.accepted = true;
					this.dispose();
				} 
				if (e.getSource() == cancelButton) {
					this.accepted = false;
					this.dispose();
				}
			}
		} catch (Exception ex2) {
			ExceptionMonitor.add(ex2);
		}
	}
	
	protected void showWarning() {
        JOptionPane.showMessageDialog(null, 
        		ColumnSelectDialog.strings[16], ColumnSelectDialog.strings[19], 0);
    }

	@Override
	public void handleGenericObjectListener(Object caller, Object data) {
		
	}

	// Hands the given exception back unchanged so the caller can rethrow it.
	private static Exception rethrow(Exception e) {
		return e;
	}

	public class Row
    {
        public JLabel indexLabel;
        public ComboStringListWrapper firstCombo;
        public ComboStringListWrapper secondCombo;
        public ComboStringListWrapper thirdCombo;
        public boolean ready;
        
        public Row() {
        	int state = StateFlags.currentState();
            this.indexLabel = new JLabel();
            this.firstCombo = new ComboStringListWrapper();
            this.secondCombo = new ComboStringListWrapper();
            this.thirdCombo = new ComboStringListWrapper();
            this.ready = false;
            if(state == 0) {
            	RefractionContext.setState(new int[1]);
            }
        }
    }

	private static final String[] strings;

	// Decodes the obfuscated string table.
	static {
		String[] decoded = new String[24];
		int count = 0;
		String source = "";
		int sourceLength = ""
				.length();
		char partLength = '\u0007';
		int position = -1;
		outer:
		while (true) {
			int key = 85;
			position++;
			if (sourceLength == 0) { strings = decoded; break outer; }
			String part = source.substring(position, position + partLength);
			int stage = -1;
			while (true) {
				char[] chars = part.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 122;
							break;
						case 1:
							mask = 50;
							break;
						case 2:
							mask = 89;
							break;
						case 3:
							mask = 112;
							break;
						case 4:
							mask = 27;
							break;
						case 5:
							mask = 77;
							break;
						default:
							mask = 119;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (stage) {
					case 0:
						decoded[count++] = value;
						if ((position += partLength) < sourceLength) {
							partLength = source.charAt(position);
							break;
						}
						strings = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((position += partLength) < sourceLength) {
							partLength = source.charAt(position);
							continue outer;
						}
						source = "";
						sourceLength = ""
								.length();
						partLength = '\u0015';
						position = -1;
						break;
				}
				key = 6;
				position++;
				part = source.substring(position, position + partLength);
				stage = 0;
			}
		}
	}
}
