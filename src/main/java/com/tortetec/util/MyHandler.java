package com.tortetec.util;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * SAX handler for SaxService: one map per startKey element, holding the text of that element and
 * of each element inside it, keyed by tag name (for 4005, startKey "String" gives {String=...}).
 */
public class MyHandler extends DefaultHandler {

    private final String startKey;
    private final List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    private final StringBuilder text = new StringBuilder();
    private HashMap<String, String> map;

    public MyHandler(String startKey) {
        this.startKey = startKey;
    }

    public List<HashMap<String, String>> getList() {
        return list;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (startKey.equals(XMLGeneralHandler.tag(localName, qName))) {
            map = new HashMap<String, String>();
        }
        // Text is cleared only when an element starts. So an element with children ends holding
        // its last child's text plus whatever follows that child.
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String tag = XMLGeneralHandler.tag(localName, qName);
        // Elements outside a startKey element are ignored. A tag repeated inside one keeps only
        // its last text.
        if (map != null) {
            // Trimmed, so the indentation around a value is dropped.
            map.put(tag, text.toString().trim());
            if (startKey.equals(tag)) {
                // The startKey element's own text is stored in its map under startKey.
                list.add(map);
                map = null;
            }
        }
    }
}
