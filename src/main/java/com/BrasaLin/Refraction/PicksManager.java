/*
 * Offers prompt-driven actions on delay-time picks through a lazily created shared instance.
 * checkFirstPick asks whether to stop the delay-time manager when picks already exist.
 * checkPicksState offers editing the picks and, when any exist, stopping. pickByName offers to
 * open the pick dialog for one sensor and broadcasts PicksChanged once that dialog finishes. Each
 * action returns at once while the static enabled flag is false, and exceptions inside actions go
 * to ExceptionMonitor instead of propagating.
 */
package com.BrasaLin.Refraction;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeManager;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeOptions;
import com.BrasaLin.Windows.Refraction.DelayTime.PicksDialog;
import com.BrasaLin.Windows.Refraction.Picking.PickDialog;
import com.BrasaLin.Windows.Shared.Prompt;

//----------------------------------------------------------------------------------------------------
public class PicksManager
//----------------------------------------------------------------------------------------------------
{
	/**
	 * The static initializer sets this to true, and the constructor then replaces it with the
	 * parameter-tree value, which defaults to true.
	 */
	public static boolean enabled;
	protected static PicksManager instance;
	protected TextBuilder textBuilder = new TextBuilder();

	//----------------------------
	protected PicksManager()
	//----------------------------
	{
		super();

		try {
			// Failure to read the parameter is only printed, leaving enabled at its previous
			// value.
			enabled = SharedApplicationData.singleton().getParameterTree().bool_get(strings[0], true);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	//--------------------------------------------
	public static PicksManager getInstance()
	//--------------------------------------------
	{
		try {
			// The first call creates the instance and later calls return the same object.
			if (instance == null) instance = new PicksManager();
			return instance;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			// Callers get null only if construction throws.
			return null;
		}
	}

	//----------------------------
	public void stop()
	//----------------------------
	{
	}

	//--------------------------------
	public void checkFirstPick()
	//--------------------------------
	{
		try {
			if (! enabled) return;

			// Prepared before reading the calculator so the delay-time context is available.
			RefractionContext.prepare();
			DelayTimeCalculator calculator = RefractionContext.getInstance().getDelayTimeContext().getCalculator();
			int pickCount = calculator.count();
			// With no picks there is nothing to stop, so no prompt is shown.
			if (pickCount < 1) return;

			Prompt.Builder pb = new Prompt.Builder();

			String yes = strings[7];
			String no = strings[5];
			String prompt = strings[11];

			pb.add(strings[6], prompt, yes);
			// An entry with an empty key and no text adds only a choice button.
			pb.add("", null, no);

			Prompt p = new Prompt(null, null, strings[16], pb);

			// The chosen label is compared case-insensitively, and only the yes choice stops the
			// delay-time manager.
			if (p.choice.equalsIgnoreCase(yes)) { DelayTimeManager.getInstance().stop(); };
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	//----------------------------------
	public void checkPicksState()
	//----------------------------------
	{
		try {
			if (! enabled) return;

			RefractionContext.prepare();
			DelayTimeCalculator calculator = RefractionContext.getInstance().getDelayTimeContext().getCalculator();
			int pickCount = calculator.count();
			Prompt.Builder pb = new Prompt.Builder();

			String editLabel = strings[14];
			String stopLabel = strings[8];
			String cancelLabel = strings[12];

			String message = strings[13];
			if (pickCount >= 1) message = strings[1];

			pb.add(strings[2], message, editLabel);
			// The stop choice is offered only when picks exist. With a count of 0 the prompt has
			// just the edit and cancel choices.
			if (pickCount >= 1) pb.add(strings[16], strings[10], stopLabel);
			pb.add("", null, cancelLabel);

			Prompt p = new Prompt(strings[4], null, strings[16], pb);

			// A choice matching neither label, such as cancel, does nothing.
			if (p.choice.equalsIgnoreCase(editLabel)) { new PicksDialog(DelayTimeOptions.PickKind.Picks, false); };
			if (p.choice.equalsIgnoreCase(stopLabel)) { DelayTimeManager.getInstance().stop(); };
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	//-----------------------------------------
	public void pickByName(String sensorName)
	//-----------------------------------------
	{
		try {
			if (! enabled) return;

			Prompt.Builder pb = new Prompt.Builder();

			String editLabel = strings[9];
			String cancelLabel = strings[12];
			// The sensor name is inserted into a format entry from the table.
			String text = String.format(strings[17], sensorName);

			pb.add(strings[15], text, editLabel);
			pb.add("", null, cancelLabel);

			Prompt p = new Prompt(null, null, strings[3], pb);

			if (p.choice.equalsIgnoreCase(editLabel)) {
				PickDialog dialog = PickDialog.getInstance();
				dialog.showDialog(sensorName);
				// PicksChanged is broadcast only when the dialog reports it finished.
				if (dialog.finished) Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Accumulates text across append calls. The dirty flag makes the next append or finish start
	 * over from the reset text.
	 */
	protected class TextBuilder {
		/**
		 * Replaced on first use, because dirty starts true.
		 */
		protected String text = strings[0];
		protected boolean dirty = true;

		public void reset() { text = strings[1]; dirty = false; }

		public String finish() {
			if (dirty) reset();
			text += strings[4];
			// After a finish, the next append begins a new text.
			dirty = true;
			return text;
		}

		public String append(String source, boolean finishNow) {
			try {
				// For example, a fresh builder's append("a", false) resets first, leaves text as
				// entry 1 followed by "a" and entry 2, and returns entry 3.
				if (dirty) reset();
				text += source + strings[2];
				if (finishNow) return finish();
				return strings[3];
			}
			catch (Exception ex) {
				ex.printStackTrace();
				return strings[5];
			}
		}

		private static final String[] strings;

		// decodes the string table
		static {
			String[] decoded = new String[6];
			int[] mask = { 126, 1, 40, 28, 69, 58, 23 };
			int count = 0;
			String blob = "";
			int blobLength = blob.length();
			// Sets the length of the first chunk; later lengths are read from the character
			// following each chunk.
			int chunkLength = 13;
			int key = 45;
			boolean lastBlob = false;
			int pos = -1;
			while (true) {
				pos++;
				if (blobLength == 0) break;
				char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
				for (int n = 0; n < chars.length; n++) {
					chars[n] = (char) (chars[n] ^ (key ^ mask[n % 7]));
				}
				decoded[count++] = new String(chars).intern();
				pos += chunkLength;
				if (pos < blobLength) {
					chunkLength = blob.charAt(pos);
					continue;
				}
				if (lastBlob) break;
				// A second pass uses its own key and first chunk length, and lastBlob ends the
				// loop after it.
				blob = "";
				blobLength = blob.length();
				chunkLength = 7;
				key = 99;
				pos = -1;
				lastBlob = true;
			}
			strings = decoded;
		}
	}

	static private final String[] strings;

	// decodes the string table
	static {
		String[] decoded = new String[18];
		int[] mask = { 84, 126, 88, 62, 21, 100, 65 };
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		int chunkLength = 15;
		int key = 89;
		boolean lastBlob = false;
		int pos = -1;
		while (true) {
			pos++;
			if (blobLength == 0) break;
			char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				chars[n] = (char) (chars[n] ^ (key ^ mask[n % 7]));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < blobLength) {
				chunkLength = blob.charAt(pos);
				continue;
			}
			if (lastBlob) break;
			blob = "";
			blobLength = blob.length();
			// The second pass starts with its own chunk length and key.
			chunkLength = 19;
			key = 127;
			pos = -1;
			lastBlob = true;
		}
		strings = decoded;
		// Set only after the string table is built, since the constructor and prompts read entries
		// from it.
		enabled = true;
		instance = null;
	}
}
