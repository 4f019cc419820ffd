/*
 * Turns a SAX parse of the camera's file list into FileItem objects. startElement opens a fresh
 * item at each File element and empties the shared text buffer, and characters appends into that
 * buffer. endElement copies the buffered text into the field named by the closing tag, and moves
 * the item into the list when its File element closes. Elements met while no item is open are
 * ignored.
 */
package com.tortetec.util;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * SAX handler for the camera's file list (3015): one FileItem per File element, its fields from
 * the NAME, FPATH, SIZE, TIMECODE, TIME and ATTR elements inside it.
 */
public class XMLGeneralHandler extends DefaultHandler {

    private final ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
    private final StringBuilder text = new StringBuilder();
    private FileItem fileItem;

    public static InputStream getXML(String url) {
        return HttpUtilXml.getXML(url);
    }

    public ArrayList<FileItem> getFileItems() {
        return fileItems;
    }

    /** The element's name, whether or not the parser is namespace-aware. */
    static String tag(String localName, String qName) {
        return localName == null || localName.isEmpty() ? qName : localName;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("File".equals(tag(localName, qName))) {
            fileItem = new FileItem();
        }
        // Emptied at every start tag, so the value read at a closing tag is only the text since
        // the last start tag, and a field element gets just its own text.
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String tag = tag(localName, qName);
        // Null before the first File and after each one closes, so wrapper elements and stray
        // fields outside a File set nothing.
        if (fileItem == null) {
            return;
        }
        String value = text.toString();
        switch (tag) {
            case "NAME": fileItem.setNAME(value); break;
            case "FPATH": fileItem.setFPATH(value); break;
            case "SIZE": fileItem.setSIZE(value); break;
            case "TIMECODE": fileItem.setTIMECODE(value); break;
            case "TIME": fileItem.setTIME(value); break;
            case "ATTR": fileItem.setATTR(value); break;
            case "File":
                fileItems.add(fileItem);
                fileItem = null;
                break;
        }
    }
}
