package com.gartavia.utils;

import android.content.Context;

import org.w3c.dom.NodeList;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class JuHeXmlTools {

    /**
     * The text of element key in the assets file, or "" when the file or the element is missing.
     */
    public static String readXmlMsg(Context context, String fileName, String key) {
        try (InputStream in = context.getAssets().open(fileName)) {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName(key);
            return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
