/*
 * Parses an ad configuration XML stream into a new ADObject with the DOM parser. domParseXML walks
 * the root element's direct children. It hands admobid to parseAdmobId and adlist to
 * parseAdItemList, which builds each entry through parseAdItem, and it stores adurl text directly.
 * Other tags at that level are ignored.
 */
package com.alleRix.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DomParse {

	/**
	 * Parse and read errors are rethrown as RuntimeException with the cause attached, so a caller
	 * never receives a partly filled ADObject from a malformed stream.
	 */
	public static ADObject domParseXML(Context ctrlPannel, InputStream sourceStream)
	{
		ADObject adObj = new ADObject();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// do not resolve external entities
		dbf.setExpandEntityReferences(false);
		try {
			// Rejecting any DOCTYPE blocks entity declarations outright where the parser supports
			// the feature; otherwise only setExpandEntityReferences(false) applies.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		DocumentBuilder db = null;
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		Document doc = null;
		try {
			doc = db.parse(sourceStream);
		} catch (SAXException e) {
			throw new RuntimeException("Failed to parse ad XML", e);
		} catch (IOException e) {
			throw new RuntimeException("Failed to read ad XML", e);
		}
		Element root = doc.getDocumentElement();
		NodeList nodelist = root.getChildNodes();
		
		int size = nodelist.getLength();
		
		for(int i = 0; i < size; i++){
			Node node = nodelist.item(i);

			String tagName = node.getNodeName();
			// A missing or non-numeric update attribute makes parseInt throw
			// NumberFormatException, which is not caught here and leaves domParseXML.
			if (tagName.equals("admobid") && node.getNodeType() == Node.ELEMENT_NODE)
			{
				adObj.adUpdateType = Integer.parseInt(((Element)node).getAttribute("update"));
				parseAdmobId(((Element)node), adObj);
			}
			
			// adurl is matched in any case and without the element-type check used for the other
			// tags. Its text comes from the first child, so the element must contain text.
			if (tagName.equalsIgnoreCase("adurl")){
				adObj.adUrl = node.getFirstChild().getNodeValue();
			}
			
			if (tagName.equals("adlist") && node.getNodeType() == Node.ELEMENT_NODE){
				adObj.adItemListUpdateType = Integer.parseInt(((Element)node).getAttribute("update"));
				parseAdItemList(((Element)node), adObj);
			}
			
		}
		return adObj;

	}
	
	/**
	 * Appends one AdIdItem per idname child in document order, taking its text as IDName and its
	 * order attribute as an integer; whitespace text nodes have other names and are skipped.
	 */
	private static void parseAdmobId(Element element, ADObject adObj){
		if (adObj != null)
		{
			NodeList nodelist = element.getChildNodes();
			
			int size = nodelist.getLength();
			for(int i =0; i<size; i++){
				Node node = nodelist.item(i);
				if (node.getNodeName().equals("idname"))
				{
					ADObject.AdIdItem adItem = adObj.new AdIdItem();
					adItem.IDName = node.getFirstChild().getNodeValue();
					adItem.order = Integer.parseInt(((Element)node).getAttribute("order"));
					adObj.adIdList.add(adItem);
				}
			}
		}
	}
	
	/**
	 * Adds one AdItem per aditem child in document order; whitespace text between items has a
	 * different node name and is skipped.
	 */
	private static void parseAdItemList(Element element,ADObject adObj){
		if (adObj != null){
			NodeList nodelist = element.getChildNodes();
			
			int size = nodelist.getLength();
			for(int i = 0; i<size; i++){
				Node node = nodelist.item(i);
				if (node.getNodeName().equals("aditem")){
					
					adObj.adItemList.add(parseAdItem(((Element)node), adObj));
				}
			}
		}
	}
	
	/**
	 * Fills one AdItem from its child elements: adtype and spreadtype are parsed as integers, and
	 * spreadlink and adid are kept as text, adid going into ImageID. An absent tag leaves that
	 * field as ADObject sets it. A listed tag with no text has no first child, so the getNodeValue
	 * call on it fails.
	 */
	private static ADObject.AdItem parseAdItem(Element element, ADObject adObj){
		
		ADObject.AdItem aditem = adObj.new AdItem();
		
		NodeList nodelist = element.getChildNodes();
		
		int size = nodelist.getLength();
		for (int i=0;i<size;i++){
			Node node = nodelist.item(i);
			
			String tagName = node.getNodeName();
			if (tagName.equals("adtype")){
				aditem.type = Integer.parseInt(node.getFirstChild().getNodeValue());
			}else if (tagName.equals("spreadtype")){
				aditem.spreadType = Integer.parseInt(node.getFirstChild().getNodeValue());
			}else if (tagName.equals("spreadlink")){
				aditem.spreadLink = node.getFirstChild().getNodeValue();
			}else if (tagName.equals("adid")){
				aditem.ImageID = node.getFirstChild().getNodeValue();
			}
		}
		
		return aditem;
		
	}
}
