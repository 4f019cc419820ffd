/*
 * Parses an XML stream with a SAX parser and returns the list of string maps that MyHandler
 * collects for the given startKey. Any exception is printed and becomes a null result. The stream
 * is closed in every case, so callers must not read it afterwards.
 */
package com.tortetec.util;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class SaxService {
    	
public static List<HashMap<String, String>> readXML(InputStream xmlStream, String startKey) { 

    	List<HashMap<String, String>> list;
    	
        try {  
            //創建一個解析xml的工厂對象  
            SAXParserFactory spf = SAXParserFactory.newInstance();  
            //解析xml  
            SAXParser parser = spf.newSAXParser();  
            //得到解析后的内容都封装在了MyHandler這個對象中  
            MyHandler myHandler = new MyHandler(startKey);  
            
            //開始解析那个想要解析的文件，找到這個文件，然后进行解析  
            parser.parse(xmlStream, myHandler);  
            
            //返回解析后得到的list  
            list = myHandler.getList();
            return list; 
            
        } catch (Exception e) {  
            e.printStackTrace();
            return null;
        } finally {
            // With a null stream, parse fails and the method returns null; close then throws
            // NullPointerException, which the empty catch swallows.
            try {
                xmlStream.close();
            } catch (Exception e) {
            }
        }
       
    }
}
