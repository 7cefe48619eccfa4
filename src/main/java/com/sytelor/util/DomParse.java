/*
 * Parses an XML stream into an ADObject. Among the root's direct children it reads the admobid
 * element into an ad id list, the adurl text into adUrl, and the adlist element into ad items,
 * each through a helper that fills the same ADObject. External entity resolution is turned off
 * where the parser supports it. When parsing fails, the exception is printed and an empty ADObject
 * is returned instead of null.
 */
package com.sytelor.util;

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

    public static ADObject domParseXML(Context context, InputStream sourceStream)
    {
        ADObject adObj = new ADObject();
        //取得DocumentBuilderFactory实例
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        //禁止解析外部实体，解析器不支持时继续使用默认设置
        try
        {
            // If either feature is unsupported, the exception is printed and parsing goes on with
            // the default settings.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        //从factory获取DocumentBuilder实例
        DocumentBuilder db = null;
        try
        {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        //获取document文档
        Document doc = null;
        try {
            doc = db.parse(sourceStream);
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A stream that fails to parse yields the ADObject with none of its fields filled.
        if (doc == null) {
            return adObj;
        }
        //找到根
        Element root = doc.getDocumentElement();
        //获取根下所有子节点
        NodeList nodelist = root.getChildNodes();
        // getChildNodes includes whitespace text nodes, named "#text", which match none of the tag
        // checks below.
        int size=nodelist.getLength();
        for(int i=0;i<size;i++){
            Node child=nodelist.item(i);
            String tagName=child.getNodeName();
            // The update attribute must be an integer. getAttribute returns an empty string when
            // the attribute is absent, and parseInt then throws NumberFormatException.
            if(tagName.equals("admobid")&&child.getNodeType()==child.ELEMENT_NODE){
                String update=((Element) child).getAttribute("update");
                adObj.adUpdateType=Integer.parseInt(update);
                parseAdmobId((Element) child, adObj);
            } if(tagName.equalsIgnoreCase("adurl")){
                adObj.adUrl=child.getFirstChild().getNodeValue();
            } if(tagName.equals("adlist")&&child.getNodeType()==child.ELEMENT_NODE){
                String update=((Element) child).getAttribute("update");
                adObj.adItemListUpdateType=Integer.parseInt(update);
                parseAdItemList((Element) child, adObj);
            }
        }

        return adObj;
    }

    private static void parseAdmobId(Element element,ADObject adObj){
        // Items are appended to adObj's list in document order, and each repeated idname element
        // adds its own entry.
        if(adObj==null) return;
        NodeList nodelist=element.getChildNodes();
        int size=nodelist.getLength();
        for(int i=0;i<size;i++){
            Node child=nodelist.item(i);
            if(child.getNodeName().equals("idname")){
                ADObject.AdIdItem item = adObj.new AdIdItem();
                // The id name is the element's first child text and order is its integer
                // attribute, so <idname order="2">abc</idname> gives IDName "abc" with order 2.
                item.IDName=child.getFirstChild().getNodeValue();
                String order=((Element) child).getAttribute("order");
                item.order=Integer.parseInt(order);

                adObj.adIdList.add(item);
            }
        }
    }

    private static void parseAdItemList(Element element,ADObject adObj){
        if(adObj==null) return;
        NodeList nodelist=element.getChildNodes();
        int size=nodelist.getLength();
        for(int i=0;i<size;i++){
            Node child=nodelist.item(i);
            if(child.getNodeName().equals("aditem")){
                // Each aditem child becomes one AdItem appended in document order; other children
                // are skipped.
                adObj.adItemList.add(parseAdItem((Element) child, adObj));
            }
        }
    }

    private static ADObject.AdItem parseAdItem(Element element,ADObject adObj){
        // An inner-class instance bound to adObj. Unknown tags are ignored, and a repeated tag
        // overwrites the earlier value, so the last one read wins.
        ADObject.AdItem item = adObj.new AdItem();
        NodeList nodelist=element.getChildNodes();
        int size=nodelist.getLength();
        for(int i=0;i<size;i++){
            Node child=nodelist.item(i);
            String tagName=child.getNodeName();
            if(tagName.equals("adtype")){
                // The numeric tags must hold plain integer text, or parseInt throws.
                item.type=Integer.parseInt(child.getFirstChild().getNodeValue());
            } else if(tagName.equals("spreadtype")){
                item.spreadType=Integer.parseInt(child.getFirstChild().getNodeValue());
            } else if(tagName.equals("spreadlink")){
                item.spreadLink=child.getFirstChild().getNodeValue();
            } else if(tagName.equals("adid")){
                item.ImageID=child.getFirstChild().getNodeValue();
            }
        }
        return item;
    }

}
