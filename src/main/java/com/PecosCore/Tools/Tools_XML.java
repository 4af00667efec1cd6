package com.PecosCore.Tools;

import com.PecosCore.Shared.ExceptionMonitor;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Small helpers over the javax.xml DOM: create, read and write documents, find children, read attributes.
 * A failure is reported to the exception monitor and gives null.
 */
public class Tools_XML
{
	public static Document createDocument()
	{
		try
		{
			return builder().newDocument();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	public static Document readDocument(String path)
	{
		try
		{
			return builder().parse(new File(path));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	public static Document readDocumentFromString(String xml)
	{
		try
		{
			return builder().parse(new InputSource(new StringReader(xml)));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/** Writes the document to the file; false when it can't be written */
	public static boolean writeDocumentToFile(Document document, String path)
	{
		try
		{
			transformer().transform(new DOMSource(document), new StreamResult(new File(path)));
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

	public static String writeDocumentToString(Document document)
	{
		try
		{
			StringWriter writer = new StringWriter();
			transformer().transform(new DOMSource(document), new StreamResult(writer));
			return writer.toString();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/** The direct child elements with the tag name; a null name finds none */
	public static ArrayList<Element> getChildListWithTagName(Element parent, String tagName)
	{
		ArrayList<Element> result = new ArrayList<Element>();
		if (parent == null || tagName == null)
			return result;
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof Element && tagName.equals(child.getNodeName()))
				result.add((Element) child);
		}
		return result;
	}

	/** The attribute read as a number; a missing, unnamed or unparsable attribute gives the default */
	public static double getDouble(Element element, String attribute, double def)
	{
		if (element == null || attribute == null || !element.hasAttribute(attribute))
			return def;
		try
		{
			return Double.parseDouble(element.getAttribute(attribute).trim());
		}
		catch (Exception e)
		{
			return def;
		}
	}

	protected static DocumentBuilder builder() throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}

	protected static Transformer transformer() throws Exception
	{
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		return transformer;
	}
}
