/*
 * Fetches the camera's list of video formats with command 3030 over HTTP and turns the XML into
 * VideoInfoBean objects. getInstance returns one shared parser, and parse gives each call its own
 * SAX handler. The handler collects element text into a buffer. It starts a bean at each Item
 * start tag, copies Name, Index, Size, FrameRate and Type text into it, and appends it to the list
 * when the Item closes.
 */
package com.tortetec;

import com.tortetec.Bean.VideoInfoBean;
import com.tortetec.util.HttpUtilXml;
import com.tortetec.util.Util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParseXMLSAX {

    private static ParseXMLSAX parseXMLSAX;

    /**
     * Created on the first call and reused after that; the instance keeps no parse state between
     * calls.
     */
    public static ParseXMLSAX getInstance() {
        if (parseXMLSAX == null) {
            parseXMLSAX = new ParseXMLSAX();
        }
        return parseXMLSAX;
    }

    /**
     * Blocking HTTP fetch of command 3030 from the camera (Util.getDeciceIP()). Run it off the main
     * thread. It throws on network or parse failure.
     */
    public List<VideoInfoBean> parse() throws Exception {
        InputStream xml = HttpUtilXml.getXML("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3030");
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true); // the handler matches on localName, which needs it off Android
        // Do not resolve external entities from the device response
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        SAXParser saxParser = factory.newSAXParser();
        // A fresh handler per call keeps one response's beans from mixing with another's.
        SaxXmlHandler saxXmlHandler = new SaxXmlHandler();
        saxParser.parse(xml, saxXmlHandler);
        // The list is created in startDocument, so a response with no Item elements yields an
        // empty list, not null.
        return saxXmlHandler.getVideoInfoBeans();

    }

    private class SaxXmlHandler extends DefaultHandler {

        /**
         * VideoInfoBeans is the result list, VideoInfoBean the item being filled, and builder the
         * text of the element being read.
         */
        private List<VideoInfoBean> VideoInfoBeans;
        private VideoInfoBean VideoInfoBean;
        private StringBuilder builder;

        public List<VideoInfoBean> getVideoInfoBeans() {
            return VideoInfoBeans;
        }

        @Override
        public void startDocument() throws SAXException {
            super.startDocument();
            VideoInfoBeans = new ArrayList<VideoInfoBean>();
            builder = new StringBuilder();
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            // Matching is on localName, which parse() makes the parser report.
            if (localName.equals("Item")) {
                VideoInfoBean = new VideoInfoBean();
            }
            // Clearing at every start tag means that when a field element closes, builder holds
            // only that element's text. Any parent text before a child tag is dropped.
            builder.setLength(0);
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
            // Text for one element can come in several chunks, so each chunk is appended rather
            // than assigned.
            builder.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);
            // Text is stored exactly as read, without trimming. Each field element writes into the
            // bean from the most recent Item start.
            if (localName.equals("Name")) {
                VideoInfoBean.setName(builder.toString());
            } else if (localName.equals("Index")) {
                VideoInfoBean.setIndex(builder.toString());
            } else if (localName.equals("Size")) {
                VideoInfoBean.setSize(builder.toString());
            } else if (localName.equals("FrameRate")) {
                VideoInfoBean.setFrameRate(builder.toString());
            } else if (localName.equals("Type")) {
                VideoInfoBean.setType(builder.toString());
            } else if (localName.equals("Item")) {
                // For example, <Item><Name>A</Name><Size>B</Size></Item> adds one bean with Name
                // "A" and Size "B"; its other fields are left as the bean's defaults.
                VideoInfoBeans.add(VideoInfoBean);
            }
        }
    }
}
