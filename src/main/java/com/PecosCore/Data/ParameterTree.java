package com.PecosCore.Data;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_XML;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JTextField;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A tree of named settings: each node holds typed values (kept as text) and named sub-trees.
 * It reads and saves itself as an XML file. A null key names nothing: a get gives the
 * caller's default and a put stores nothing.
 */
public class ParameterTree
{
	protected final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
	protected final LinkedHashMap<String, ArrayList<String>> lists = new LinkedHashMap<String, ArrayList<String>>();
	protected final LinkedHashMap<String, ParameterTree> children = new LinkedHashMap<String, ParameterTree>();

	public ParameterTree()
	{
	}

	/** The sub-tree under the key, created when missing */
	public ParameterTree ParameterTree_get(String key)
	{
		if (key == null)
			return new ParameterTree();
		ParameterTree child = children.get(key);
		if (child == null)
		{
			child = new ParameterTree();
			children.put(key, child);
		}
		return child;
	}

	public boolean string_exists(String key)
	{
		return key != null && values.containsKey(key);
	}

	public boolean double_exists(String key)
	{
		return string_exists(key) && !Double.isNaN(double_get(key, Double.NaN));
	}

	public ArrayList<String> string_keyList()
	{
		return new ArrayList<String>(values.keySet());
	}

	public String string_get(String key)
	{
		return string_get(key, null);
	}

	public String string_get(String key, String def)
	{
		if (key == null)
			return def;
		String value = values.get(key);
		return (value == null) ? def : value;
	}

	public void string_put(String key, String value)
	{
		if (key == null || value == null)
			return;
		values.put(key, value);
	}

	/** The value, 0 when there is none */
	public int int_get(String key)
	{
		return int_get(key, 0);
	}

	public int int_get(String key, int def)
	{
		try
		{
			String value = string_get(key);
			return (value == null) ? def : Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}

	/** Reads the value and shows it in the field */
	public int int_get(JTextField field, String key, int def)
	{
		int value = int_get(key, def);
		if (field != null)
			field.setText(Integer.toString(value));
		return value;
	}

	public void int_put(String key, int value)
	{
		string_put(key, Integer.toString(value));
	}

	/** The value, 0 when there is none */
	public long long_get(String key)
	{
		return long_get(key, 0);
	}

	public long long_get(String key, long def)
	{
		try
		{
			String value = string_get(key);
			return (value == null) ? def : Long.parseLong(value.trim());
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}

	public void long_put(String key, long value)
	{
		string_put(key, Long.toString(value));
	}

	/** The value, 0 when there is none */
	public double double_get(String key)
	{
		return double_get(key, 0.0);
	}

	public double double_get(String key, double def)
	{
		try
		{
			String value = string_get(key);
			return (value == null) ? def : Double.parseDouble(value.trim());
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}

	/** The value brought into min..max (the default when missing) */
	public double double_get_range(String key, double def, double min, double max)
	{
		return Math.max(min, Math.min(max, double_get(key, def)));
	}

	/** Reads the value and shows it in the field */
	public double double_get(JTextField field, String key, double def)
	{
		double value = double_get(key, def);
		if (field != null)
			field.setText(Double.toString(value));
		return value;
	}

	public void double_put(String key, double value)
	{
		string_put(key, Double.toString(value));
	}

	public boolean bool_get(String key)
	{
		return bool_get(key, false);
	}

	public boolean bool_get(String key, boolean def)
	{
		String value = string_get(key);
		return (value == null) ? def : Boolean.parseBoolean(value.trim());
	}

	public void bool_put(String key, boolean value)
	{
		string_put(key, Boolean.toString(value));
	}

	/** A colour kept as its ARGB value */
	public Color color_get(String key, Color def)
	{
		String value = string_get(key);
		return (value == null) ? def : new Color(int_get(key, def.getRGB()), true);
	}

	public void color_put(String key, Color value)
	{
		if (value != null)
			int_put(key, value.getRGB());
	}

	public boolean stringList_exists(String key)
	{
		return key != null && lists.containsKey(key);
	}

	/** The list under the key, which callers add to; a missing one is created empty (a null key names none) */
	public ArrayList<String> stringList_get(String key)
	{
		if (key == null)
			return new ArrayList<String>();
		ArrayList<String> list = lists.get(key);
		if (list == null)
		{
			list = new ArrayList<String>();
			lists.put(key, list);
		}
		return list;
	}

	public void stringList_put(String key, ArrayList<String> list)
	{
		if (key == null || list == null)
			return;
		lists.put(key, new ArrayList<String>(list));
	}

	/** Makes this tree hold the other's values, lists and sub-trees (its own sub-trees stay the same objects) */
	public void copyFrom(ParameterTree other)
	{
		values.clear();
		values.putAll(other.values);
		lists.clear();
		for (Map.Entry<String, ArrayList<String>> entry : other.lists.entrySet())
			lists.put(entry.getKey(), new ArrayList<String>(entry.getValue()));
		children.keySet().retainAll(other.children.keySet());
		for (Map.Entry<String, ParameterTree> entry : other.children.entrySet())
			ParameterTree_get(entry.getKey()).copyFrom(entry.getValue());
	}

	/** Replaces the content of this tree by the file's; false when it can't be read */
	public boolean read(String path)
	{
		try
		{
			if (path == null || !new File(path).isFile())
				return false;
			Document document = Tools_XML.readDocument(path);
			if (document == null)
				return false;
			values.clear();
			lists.clear();
			children.clear();
			readElement(document.getDocumentElement());
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

	/** Writes the tree to the file; false when it can't be written */
	public boolean save(String path)
	{
		try
		{
			Document document = Tools_XML.createDocument();
			if (document == null)
				return false;
			Element root = document.createElement("tree");
			document.appendChild(root);
			writeElement(document, root);
			return Tools_XML.writeDocumentToFile(document, path);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

	protected void readElement(Element element)
	{
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			if (!(node instanceof Element))
				continue;
			Element child = (Element) node;
			String key = child.getAttribute("key");
			if (child.getTagName().equals("value"))
			{
				values.put(key, child.getAttribute("value"));
			}
			else if (child.getTagName().equals("list"))
			{
				ArrayList<String> list = new ArrayList<String>();
				NodeList items = child.getElementsByTagName("item");
				for (int j = 0; j < items.getLength(); j++)
					list.add(((Element) items.item(j)).getAttribute("value"));
				lists.put(key, list);
			}
			else if (child.getTagName().equals("tree"))
			{
				ParameterTree_get(key).readElement(child);
			}
		}
	}

	protected void writeElement(Document document, Element element)
	{
		for (Map.Entry<String, String> entry : values.entrySet())
		{
			Element child = document.createElement("value");
			child.setAttribute("key", entry.getKey());
			child.setAttribute("value", entry.getValue());
			element.appendChild(child);
		}
		for (Map.Entry<String, ArrayList<String>> entry : lists.entrySet())
		{
			Element child = document.createElement("list");
			child.setAttribute("key", entry.getKey());
			for (String item : entry.getValue())
			{
				Element itemElement = document.createElement("item");
				itemElement.setAttribute("value", item);
				child.appendChild(itemElement);
			}
			element.appendChild(child);
		}
		for (Map.Entry<String, ParameterTree> entry : children.entrySet())
		{
			Element child = document.createElement("tree");
			child.setAttribute("key", entry.getKey());
			entry.getValue().writeElement(document, child);
			element.appendChild(child);
		}
	}
}
