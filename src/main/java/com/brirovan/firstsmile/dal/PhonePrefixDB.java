/*
 * Loads a bundled XML resource into a static JSONArray of objects with "title" and "prefix"
 * strings. initDemo_FromXML opens the raw resource, parses it into a DOM Document and hands it to
 * ReadXML, which walks every "menu" element and builds one JSON object per "item" inside it. The
 * finished array is published through the static phone_prefix field, which callers read directly.
 */
package com.brirovan.firstsmile.dal;

import android.content.Context;
import android.util.Log;

import com.brirovan.firstsmile.R;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PhonePrefixDB {
    /**
     * Null until a parse completes; entries keep document order across all menus.
     */
    public static JSONArray phone_prefix;

    /**
     * Parser, resource and parse errors are printed and swallowed, so a caller can only detect
     * failure by finding phone_prefix unchanged.
     */
    public static void initDemo_FromXML(Context c) {
        InputStream in = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            in = c.getResources().openRawResource(R.raw.phoneprefix);
            InputSource is = new InputSource(in);
            Document doc = builder.parse(is);
            ReadXML(doc);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static void ReadXML(Document doc) {
        try {
            // Merging adjacent text nodes here lets item(0) below return each title's or prefix's
            // whole text.
            doc.getDocumentElement().normalize();
            NodeList nlist = doc.getElementsByTagName("menu");
            JSONArray a = new JSONArray();
            JSONObject json_data = new JSONObject();
            for (int i = 0; i < nlist.getLength(); i++) {
                Node nNode = nlist.item(i);
                Element fstElmnt = (Element) nNode;
                NodeList usrIDList = fstElmnt.getElementsByTagName("item");
                // Titles and prefixes are matched by position among all descendants of the menu,
                // not by nesting under the item: a menu with two items yields title 0 with prefix
                // 0, then title 1 with prefix 1.
                for (int x = 0; x < usrIDList.getLength(); x++) {
                    JSONObject jsonItem = new JSONObject();
                    Node nNode2 = nlist.item(i);
                    Element md2 = (Element) nNode2;
                    // An element with no text child, or fewer titles than items, makes this throw;
                    // the catch then skips the assignment below.
                    jsonItem.put("title", md2.getElementsByTagName("title").item(x).getChildNodes().item(0).getNodeValue());
                    jsonItem.put("prefix", md2.getElementsByTagName("prefix").item(x).getChildNodes().item(0).getNodeValue());
                    a.put(jsonItem);
                }

            }
            // Set only after every menu is read, so a partial array is never published.
            phone_prefix = a;
            Log.d("test", "Prefix:init");

        } catch (Exception e) {
            Log.d("test", "Prefix:" + e.toString());
        }
    }
}
