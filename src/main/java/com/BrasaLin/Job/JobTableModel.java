/*
 * Shows the jobs held by JobManager as a ten-column Swing table, one row per job id. The
 * constructor hands the model to JobManager.saveEntry and loads the id list. Its onJobChanged
 * callback reloads that list, and reload fires a full data-changed event. Each cell is rebuilt on
 * demand by fetching the job for that row's id and formatting its fields. Times are turned into
 * hour, minute and second text with words from labels. Any exception is passed to ExceptionMonitor
 * instead of reaching the table.
 */
package com.BrasaLin.Job;

import com.PecosCore.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

/**
 * Table model listing the jobs known to the JobManager.
 */
public class JobTableModel extends AbstractTableModel implements JobEntry
{
	/**
	 * Row i shows jobIds.get(i), and reload swaps in a whole new list, so a row index taken before
	 * a reload may name a different job afterwards.
	 */
	ArrayList<String>  jobIds = new ArrayList<String>();

	public JobTableModel() { 			super();
		try {
			// If saveEntry throws, reload is skipped and the table stays empty with the starting
			// empty list.
			JobManager.getInstance().saveEntry("",this);
			reload();
		}
		catch(Exception ex) {			ExceptionMonitor.add(ex); }
	}

	public void reload()
	{
		try {
			// The list is replaced rather than edited, and fireTableDataChanged then makes the
			// view ask again for the row count and every cell.
			jobIds = JobManager.getInstance().listJobs();
			fireTableDataChanged();	}
		catch(Exception ex) {			ExceptionMonitor.add(ex); }
	}

    @Override
	public int getRowCount() {
		return jobIds.size(); }

	@Override
	public int getColumnCount() {
		// This count must match the column branches in getColumnName, getColumnClass and
		// getValueAt, which cover indices 0 to 9.
		return 10; }

	@Override
	public String getColumnName(int column) {
		// Each column uses a fixed labels index, so headers do not follow the array order.
		if(column==0) return labels[12];
		if(column==1) return labels[3];
		if(column==2) return labels[10];
		if(column==3) return labels[6];
		if(column==4) return labels[1];
		if(column==5) return labels[11];
		if(column==6) return labels[15];
		if(column==7) return labels[4];
		if(column==8) return labels[13];
		if(column==9) return labels[14];
		return "";
	}
	@Override
	public Class <?> getColumnClass(int column) {
		if(column==0) return String	.class;
		if(column==1) return String	.class;
		if(column==2) return String	.class;
		if(column==3) return int	.class;
		if(column==4) return String	.class;
		if(column==5) return String	.class;
		if(column==6) return String	.class;
		if(column==7) return String	.class;
		if(column==8) return String	.class;
		// Column 9 carries the Job2 object itself and is the only editable column, but setValueAt
		// stores nothing.
		if(column==9) return Job2.class;
		return String.class;
	}
	@Override
	public boolean isCellEditable(int row, int column) {
		if(column==9) return true;
		else 		  return false;
	}
	@Override
	public Object getValueAt(int row, int column) {
		try {
			String jobId = jobIds.get(row);
			// The job is fetched again for every cell and can be null if it was removed after the
			// last reload.
			Job2	job	 = JobManager.getInstance().getJob(jobId);

			if(column==0) return (job==null)? "" : job.getName();
			if(column==1) return (job==null)? "" : job.getStatus().toString();
			if(column==2) {
				if(job==null) return 0;
				// Column 2 shows the stage for a running job and labels[2] plus the exception
				// message for a failed job. A missing job gives 0, and every other case gives an
				// empty string.
				if(job.getStatus()==JobQuery.Working) {
					return job.getStage(); }
				if(job.getStatus()==JobQuery.FinishedFailure) {
					Exception ex = job.getException();
					if(ex!=null) {
						String msg = ex.getMessage();
						return labels[2]+msg; }}
				return ""; }
			if(column==3) return (job==null)? "" : (int)job.getProgress();
			if(column==4) {
				if(job==null) return "";
				Date d = job.getSubmitTime();
				// A time of 0 ms is treated as not set and shown blank, and the same holds for the
				// start and end columns.
				if(d.getTime()==0) return "";
				return d.toString(); }
			if(column==5) {
				if(job==null) return "";
				Date d = job.getStartTime();
				if(d.getTime()==0) return "";
				return d.toString(); }
			if(column==6) {
				if(job==null) return "";
				Date d = job.getEndTime();
				if(d.getTime()==0) return "";
				return d.toString(); }
			if(column==7) {
				Date start, end;
				// For a running job, elapsed time runs from start to the job's current time. For a
				// halted, failed or successful job it runs from start to end, and any other status
				// stays blank.
				if(job.getStatus()==JobQuery.Working) {
					start = job.getStartTime();
					end = job.getCurrentTime();
					return formatElapsed(start,end);
				}
				else {
					if( job.getStatus()==JobQuery.FinishedHalted
					||  job.getStatus()==JobQuery.FinishedFailure
					||  job.getStatus()==JobQuery.FinishedSuccess) {
						start = job.getStartTime();
						end = job.getEndTime();
						return formatElapsed(start,end); }
				}
				return ""; }
			if(column==8)
			{
				// The remaining-time estimate exists only while a job is running.
				if(job.getStatus()!=JobQuery.Working)
					return "";
				Date start = job.getStartTime();
				Date now = job.getCurrentTime();
				double progress = job.getProgress();
				String remaining = formatRemaining(start,now,progress);
				return remaining;
			}
			if(column==9) return job; }
		catch(Exception ex) {			ExceptionMonitor.add(ex); }
		// Reached for a column outside 0 to 9 or after a caught exception.
		return "";
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
	}

	public void haltJobs(int[] selectedRows) {
		String lastId = Job2.getActiveName();
		try {
			ArrayList<String> halt_ids = new ArrayList<String>();
			// A null selection returns before any job is deleted. Otherwise the row indices must
			// index the current jobIds.
			if(selectedRows==null) return;
			for(int i=0; i<selectedRows.length; i++) {
				int row = selectedRows[i];
				String id = jobIds.get(row);
				halt_ids.add(id);
				if(lastId!=null) return; }
			JobManager.getInstance().deleteJobs(halt_ids);
			reload();	}
		catch(Exception ex) {			ExceptionMonitor.add(ex); }
	}
	// Interface JobEntry
	@Override
	public void onJobChanged(String whichKey, Job2 oldEntry, Job2 newEntry) {
		// The key and both entries are ignored, and any change reloads the whole list.
		try {				reload();	}
		catch(Exception ex) {			ExceptionMonitor.add(ex); }
	}
	String formatRemaining(Date start, Date now, double progress)
	{
		String ss="";
		try {
			final long secondsInHr = 3600;

			if(start==null) return "";
			if(now  ==null) return "";

			// Whole seconds since start, with leftover milliseconds cut off by integer division.
			long seconds = (now.getTime()-start.getTime())/1000;
			double rp = 100.0-progress;
			// At 100 % progress or more, labels[16] is returned instead of an estimate.
			if(rp<=0.0)
				return labels[16];

			// remaining seconds = seconds * remaining_percent / progress_percent
			seconds = (long)(((double)seconds) / progress * rp);

			// Example: 120 s elapsed at 25 % gives 120 / 25 * 75 = 360 s, which splits into 0 h, 6
			// min and 0 s.
			long hr=(long)seconds/secondsInHr;
			seconds -= hr*secondsInHr;

			long min=(long)seconds/60;
			seconds-=min*60;

			String hr_s =Long.toString(hr);
			String min_s=Long.toString(min);
			String sec_s=Long.toString(seconds);

			// The result is built as labels[9], hours, labels[8], minutes, labels[0] and seconds.
			ss=labels[9]+hr_s+
			   labels[8]+min_s+
			   labels[0]+sec_s;
		}
		catch(Exception ex) {			ExceptionMonitor.add(ex); }
		return ss;
	}
	String formatElapsed(Date start, Date end)
	{
		String ss="";
		try {
			final long secondsInHr = 3600;

			if(start==null) return "";
			if(end  ==null) return "";

			// Example: 3725 s gives 1 h, leaving 125 s, then 2 min, leaving 5 s.
			long seconds = (end.getTime()-start.getTime())/1000;
			
			long hr=(long)seconds/secondsInHr;
			seconds -= hr*secondsInHr;

			long min=(long)seconds/60;
			seconds-=min*60;

			String hr_s =Long.toString(hr);
			String min_s=Long.toString(min);
			String sec_s=Long.toString(seconds);

			// Same layout as formatRemaining, but with labels[5], labels[7] and labels[17].
			ss=labels[5]+hr_s+
			   labels[7]+min_s+
			   labels[17]+sec_s;
		}
		catch(Exception ex) {			ExceptionMonitor.add(ex); }
		return ss;
	}
	/**
	 * Holds 18 display words, filled once when the class loads and read by index everywhere above.
	 */
	static final private String[] labels;
	static {
		String dummy = "";
		int l_dum = dummy.length();
		String[] decoded = new String[ 18 ];

		int chunk_size = 3;
		int at_index = -1, keys = 33;
		int labels_index = 0;
		boolean second = false;
		int[] numbers = { 101, 30, 47, 49, 38, 47, 65};

		for(;;) {
			at_index++;
			if(l_dum==0) break;
			String word = dummy.substring(at_index, at_index + chunk_size);
			char [] ch_array = word.toCharArray();
			for(int pos=0; pos<ch_array.length; ++pos) {
				// Each character is XORed with keys ^ numbers[pos % 7]. The character after a
				// chunk gives the length of the next chunk, and after the first string the loop
				// moves to a second string with key 35.
				ch_array[pos] = (char)(ch_array[pos]^(keys^numbers[pos%7])); }
			String answer = new String(ch_array).intern();
			decoded[labels_index++] = answer;
			at_index += chunk_size;
			if(at_index<l_dum) {
				chunk_size = dummy.charAt(at_index);
				continue; }
			if(second) break;
			// the remaining labels are packed in a second string under another key
			dummy=""; l_dum = dummy.length(); chunk_size = 3; at_index = -1;
			keys = 35; second = true;
		}
		labels = decoded;
	}
}
