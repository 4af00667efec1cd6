/*
 * Checks ParameterTree typed values, defaults, null keys, a nested tree and the round trip through
 * an XML file. It then checks delivery through the Messenger singleton and a
 * GenericObjectListener, and range clamping in Tools_Widget parsing. The listener test shares one
 * list between both senders, so its later indexes count what the Messenger part added first.
 */
package com.PecosCore.Shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Tools.Tools_Widget;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** The rules the start and its panes rest on */
public class SharedCoreTest
{
	@Test
	void parameterTreeTypedValuesDefaultsAndFile() throws Exception
	{
		ParameterTree tree = new ParameterTree();
		tree.int_put("count", 7);
		tree.double_put("velocity", 1500.5);
		tree.bool_put("enabled", true);
		tree.string_put("name", "line 1");
		tree.stringList_put("files", new ArrayList<String>(Arrays.asList("a.sgy", "b.sgy")));
		// 1L << 40 = 1099511627776 is past the int range, so the nested tree's long must keep all
		// its bits through the file.
		tree.ParameterTree_get("grid").long_put("size", 1L << 40);
		tree.string_put("text", "abc");
		assertEquals(3, tree.int_get("text", 3), "a value that is no number gives the default");
		assertEquals(9, tree.int_get("missing", 9));
		// Puts with a null key leave nothing behind: the get below returns its default and no
		// entry exists.
		tree.string_put(null, "x");
		tree.int_put(null, 1);
		assertEquals("d", tree.string_get(null, "d"), "a null key names nothing");
		assertFalse(tree.string_exists(null));

		File file = Files.createTempFile("tree", ".xml").toFile();
		assertTrue(tree.save(file.getPath()));
		ParameterTree back = new ParameterTree();
		assertTrue(back.read(file.getPath()));
		assertEquals(7, back.int_get("count", 0));
		assertEquals(1500.5, back.double_get("velocity", 0), 0.0);
		assertTrue(back.bool_get("enabled", false));
		assertEquals("line 1", back.string_get("name"));
		assertEquals(Arrays.asList("a.sgy", "b.sgy"), back.stringList_get("files"));
		assertEquals(1L << 40, back.ParameterTree_get("grid").long_get("size", 0));
		JTextField field = new JTextField();
		assertEquals(7, back.int_get(field, "count", 0));
		assertEquals("7", field.getText(), "the typed get shows the value in the field");
	}

	@Test
	void messengerAndListenersDeliverToEveryListener()
	{
		ArrayList<Object> heard = new ArrayList<Object>();
		Messenger.Listener first = (message, sender, argument) -> heard.add(message);
		Messenger.Listener failing = (message, sender, argument) -> { throw new IllegalStateException("listener fault"); };
		Messenger.Listener last = (message, sender, argument) -> heard.add(argument);
		// The Messenger is one static instance, so every listener added here is removed at the
		// end, or later broadcasts would still reach it.
		Messenger.singleton().addListener(first);
		Messenger.singleton().addListener(failing);
		Messenger.singleton().addListener(last);
		Messenger.broadcastShotSelected(this, 12);
		// first adds the message and failing throws, yet last still adds the argument 12.
		assertEquals(Arrays.asList(Messenger.Message.ShotSelected, 12), heard, "a failing listener stops no other");
		Messenger.singleton().removeListener(first);
		Messenger.singleton().removeListener(failing);
		Messenger.singleton().removeListener(last);

		GenericObjectListener listeners = new GenericObjectListener();
		GenericObjectListener.Listener listener = (sender, message) -> heard.add(message);
		listeners.addListener(listener);
		listeners.addListener(listener);
		listeners.broadcast(this, "changed");
		// heard already holds the two Messenger entries, so "changed" sits at index 2 and appears
		// only once.
		assertEquals("changed", heard.get(2));
		assertEquals(3, heard.size(), "a listener added twice hears once");
	}

	@Test
	void widgetParsingClampsToRange()
	{
		// The arguments are field, default, min and max. 25 clamps down to 10, -4 up to 0, and
		// text that is no number gives the default 1.
		assertEquals(10.0, Tools_Widget.extractDouble(new JTextField("25"), 1, 0, 10));
		assertEquals(0.0, Tools_Widget.extractDouble(new JTextField("-4"), 1, 0, 10));
		assertEquals(1.0, Tools_Widget.extractDouble(new JTextField("abc"), 1, 0, 10));
		assertEquals(4.5, Tools_Widget.extractDouble("4.5", 1, 0, 10));
		assertEquals(5, Tools_Widget.extractInteger(new JTextField(""), 5, 1, 100));
		// 3000000000 is above 2147483647, the largest int, and clamps to the maximum.
		assertEquals(999999999, Tools_Widget.extractInteger(new JTextField("3000000000"), 1, -9999999, 999999999), "past 2^31 is above the range");
		// 4294967397 is 2^32 + 101, so its low 32 bits are 101, which lies in range. The result is
		// still the maximum, so the whole value is compared.
		assertEquals(999999999, Tools_Widget.extractInteger(new JTextField("4294967397"), 1, -9999999, 999999999), "not 101, its low 32 bits");
	}
}
