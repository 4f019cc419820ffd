/*
 * Sends numbered commands to a device as HTTP GET requests to the address from Util.getDeciceIP,
 * parses the device's XML replies, and listens for pushed notifications on a TCP socket to port
 * 3333. Most command wrappers follow the same path: they build a "/?custom=1&cmd=N" URL, run it
 * through excute, pass the text to parse, and return the shared success string or a field of the
 * reply only when Status is "0". They return null on failure. Many setters place their request
 * between cmd 2015 calls with par=0 and par=1. Static state is shared by every caller: the timeout
 * used by excute, the Handler that receives timeout codes and notifications, the notification
 * socket with its listen flag, and the heartbeat callback.
 */
package com.tortetec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tortetec.util.FileItem;
import com.tortetec.util.ParseResult;
import com.tortetec.util.SocketHBModel;
import com.tortetec.util.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 此类用户与设备间命令的传送和解析.
 */
public class WifiCommand {

	/**
	 * Connection owned by the notification thread and also written by sendSockectHB from other
	 * threads; it stays null until initNotifySocket connects.
	 */
	private static Socket socket;
	/**
	 * Read by the listener thread and cleared from other threads; volatile so that a clear from
	 * closeNotifySocket is seen by the running loop.
	 */
	private static volatile boolean isListen = false;
	/**
	 * When true, parse logs each field it extracts.
	 */
	private static boolean DEBUG = false;

	/**
	 * Sets the read timeout in milliseconds used by excute; the connect timeout there is half of
	 * it, so 30000 gives 15000. Each excute call reads the value when it builds its client.
	 */
	public static void setWificmdTimeout(int timeout)
	{
		wificmd_timeout = timeout;
	}

	/**
	 * Posts the whole file at filePath as application/octet-stream over HTTP/1.1 and logs the
	 * reply body. Returns true once the request completes, whatever status code the server
	 * answered. Returns false if any exception is thrown, such as an unreadable file or an
	 * unreachable url.
	 */
	public static boolean uploadFW(String filePath, String url){
		File file = new File(filePath);
		try {
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new FileEntity(file, "application/octet-stream"));
			HttpResponse httpResp = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResp.getEntity();
			if (httpEntity != null) {
				Log.e("HttpPost", EntityUtils.toString(httpEntity, "UTF-8"));
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Runs one GET and returns the body decoded as UTF-8. It returns null when there is no entity
	 * or when one of the caught exceptions occurs. Each call builds a fresh client with connect
	 * timeout wificmd_timeout/2 and read timeout wificmd_timeout, both in ms. Almost every wrapper
	 * below goes through here, so a null from this method becomes null from the wrapper.
	 */
	protected static String excute(String urlstr){
		try {
			BasicHttpParams basicHttpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(basicHttpParams, wificmd_timeout/2);
			HttpConnectionParams.setSoTimeout(basicHttpParams, wificmd_timeout);
			// Each call builds its own client, so there is no pooled connection whose staleness
			// would need checking.
			HttpConnectionParams.setStaleCheckingEnabled(basicHttpParams, false);

			HttpGet httpGet = new HttpGet(urlstr); 
			DefaultHttpClient httpClient = new DefaultHttpClient(basicHttpParams);
			HttpResponse httpResp = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResp.getEntity();
			if (httpEntity != null) {				
				return EntityUtils.toString(httpEntity, "UTF-8");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch(SocketTimeoutException e){
			if (eventHandler != null) {
				Message msg = eventHandler.obtainMessage(1, Integer.valueOf(-1001));
				eventHandler.sendMessage(msg);
				Log.e("SocketTimeout","cmd:"+urlstr+",setSoTimeout:"+wificmd_timeout);
			}
			e.printStackTrace();
		} catch(ConnectTimeoutException e){
			if (eventHandler != null) {
				Message msg = eventHandler.obtainMessage(1, Integer.valueOf(-1002));
				eventHandler.sendMessage(msg);
				Log.e("ConnectTimeoutException","cmd:"+urlstr+",setConnectionTime:"+wificmd_timeout/2);
			}
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same GET as excute, but with fixed 5000 ms connect and read timeouts that do not depend on
	 * wificmd_timeout. It never notifies the listener, and every exception yields null. heartbeat
	 * uses it.
	 */
	public static String excute_heartbeat(String urlstr){
		HttpGet httpGet;
		try {
			httpGet = new HttpGet(urlstr);
			BasicHttpParams basicHttpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(basicHttpParams, 5000);
			HttpConnectionParams.setSoTimeout(basicHttpParams, 5000);
			DefaultHttpClient httpClient =  new DefaultHttpClient(basicHttpParams);
			HttpResponse httpResp = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResp.getEntity();
			if (httpEntity != null) {
				return EntityUtils.toString(httpEntity, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends cmd 2018 with default client settings, without the wificmd_timeout limits, and hands
	 * back the raw response stream rather than text. The caller must read and close that stream.
	 * Returns null on any exception or when there is no entity.
	 */
	protected static InputStream takePicOnrecord(){
		try {
			HttpGet httpGet = new HttpGet("http://"+Util.getDeciceIP()+"/?custom=1&cmd=2018"); 
			DefaultHttpClient httpClient =  new DefaultHttpClient();
			HttpResponse httpResp = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResp.getEntity();
			if (httpEntity != null) {
				return httpEntity.getContent();
			}
		} catch (Exception e) {		
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Receives excute's timeout codes and the notifications read by initNotifySocket; while it is
	 * null those events are dropped.
	 */
	private static Handler eventHandler;

	/**
	 * Returned by wrappers when the device reports Status "0"; callers compare against this value.
	 */
	private static String success = "success";

	/**
	 * Collects Type "4" entries from each LIST element that holds more than one Item, mapping
	 * Index text to Name text. The i-th Type, Index and Name tags are matched by position, so each
	 * Item must carry all three. TreeMap orders the keys as strings, so "10" sorts before "2".
	 * Returns null if the XML cannot be parsed.
	 */
	private static TreeMap parse_movie_size(String xmlstr) {		
		TreeMap<String, String> szmap = new TreeMap<String, String>();
		try {
			DocumentBuilder builder;
			builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			StringReader sr = new StringReader(xmlstr);
			InputSource is = new InputSource(sr);
			Document document;

			document = builder.parse(is);
			NodeList listList = document.getElementsByTagName("LIST");
			int listListCount = listList.getLength();
			if (listListCount > 0) {
				for(int j = 0; j < listList.getLength(); j++) {
					Node nd = listList.item(j);
					if (nd.getNodeType() == Node.ELEMENT_NODE) {
						Element list = (Element) nd;
						NodeList nl=list.getElementsByTagName("Item");
						// A LIST with a single Item adds nothing to the map.
						if (nl.getLength() > 1) {
							for (int i = 0; i < nl.getLength(); i++) {
								String type = list.getElementsByTagName("Type").item(i).getTextContent();
								if (type.equals("4")) {
									szmap.put(list.getElementsByTagName("Index").item(i).getTextContent(), 
											list.getElementsByTagName("Name").item(i).getTextContent());
								}
							}	
						}
					}
				}
			}
			return szmap;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads NAME, FPATH and FREEPICNUM from the first Function element, which the reply is
	 * expected to contain. If that element has no NAME, the map comes back empty, and capture
	 * treats that as a failure. Returns null when parsing fails.
	 */
	private static Map parse_capture(String xmlstr) {

		Map map = new HashMap();

		DocumentBuilder builder;
		try {
			builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

			StringReader sr = new StringReader(xmlstr);
			InputSource is = new InputSource(sr);
			Document doc = builder.parse(is);
			Element root = (Element) doc.getElementsByTagName("Function").item(0);
			NodeList nl=root.getElementsByTagName("NAME");
			if (nl.getLength() > 0){
				String NAME = root.getElementsByTagName("NAME").item(0).getTextContent();
				String FPATH = root.getElementsByTagName("FPATH").item(0).getTextContent();
				String FREEPICNUM = root.getElementsByTagName("FREEPICNUM").item(0).getTextContent();
				map.put("NAME",NAME);
				map.put("FPATH",FPATH);
				map.put("FREEPICNUM",FREEPICNUM);
			}
			return map;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Fills the map from the first LIST element, and only when that LIST holds a
	 * MovieLiveViewLink. The two flags come from get_liveView_FMT's text search. Traced: with both
	 * flags true the map gets both links; with isVideo true and isImage false it gets the movie
	 * link plus PhotoLiveViewLink set to "no link". Returns null when parsing fails.
	 */
	private static Map parse_getLiveViewFMT(String xmlstr,boolean isVideo,boolean isImage)
	{
		Map map = new HashMap();

		DocumentBuilder builder;
		try {
			builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

			StringReader sr = new StringReader(xmlstr);
			InputSource is = new InputSource(sr);
			Document doc = builder.parse(is);
			Element listEle = (Element) doc.getElementsByTagName("LIST").item(0);
			NodeList nl= listEle.getElementsByTagName("MovieLiveViewLink");
			if (nl.getLength() > 0){
				if(isVideo){
					String link_m = listEle.getElementsByTagName("MovieLiveViewLink").item(0).getTextContent();
					map.put("MovieLiveViewLink",link_m);
				}

				if(isImage){
					String link_p = listEle.getElementsByTagName("PhotoLiveViewLink").item(0).getTextContent();
					map.put("PhotoLiveViewLink",link_p);
					return map;
				}
				if(isVideo == false ){
					map.put("MovieLiveViewLink","no link");
					return map;
				}
				if(isImage == false ){
					map.put("PhotoLiveViewLink","no link");
					return map;
				}

			}	
			return map;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Parses a file-list reply with a pull parser instead of DOM. It returns null only for null
	 * input. When the XML is malformed, the error is printed and the method still returns a
	 * ParseResult, but its file list was never set.
	 */
	public static ParseResult parse_filelist(String str) {
		ParseResult parseResult = new ParseResult();

		if (str == null)
			return null;

		ByteArrayInputStream ins = null;
		try {
			ins = new ByteArrayInputStream(str.getBytes("UTF-8")); //输入解析流
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			// A null encoding lets the parser detect the encoding itself; the bytes were produced
			// as UTF-8 above.
			parser.setInput(ins, null);
			ArrayList<FileItem> fileItemList = parseXML(parser);
			parseResult.setFileItemList(fileItemList);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return parseResult;
	}

	/**
	 * Walks pull events to build FileItems. A File start tag opens a new item, and NAME, FPATH,
	 * SIZE, TIMECODE, TIME and ATTR tags fill its fields while that item is open. A File end tag
	 * appends the item to the list. Tags seen before the first File are ignored. The list is
	 * created on START_DOCUMENT, so the parser must not have moved past that event before this
	 * call.
	 */
	@SuppressWarnings("null")
	private static ArrayList<FileItem> parseXML(XmlPullParser parser) throws XmlPullParserException, IOException
	{ 
		ArrayList<FileItem> refFileList = null;
		FileItem aRefFileItem = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String nodeName;
			switch(eventType)
			{
			case XmlPullParser.START_DOCUMENT:
				refFileList = new ArrayList();
				break;
			case XmlPullParser.START_TAG:
				nodeName = parser.getName();
				if(nodeName.equals("File"))
				{
					aRefFileItem = new FileItem();
				} else{
					if(aRefFileItem !=null){
						if (nodeName.equals("NAME")) {
							// nextText leaves the parser on the field's end tag, and the
							// parser.next() at the bottom then steps past it, so the END_TAG case
							// never handles these field tags.
							aRefFileItem.NAME = parser.nextText();
						}else if(nodeName.equals("FPATH")){
							aRefFileItem.FPATH = parser.nextText();
						}else if(nodeName.equals("SIZE")){
							aRefFileItem.SIZE = parser.nextText();
						}else if(nodeName.equals("TIMECODE")){
							aRefFileItem.TIMECODE = parser.nextText();
						}else if(nodeName.equals("TIME")){
							aRefFileItem.TIME = parser.nextText();
						}else if(nodeName.equals("ATTR")){
							aRefFileItem.ATTR= parser.nextText();
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				nodeName = parser.getName();
				// The end tag is matched ignoring case, while the start tag above must match
				// exactly.
				if(nodeName.equalsIgnoreCase("File") && aRefFileItem != null) 
				{
					refFileList.add(aRefFileItem);
				}
				break;
			}
			eventType = parser.next();
		}
		return refFileList;
	}

	/**
	 * Parses a command reply with DOM. If the document has any LIST element, each LIST can supply
	 * the Name/Index lists, the ALLFile file list, SSID and PASSPHRASE, and Function elements are
	 * ignored. Otherwise each Function supplies either a Cmd-to-Status map, when it holds more
	 * than one Cmd, or single Cmd, Status, Value and String fields. Returns null for null input or
	 * any parse exception, which is why callers check for null.
	 */
	public static ParseResult parse(String xmlstr) {
		ParseResult parseResult = new ParseResult();

		if (xmlstr == null)
			return null;
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

			StringReader sr = new StringReader(xmlstr);
			InputSource is = new InputSource(sr);
			Document document;
			document = builder.parse(is);
			NodeList functionList = document.getElementsByTagName("Function");

			NodeList listList = document.getElementsByTagName("LIST");

			int listListCount = listList.getLength();
			if (listListCount > 0) {
				for(int j = 0; j < listList.getLength(); j++) {
					Node nl = listList.item(j);
					if (nl.getNodeType() == Node.ELEMENT_NODE) {
						Element listEle = (Element) nl;
						// Names and Indexes are paired by position, so every Name needs a matching
						// Index tag.
						NodeList recList = listEle.getElementsByTagName("Name");
						if (recList.getLength() > 0) {
							ArrayList<String> Info = new ArrayList<String>();
							ArrayList<String> Index = new ArrayList<String>();
							for (int i = 0; i < recList.getLength(); i++) {
								Info.add(listEle.getElementsByTagName("Name").item(i).getTextContent());
								Index.add(""+listEle.getElementsByTagName("Index").item(i).getTextContent());
							}
							parseResult.setRecIndexList(Index);
							parseResult.setRecInfoList(Info);
						}

						// Any ALLFile tag turns on file parsing. The files are counted by NAME
						// tags, and the i-th FPATH, SIZE, TIMECODE, TIME and ATTR are taken to
						// belong to the i-th NAME.
						NodeList fileList=listEle.getElementsByTagName("ALLFile");
						if (fileList.getLength() > 0) {
							ArrayList<FileItem> refFileList = new ArrayList();
							NodeList nd = listEle.getElementsByTagName("NAME");
							for (int i = 0; i < nd.getLength(); i++) {
								FileItem aRefFileItem = new FileItem(
										listEle.getElementsByTagName("NAME").item(i).getTextContent(),
										listEle.getElementsByTagName("FPATH").item(i).getTextContent(),
										listEle.getElementsByTagName("SIZE").item(i).getTextContent(),
										listEle.getElementsByTagName("TIMECODE").item(i).getTextContent(),
										listEle.getElementsByTagName("TIME").item(i).getTextContent(),
										listEle.getElementsByTagName("ATTR").item(i).getTextContent());
								refFileList.add(aRefFileItem);
							}
							parseResult.setFileItemList(refFileList);
						}

						// SSID and PASSPHRASE come from the first matching tag in the LIST;
						// get_ssid_passphrase reads them from here.
						if (listEle.getElementsByTagName("SSID").item(0) != null) {
							if (DEBUG) Log.e("SSID", listEle.getElementsByTagName("SSID").item(0).getTextContent());
							parseResult.setSSID(listEle.getElementsByTagName("SSID").item(0).getTextContent());
						}
						if (listEle.getElementsByTagName("PASSPHRASE").item(0) != null) {
							if (DEBUG) Log.e("PASSPHRASE",listEle.getElementsByTagName("PASSPHRASE").item(0).getTextContent());
							parseResult.setPASSPHRASE(listEle.getElementsByTagName("PASSPHRASE").item(0).getTextContent());
						}
					}	
				}
			}else 	{ //listList.getLength() == 0
				for(int i = 0; i < functionList.getLength(); i++) {
					Node nl = functionList.item(i);
					if (nl.getNodeType() == Node.ELEMENT_NODE) {
						Element root = (Element) nl;
						NodeList cmdList = root.getElementsByTagName("Cmd");
						if (DEBUG) Log.e("cmdList length",""+cmdList.getLength());

						// Example: a Function with Cmd tags 1 and 2 and Status tags 0 and 1 gives
						// the map {1=0, 2=1}. query_cur_status returns this map.
						if (cmdList.getLength()>1){
							Map statusMap = new HashMap();
							statusMap.clear();
							for (int k=0;k<cmdList.getLength();k++){
								String key = root.getElementsByTagName("Cmd").item(k).getTextContent();
								String value = root.getElementsByTagName("Status").item(k).getTextContent();
								statusMap.put(key, value);
							}
							parseResult.setDeviceStatusMap(statusMap);
						} else {
							if(root.getElementsByTagName("Cmd").item(0) != null){
								if (DEBUG) Log.e("Cmd",root.getElementsByTagName("Cmd").item(0).getTextContent());
								parseResult.setCmd(root.getElementsByTagName("Cmd").item(0).getTextContent());
							}
							if (root.getElementsByTagName("Status").item(0) != null) {
								if (DEBUG) Log.e("Status",root.getElementsByTagName("Status").item(0).getTextContent());
								parseResult.setStatus(root.getElementsByTagName("Status").item(0).getTextContent());
							}
							if (root.getElementsByTagName("Value").item(0) != null) {
								if (DEBUG) Log.e("Value",root.getElementsByTagName("Value").item(0).getTextContent());
								parseResult.setValue(root.getElementsByTagName("Value").item(0).getTextContent());
							}
							if (root.getElementsByTagName("String").item(0) != null) {
								if (DEBUG) Log.e("String",root.getElementsByTagName("String").item(0).getTextContent());
								parseResult.setString(root.getElementsByTagName("String").item(0).getTextContent());
							}						
						}
					}
				}
			}
			return parseResult;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();	
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reduced form of parse that ignores LIST and reads only the first Cmd, Status, Value and
	 * String of each Function. When there are several Function elements, a field found in a later
	 * one is set again from that one.
	 */
	protected static ParseResult parse2(String str) {
		ParseResult parseResult = new ParseResult();
		if (str == null)
			return null;

		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

			StringReader sr = new StringReader(str);
			InputSource is = new InputSource(sr);
			Document document = builder.parse(is);
			NodeList functionList = document.getElementsByTagName("Function");
			for(int i = 0; i < functionList.getLength(); i++) {
				Node nl = functionList.item(i);
				//Function节点存在
				if (nl.getNodeType() == Node.ELEMENT_NODE) {
					Element root = (Element) nl;
					NodeList cmdList=root.getElementsByTagName("Cmd");

					if (root.getElementsByTagName("Cmd").item(0) != null) {
						parseResult.setCmd(root.getElementsByTagName("Cmd").item(0).getTextContent());
					}
					if (root.getElementsByTagName("Status").item(0) != null) {
						parseResult.setStatus(root.getElementsByTagName("Status").item(0).getTextContent());
					}
					if (root.getElementsByTagName("Value").item(0) != null) {
						parseResult.setValue(root.getElementsByTagName("Value").item(0).getTextContent());
					}
					if (root.getElementsByTagName("String").item(0) != null) {
						parseResult.setString(root.getElementsByTagName("String").item(0).getTextContent());
					}
				}
			}
			return parseResult;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();	
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Joins the first Par1 and Par2 of each Function as Par1&Par2, so Par1 "3" and Par2 "7" give
	 * "3&7". With two Function elements the pairs are concatenated with no separator, for example
	 * "3&74&8". Returns null for null input or a parse failure.
	 */
	protected static String parse_autotest(String str) {
		if (str == null)
			return null;

		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

			StringReader sr = new StringReader(str);
			InputSource is = new InputSource(sr);
			Document document = builder.parse(is);
			NodeList functionList = document.getElementsByTagName("Function");
			String value = "";
			for(int i = 0; i < functionList.getLength(); i++) {
				Node nl = functionList.item(i);
				//Function节点存在
				if (nl.getNodeType() == Node.ELEMENT_NODE) {
					Element root = (Element) nl;
					NodeList cmdList=root.getElementsByTagName("Cmd");
					Node item = root.getElementsByTagName("Cmd").item(0);
					if (root.getElementsByTagName("Par1").item(0) != null) {
						value += root.getElementsByTagName("Par1").item(0).getTextContent();
					}
					if (root.getElementsByTagName("Par2").item(0) != null) {
						value += "&"+root.getElementsByTagName("Par2").item(0).getTextContent();
					}
				}
			}
			return value;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();	
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Starts one background thread that connects to port 3333 on the device and forwards pushed
	 * notifications to eventHandler. It runs until closeNotifySocket clears isListen or an
	 * exception occurs. Calls made while isListen is already true do nothing. A failed connect
	 * posts a string message, resets isListen and ends the thread, so a later call can try again.
	 */
	public static void initNotifySocket(){
		if (!isListen) {
			isListen = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					int len;
					// Each read takes at most 1024 bytes; pending carries an incomplete
					// notification over to the next read.
					byte[] buf = new byte[1024];
					String pending = "";
					
					try {
						socket = new Socket(""+Util.getDeciceIP(),3333);
					} catch (IOException e) {
						if (eventHandler != null) {
							Message msg = eventHandler.obtainMessage(1, "qwer HB init fail");
							eventHandler.sendMessage(msg);
						}
						e.printStackTrace();
						isListen = false;
						return;
					}
					try {
						// If this fails, isListen is cleared, so the loop below is skipped and the
						// socket is closed right away.
						socket.setSendBufferSize(20);
					} catch (SocketException e) {
						e.printStackTrace();
						isListen = false;
					}
					
					InputStream is = null;

					while(isListen){
						try { 
							is = socket.getInputStream();
							// Polls available() every 10 ms instead of blocking in read, so a
							// cleared isListen is noticed on the next pass.
							Thread.sleep(10);//long time than 5ms.	  
							int available = is.available(); 
							if (available>0){
								len = is.read(buf);	  
								// The new bytes are decoded with the platform default charset and
								// appended to any text held back from earlier reads.
								String str = pending + new String(buf, 0, len);
								pending = "";
								if (eventHandler != null) {
									// Messages containing the exact word AutoTest are reduced by
									// parse_autotest to a Par1&Par2 string and posted. Every other
									// message goes through parse, and its Status is posted.
									if(Util.isContainExactWord(str,"AutoTest")){							
										String value = parse_autotest(str);
										Message msg = eventHandler.obtainMessage(1, value);
										eventHandler.sendMessage(msg);
									} else {
										ParseResult result = parse(str);
										if(result!=null && result.getStatus()!=null){
											Message msg = eventHandler.obtainMessage(1, result.getStatus());
											eventHandler.sendMessage(msg);
											// Status "9" also sets the shared
											// NVTKitModel.isRecAble flag to true, and status "10"
											// sets it to false.
											if("9".equals(result.getStatus())){
												NVTKitModel.isRecAble = true;
											}else if("10".equals(result.getStatus())){
												NVTKitModel.isRecAble = false;
											}
										} else if (!str.contains("</Function>")) {
											pending = str; // a notification split across reads: wait for its rest
										}
									}
								}
							}
						} catch (Exception e) {
							// Any exception, including a read error on the socket, ends the loop.
							e.printStackTrace();
							isListen = false;
						}
					}

					// Shuts down both directions before closing the streams and the socket; errors
					// here are only printed.
					try {
						socket.shutdownInput();
						socket.shutdownOutput();
						is = socket.getInputStream();	
						OutputStream os = socket.getOutputStream();
						is.close();
						os.close();
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
						isListen = false;
					}	
					Log.e("NotifySocket"," NotifySocket closed: "+socket.isClosed());
					// Cleared on every exit path, so initNotifySocket can start a new listener
					// afterwards.
					isListen = false;
				}
			}).start();
		}

	}

	/**
	 * Told through onHBReturn when writing a heartbeat to the notification socket fails; set by
	 * setHBCallback, and it must be non-null when such a write fails.
	 */
	private static SocketHBModel mSocketHBModel;

	/**
	 * Writes a fixed text heartbeat on the notification socket. initNotifySocket must have
	 * connected first, because socket is only assigned there. An IOException on the write is
	 * reported through mSocketHBModel.onHBReturn.
	 */
	public static void sendSockectHB(){
		try {
			OutputStream os = socket.getOutputStream();
			os.write("send SockectHB".getBytes());
			os.flush();
		} catch (IOException e) {
			mSocketHBModel.onHBReturn();
			e.printStackTrace();
		}
	}

	/**
	 * Only clears the flag; the listener thread sees it on its next 10 ms poll and closes the
	 * socket itself.
	 */
	public static void closeNotifySocket(){
		isListen = false;
	}

	protected static void setEventListener(Handler eventHandler) {
		// The handler is kept in a static field, so a single listener serves every command and the
		// notification thread.
		WifiCommand.eventHandler = eventHandler;
	}

	protected static void removeEventListener() {
		eventHandler = null;// no listener 
	}

	// capture
	protected static Map capture(){
		// Sends cmd 1001 and returns the NAME, FPATH and FREEPICNUM map. Returns null if the
		// request failed, the reply did not parse, or no NAME was reported.
		String cmd = "http://"+Util.getDeciceIP()+"/?custom=1&cmd=1001";
		String result = excute(cmd);
		if (result == null) return null;
		Map  map = parse_capture(result);
		if(map == null || map.get("NAME") == null){
			return null;
		}
		else {
			return map;
		}
	}

	protected static String capturesize(String size){
		// Integer.valueOf normalises the argument, so "03" is sent as par=3. A non-numeric size
		// throws NumberFormatException to the caller before any request is made.
		String cmd ="http://"+Util.getDeciceIP()+"/?custom=1&cmd=1002&par="+Integer.valueOf(size);
		String result = excute(cmd);
		if (result == null) return null;
		ParseResult parseResult = parse(result);
		if(parseResult != null && "0".equals(parseResult.getStatus())){
			return success;
		} else {
			return null;
		}
	}

	protected static String free_pic_num(){
		// Returns the Value text of cmd 1003's reply on Status "0", and null otherwise.
		String cmd="http://"+Util.getDeciceIP()+"/?custom=1&cmd=1003";
		String result = excute(cmd);
		if (result == null) return null;
		ParseResult parseResult = parse(result);
		if(parseResult != null && "0".equals(parseResult.getStatus())){
			return parseResult.getValue();
		} else {
			return null;
		}
	}
	
	// Record
	 protected static String record(String str){
		// Sends cmd 2001 with the numeric par; returns success only when the reply parses and
		// Status is "0".
		String cmd="http://"+Util.getDeciceIP()+"/?custom=1&cmd=2001&par="+Integer.valueOf(str);
		String result = excute(cmd);
		if (result == null) return null;
		ParseResult parseResult = parse(result);
		if(parseResult != null && "0".equals(parseResult.getStatus())){
			return success;
		} else {
			return null;
		}
	}
	protected static String movie_rec_size(String cmd)
	{
		String url="";
		// Sends cmd 2002 between cmd 2015 calls with par=0 and par=1. The second cmd 2015 call
		// runs even when the middle request fails, and the return value reflects only the middle
		// request. parse(null) returns null, so a separate null check on result is not needed.
		movie_liveview_start(false);//stop preview, then set movie size
		
		url = "http://"+Util.getDeciceIP()+"/?custom=1&cmd=2002&par="+Integer.valueOf(cmd);
		String result = excute(url);
		ParseResult parseResult = parse(result);
		movie_liveview_start(true);//start preview
		
		if(parseResult != null && "0".equals(parseResult.getStatus())){
			return success;
		} else {
			return null;
		}

	}
	protected static String cyclic_rec(String cmd){
		// Same bracketed pattern as movie_rec_size, with cmd 2003.
		movie_liveview_start(false);//stop liveview,then set cyle record
		
		String url = "http://"+Util.getDeciceIP()+"/?custom=1&cmd=2003&par="+Integer.valueOf(cmd);
		String result = excute(url);
		ParseResult parseResult = parse(result);
		movie_liveview_start(true);//start preview
		if(parseResult != null && "0".equals(parseResult.getStatus())){
			return success;
		} else {
			return null;
		}

	}
	protected static String movie_hdr(boolean cmd){
		String result;
		ParseResult parseResult;
		// Sends cmd 2004 with par=0 or par=1 between the cmd 2015 calls. When cmd is true and the
		// request succeeds, cmd 2015 par=1 is sent once more before success is returned. A failure
		// returns null without that extra call.
		if(cmd == false){
			movie_liveview_start(false);//liveview off,then set hdr
			
			result = excute("http://"+Util.getDeciceIP()+"/?custom=1&cmd=2004&par=0");
			parseResult = parse(result);
			movie_liveview_start(true);//start liveview
			if (parseResult == null || !"0".equals(parseResult.getStatus())) {
				return null;
			}
		}else{
			movie_liveview_start(false);//liveview off,then set hdr
			
			result = excute("http://"+Util.getDeciceIP()+"/?custom=1&cmd=2004&par=1");
			parseResult = parse(result);
			movie_liveview_start(true);//start liveview
			if (parseResult == null || !"0".equals(parseResult.getStatus())) {
				return null;
			}
			//turn on again
			movie_liveview_start(true);
		}
		return success;
	}

	protected static String movie_ev(String cmd){
		// Sends cmd 2005 on its own, without the cmd 2015 bracket used by the setters around it.
		String url = "http://"+Util.getDeciceIP()+"/?custom=1&cmd=2005&par="+Integer.valueOf(cmd);
		String result = excute(url);
		if (result == null)
			return null;
		ParseResult parseResult = parse(result);
		if(parseResult != null && "0".equals(parseResult.getStatus())){
			return success;
		} else {
			return null;
		}
	}

	protected static String motion_detect(boolean cmd){
		String result;
		ParseResult parseResult;
		// Same structure as movie_hdr, with cmd 2006.
		if(cmd == false){
			movie_liveview_start(false);//liveview off,then set motion detect
			
			result = excute("http://"+Util.getDeciceIP()+"/?custom=1&cmd=2006&par=0");
			parseResult = parse(result);
			movie_liveview_start(true);//start liveview
			if (parseResult == null || !"0".equals(parseResult.getStatus())) {
				return null;
			}
		}else{
			movie_liveview_start(false);//liveview off,then set motion detect
			
			result = excute("http://"+Util.getDeciceIP()+"/?custom=1&cmd=2006&par=1");
			parseResult = parse(result);
			movie_liveview_start(true);//start liveview
			if (parseResult == null || !"0".equals(parseResult.getStatus())) {
				return null;
			}
			//turn on again
			movie_liveview_start(true);
		}
		return success;
	}

	protected static String movie_audio(boolean cmd){
		String result;
		ParseResult parseResult;
		// Same structure as movie_hdr, with cmd 2007.
		if(cmd == false){
			movie_liveview_start(false);//liveview off,then set audio
			result = excute("http://"+Util.getDeciceIP()+"/?custom=1&cmd=2007&par=0");
			parseResult = parse(result);
			movie_liveview_start(true);//start liveview
			if (parseResult == null || !"0".equals(parseResult.getStatus())) {
				return null;
			}
		}else{
			movie_liveview_start(false);//liveview off,then set audio
			result = excute("http://"+Util.getDeciceIP()+"/?custom=1&cmd=2007&par=1");
			parseResult = parse(result);
			movie_liveview_start(true);//start liveview
			if (parseResult == null || !"0".equals(parseResult.getStatus())) {
				return null;
			}
			//turn on again
			movie_liveview_start(true);
		}
		return success;
	}

	protected static String dateimprint(String cmd){
		movie_liveview_start(false);//liveview off,then set date imprint
		
		// Unlike most setters here, par is appended as given, without Integer.valueOf, so the text
		// reaches the URL unchanged and unescaped.
		String url="http://"+Util.getDeciceIP()+"/?custom=1&cmd=2008&par="+cmd;
		String result = excute(url);
		ParseResult parseResult = parse(result);
		movie_liveview_start(true);//start liveview
		if(parseResult != null && "0".equals(parseResult.getStatus())){
			return success;
		} else {
			return null;
		}
	}
	protected static String max_record_time(){
		// Returns the Value text of cmd 2009's reply on Status "0", and null otherwise.
		String url = "http://"+Util.getDeciceIP()+"/?custom=1&cmd=2009";
		String result_max = excute(url);
		if (result_max == null)
		{
			return null;
		}
		ParseResult parseResult_max = parse(result_max);
		if(parseResult_max != null && "0".equals(parseResult_max.getStatus())){
			return parseResult_max.getValue();
		}
		return null;
	}
	protected static String movie_gsensor_sens(String cmd){
		movie_liveview_start(false);//liveview off,then set gsensor_sense
		
		// Same bracketed pattern as movie_rec_size, with cmd 2011 and a numeric par.
		String url = "http://"+Util.getDeciceIP()+"/?custom=1&cmd=2011&par="+ Integer.valueOf(cmd);
		String result = excute(url);
		ParseResult parseResult = parse(result);
		movie_liveview_start(true);//start liveview
		if(parseResult != null && "0".equals(parseResult.getStatus())){
			return success;
		} else {
			return null;
		}
	}
	protected static String set_auto_recording(boolean cmd){
		String result;
		ParseResult parseResult;
		// Same structure as movie_hdr, with cmd 2012.
		if(cmd == false){
			movie_liveview_start(false);//liveview off,then auto rec
			result = excute("http://"+Util.getDeciceIP()+"/?custom=1&cmd=2012&par=0");
			parseResult = parse(result);
			movie_liveview_start(true);//start liveview
			if (parseResult == null || !"0".equals(parseResult.getStatus())) {
				return null;
			}
		}else{
			movie_liveview_start(false);//liveview off,then auto rec
			
			result = excute("http://"+Util.getDeciceIP()+"/?custom=1&cmd=2012&par=1");
			parseResult = parse(result);
			movie_liveview_start(true);//start liveview
			if (parseResult == null || !"0".equals(parseResult.getStatus())) {
				return null;
			}
			//turn on again
			movie_liveview_start(true);
		}
		return success;
	}
	
	protected static String movie_liveview_start(boolean cmd)
	{
		String result ;
		// Sends cmd 2015 with par=1 for true and par=0 for false, and returns success on Status
		// "0". The setters that call it ignore its result, so a failure here does not stop their
		// own request.
		if(cmd==false)
			result = excute("http://"+Util.getDeciceIP()+"/?custom=1&cmd=2015&par=0");
		else
			result = excute("http://"+Util.getDeciceIP()+"/?custom=1&cmd=2015&par=1");
		if (result == null)
			return null;
			ParseResult parseResult = parse(result);
			if (parseResult == null || !"0".equals(parseResult.getStatus())) {
				return null;
			}
			return success;
	}
	/**
	 * in recording status, trigger rawencoding
	 * @return success, or null on failure
	 */

	protected static String movie_rec_trigger_rawenc(){
		// Sends cmd 2017 with no par.
		String url = "http://"+Util.getDeciceIP()+"/?custom=1&cmd=2017";
		String result = excute(url);
		if (result == null) return null;
		ParseResult parseResult = parse(result);
		if(parseResult != null && "0".equals(parseResult.getStatus())){
			return success;
		} else {
			return null;
		}
	}
	protected static String movie_recording_time(){
		// Returns the Value text of cmd 2016's reply on Status "0", and null otherwise.
		String cmd="http://"+Util.getDeciceIP()+"/?custom=1&cmd=2016";
		String result = excute(cmd);
		if (result == null) return null;
		ParseResult parseResult = parse(result);
		if(parseResult!=null && "0".equals(parseResult.getStatus())){//Get success
			return parseResult.getValue();
		} else {
			return null;
		}
	}
	private static int default_delay_restart;
	public static void setVideoBlockLevel(int lv){
		// Maps levels 0 to 5 onto 0, 4, 8, 12, 16 and 45: the first five grow in steps of 4, and
		// level 5 jumps to 45. Any other level leaves default_delay_restart unchanged.
		switch(lv){
		case 0:
			default_delay_restart = 0;
			break;
		case 1:
			default_delay_restart = 4;
			break;
		case 2:
			default_delay_restart = 8;
			break;
		case 3:
			default_delay_restart = 12;
			break;
		case 4:
			default_delay_restart = 16;
			break;
		case 5:
			default_delay_restart = 45;
			break;
		}

	}
	
	protected static Map get_liveView_FMT(){
		// Requests the live-view link list with cmd 2019. A reply containing -256 or "Page Not
		// found" as an exact word yields null. Otherwise, whether each link tag name appears in
		// the raw text decides what parse_getLiveViewFMT puts in the map.
		String url = "http://"+Util.getDeciceIP()+"/?custom=1&cmd=2019";
		String result = excute(url);		
		
		if (Util.isContainExactWord(result,"-256") || Util.isContainExactWord(result,"Page Not found"))
		{
			return null;
		}
		
		if (result == null) return null;
		boolean isVideo = Util.isContainExactWord(result,"MovieLiveViewLink");
		boolean isImage = Util.isContainExactWord(result,"PhotoLiveViewLink");
		return parse_getLiveViewFMT(result, isVideo, isImage);
	}

	// movie BRC Level
	protected static String setMovieBRCLevel(int value){
		// value is appended as an int, so this call cannot fail on number parsing.
		String url = "http://"+Util.getDeciceIP()+"/?custom=1&cmd=2025&par="+value;
		String result = excute(url);
		if (result == null) return null;
		ParseResult parseResult = parse(result);
		if (parseResult == null) return null;
		if("0".equals(parseResult.getStatus())){//Get success
			return success;
		} else {
			return null;
		}
	}
	protected static String setRTSPAudio(int value){
		// On Status "0" it returns the reply's String field rather than success.
		String url = "http://"+Util.getDeciceIP()+"/?custom=1&cmd=2026&par="+value;
		String result = excute(url);
		if (result == null) return null;
		ParseResult parseResult = parse(result);
		if (parseResult == null) return null;
		if("0".equals(parseResult.getStatus())){//Get success
			return parseResult.getString();
		} else {
			return null;
		}
	}
	//mode function
	protected static String mode_change(int mode){
		// On Status "0" the mode is also stored through NVTKitModel.setPlayMode, so the local
		// value changes only after the device accepts it.
		String url = "http://"+Util.getDeciceIP()+"/?custom=1&cmd=3001&par="+mode;
		String result = excute(url);
		if (result == null) return null;
		ParseResult parseResult = parse(result);
		if (parseResult == null) return null;
		if("0".equals(parseResult.getStatus())){//Get success
			NVTKitModel.setPlayMode(mode);
			return success;
		} else {
			return null;
		}
	}
	protected static String qryStatus(){
		// Returns the raw reply text of cmd 3002 without parsing it; it returns null only when the
		// request failed.
		String url = "http://"+Util.getDeciceIP()+"/?custom=1&cmd=3002";
		String result = excute(url);
		if (result == null) return null;
		return result;
	}

	// system function

	protected static String set_ssid(String url_ssid){
		// Uri.encode percent-escapes the SSID so that spaces and reserved characters survive in
		// the query. On Status "0" it also sends cmd 3021 and then cmd 3018, ignoring their
		// results, before returning success.
		String url = "http://"+Util.getDeciceIP()+"/?custom=1&cmd=3003&str="+Uri.encode(url_ssid);
		String result = excute(url);
		if (result == null) return null;
		ParseResult parseResult = parse(result);
		if (parseResult == null) return null;
		if("0".equals(parseResult.getStatus())){//Get success
			save_menuinfo();
			reconnect_wifi();
			return success;
		} else {
			return null;
		}
	}
	protected static String set_passphrase(String url_passphrase){
		// Works like set_ssid, except that on success only cmd 3018 follows; no cmd 3021 is sent.
		String url ="http://"+Util.getDeciceIP()+"/?custom=1&cmd=3004&str="+Uri.encode(url_passphrase);
		String result = excute(url);
		if (result == null) return null;
		ParseResult parseResult = parse(result);
		if (parseResult == null) return null;
		if("0".equals(parseResult.getStatus())){//Get success
			reconnect_wifi();
			return success;
		} else {
			return null;
		}
	}
	protected static String set_date(String year, String month, String day){
		// Joins the three parts with hyphens exactly as given, with no padding or escaping.
		String url = "http://"+Util.getDeciceIP()+"/?custom=1&cmd=3005&str="+year+"-"+month+"-"+day;
		String result = excute(url);
		if (result == null) return null;
		ParseResult parseResult = parse(result);
		if (parseResult == null) return null;
		if("0".equals(parseResult.getStatus())){//Get success

			return success;
		} else {
			return null;
		}
	}
	protected static String set_time(String hour,String minit, String second){

		// Joins hour, minit and second with colons exactly as given, so "8", "5", "0" are sent as
		// 8:5:0.
		String url ="http://"+Util.getDeciceIP()+"/?custom=1&cmd=3006&str="+(hour+":"+minit+":"+second);
		String result = excute(url);
		if (result == null) return null;
		ParseResult parseResult = parse(result);
		if (parseResult == null) return null;
		if("0".equals(parseResult.getStatus())){//Get success

			return success;
		} else {
			return null;
		}
	}
	protected static String poweroff(String cmd){	
		// Same bracketed pattern as movie_rec_size, with cmd 3007.
		movie_liveview_start(false);//liveview off,then set auto power off

		String url = "http://"+Util.getDeciceIP()+"/?custom=1&cmd=3007&par="+Integer.valueOf(cmd);
		String result = excute(url);
		ParseResult parseResult = parse(result);
		movie_liveview_start(true);//start liveview
		if (parseResult == null) return null;
		if("0".equals(parseResult.getStatus())){
			return success;
		} else {
			return null;
		}
	}
	protected static String language(String cmd){
		// Same bracketed pattern as movie_rec_size, with cmd 3008.
		movie_liveview_start(false);//liveview off,then set language

		String url="http://"+Util.getDeciceIP()+"/?custom=1&cmd=3008&par="+Integer.valueOf(cmd);
		String result = excute(url);
		ParseResult parseResult = parse(result);
		movie_liveview_start(true);//start liveview
		if (parseResult == null) return null;
		if("0".equals(parseResult.getStatus())){
			return success;
		} else {
			return null;
		}

	}
	protected static String tvformat(String cmd){
		// Sends cmd 3009 with a numeric par, without the cmd 2015 bracket.
		String url = "http://"+Util.getDeciceIP()+"/?custom=1&cmd=3009&par="+Integer.valueOf(cmd);
		String result = excute(url);
		if (result == null) return null;
		ParseResult parseResult = parse(result);

		if(parseResult != null && "0".equals(parseResult.getStatus())){
			return success;
		} else {
			return null;
		}		
	}
	protected static String format(String cmd){
		// par is appended as given, without Integer.valueOf, for cmd 3010.
		String url="http://"+Util.getDeciceIP()+"/?custom=1&cmd=3010&par="+cmd;
		String result = excute(url);
		if (result == null) return null;
		ParseResult parseResult = parse(result);
		if (parseResult == null) return null;
		if("0".equals(parseResult.getStatus())){
			return success;
		} else {
			return null;
		}
	}
	protected static String sysreset(){
		// Sends cmd 3011, with no par, between the cmd 2015 calls.
		movie_liveview_start(false);//liveview off,then reset system

		String url = "http://"+Util.getDeciceIP()+"/?custom=1&cmd=3011";
		String result = excute(url);
		ParseResult parseResult = parse(result);
		movie_liveview_start(true);//start liveview
		if (parseResult == null) return null;
		if("0".equals(parseResult.getStatus())){
			return success;
		} else {
			return null;
		}
	}
	protected static String version(){
		// Returns the String field of cmd 3012's reply on Status "0".
		String url = "http://"+Util.getDeciceIP()+"/?custom=1&cmd=3012";
		String result = excute(url);
		if (result == null) return null;
		ParseResult parseResult = parse(result);
		if (parseResult == null) return null;
		if("0".equals(parseResult.getStatus())){
			return parseResult.getString();
		} else {
			return null;
		}
	}
	protected static String fwupdate(){
		String url = "http://"+Util.getDeciceIP()+"/?custom=1&cmd=3013";
		String result = excute(url);
		if (result == null) return null;
		ParseResult parseResult = parse(result);
		if (parseResult == null) return null;
		if("0".equals(parseResult.getStatus())){
			return success;
		} else {
			return null;
		}
	}
	protected static Map query_cur_status(){
		// Returns the Cmd-to-Status map that parse builds only when the Function holds more than
		// one Cmd. Status is not checked here.
		String url = "http://"+Util.getDeciceIP()+"/?custom=1&cmd=3014";
		String result = excute(url);
		if (result == null) return null;
		ParseResult parseResult = parse(result);
		if (parseResult == null) return null;
		return parseResult.getDeviceStatusMap();
	}
	protected static ParseResult filelist() {
		// Uses parse_filelist, the pull-parser path, instead of parse. A ParseResult is returned
		// even when the XML was malformed.
		String url = "http://"+Util.getDeciceIP()+"/?custom=1&cmd=3015";
		String result = excute(url);
		if (result == null) return null;
		return parse_filelist(result);
	}
	protected static String heartbeat() {
		// Uses excute_heartbeat, so it has its own 5 s timeouts and never posts timeout codes.
		// Returns success for Status "0" and the Status text itself for any other status. Returns
		// null when the request fails, the reply does not parse, or there is no Status.
		String url = "http://"+Util.getDeciceIP()+"/?custom=1&cmd=3016";
		String result = excute_heartbeat(url);
		if (result == null) return null;
		ParseResult parseResult = parse(result);
		if (parseResult == null) return null;
		if (parseResult != null && parseResult.getStatus() != null) {
			if (parseResult.getStatus().equals("0")) {
				return success;
			} else {
				return parseResult.getStatus();
			}
		} else { return null;
		}
	}
	protected static String disk_free_space(){
		// Returns the Value text of cmd 3017's reply on Status "0".
		String url = "http://"+Util.getDeciceIP()+"/?custom=1&cmd=3017";
		String result = excute(url);
		if (result == null) return null;
		ParseResult parseResult = parse(result);
		if (parseResult == null) return null;
		if("0".equals(parseResult.getStatus())){
			return parseResult.getValue();
		} else {
			return null;
		}
	}
	/**
	 * only when 'Set SSID' && 'Set passphrase' , reconnect wifi.
	 * */
	protected static void reconnect_wifi(){

		// par is 0 when NVTKitModel.isMacHotSpotAble is set and 1 otherwise. The reply is not
		// read, so the caller gets no result from this call.
		String index = "0";
		if (!NVTKitModel.isMacHotSpotAble) {
			index = "1";
		}

		String url = "http://"+Util.getDeciceIP()+"/?custom=1&cmd=3018&par="+index;
		excute(url);
	}
	protected static String get_battery(){
		// Returns the Value text of cmd 3019's reply on Status "0".
		String url = "http://"+Util.getDeciceIP()+"/?custom=1&cmd=3019";
		String result = excute(url);
		if (result == null) return null;
		ParseResult parseResult = parse(result);
		if (parseResult == null) return null;
		if("0".equals(parseResult.getStatus())){
			return parseResult.getValue();
		} else {
			return null;
		}
	}
	protected static String save_menuinfo(){
		// Sends cmd 3021; set_ssid calls it after a successful SSID change.
		String url = "http://"+Util.getDeciceIP()+"/?custom=1&cmd=3021";
		String result = excute(url);
		if (result == null) return null;
		ParseResult parseResult = parse(result);
		if (parseResult == null) return null;
		if("0".equals(parseResult.getStatus())){
			return success;
		} else {
			return null;
		}
	}
	protected static String get_hw_cap(){
		// Returns the Value field of cmd 3022's reply without checking Status.
		String url = "http://"+Util.getDeciceIP()+"/?custom=1&cmd=3022";
		String result = excute(url);

		if (result == null) return null;
		ParseResult parseResult = parse(result);	
		if (parseResult == null) return null;
		return parseResult.getValue();
	}

	protected static String remove_user(){
		String url ="http://"+ Util.getDeciceIP()+"/?custom=1&cmd=3023";
		String result = excute(url);
		if (result == null) return null;
		ParseResult parseResult = parse(result);
		if (parseResult == null) return null;
		if("0".equals(parseResult.getStatus())){
			return success;
		} else {
			return null;
		}
	}
	
	protected static String get_card_status() {
		// Returns the Value text of cmd 3024's reply on Status "0".
		String url = "http://"+ Util.getDeciceIP()+"/?custom=1&cmd=3024";
		String result = excute(url);

		if (result == null) return null;
		ParseResult parseResult = parse(result);
		if (parseResult == null) return null;
		if("0".equals(parseResult.getStatus())){
			return parseResult.getValue();
		}else{
			return null;
		}

	}
	protected static String get_updatefw_path(){
		// Returns the String field of cmd 3026's reply on Status "0".
		String url = "http://"+Util.getDeciceIP()+"/?custom=1&cmd=3026";
		String result = excute(url);

		if (result == null) return null;
		ParseResult parseResult = parse(result);	
		if (parseResult == null) return null;
		if("0".equals(parseResult.getStatus())){
			return parseResult.getString();
		}
		else
		{
			return null;
		}
	}
	protected static String setMoviePipStyle(int value){
		// Returns the String field of cmd 3028's reply on Status "0".
		String url = "http://"+ Util.getDeciceIP()+"/?custom=1&cmd=3028&par="+value;
		String result = excute(url);
		if (result == null) return null;
		ParseResult parseResult = parse(result);
		if (parseResult == null) return null;
		if("0".equals(parseResult.getStatus())){
			return parseResult.getString();
		}else{
			return null;
		}
	}
	protected static Map get_ssid_passphrase(){
		// Returns a map with the keys ssid and passphrase, filled from the first SSID and
		// PASSPHRASE tags inside a LIST. Status is not checked.
		String url = "http://"+Util.getDeciceIP()+"/?custom=1&cmd=3029";
		String result = excute(url);

		if (result == null) return null;
		ParseResult parseResult = parse(result);	
		if (parseResult == null) return null;
		Map  map = new HashMap();
		map.put("ssid",parseResult.getSSID());
		map.put("passphrase",parseResult.getPASSPHRASE());

		return map;
	}
 
	protected static ParseResult query_movie_size(){
		// Returns the whole ParseResult of cmd 3030, so callers read its Name and Index lists
		// themselves.
		String url = "http://"+Util.getDeciceIP()+"/?custom=1&cmd=3030";
		String result = excute(url);
		if (result == null) return null;
		return parse(result);
	}
	protected static  TreeMap get_pofile(){
		// Sends cmd 3031 and maps each Item's Cmd text to a TreeMap of its options keyed by Index.
		// Indexes below 10 get a "0" prefix so that string order matches number order from 0 to
		// 99, for example "05" before "10". The i-th Item is paired with the i-th Cmd tag anywhere
		// in the document, and Index text must be an integer. Returns null on request or parse
		// failure.
		String url = "http://"+Util.getDeciceIP()+"/?custom=1&cmd=3031&str=11223344";
		String result = excute(url);
		if (result == null) return null;
		TreeMap mapMainList = new TreeMap();
		DocumentBuilder builder = null;
		try {
			builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			StringReader sr = new StringReader(result);
			InputSource is = new InputSource(sr);
			Document document;
			document = builder.parse(is);
			NodeList nmItem=document.getElementsByTagName("Item");
			if(nmItem.getLength() > 0)
			{
				for(int i=0; i< nmItem.getLength(); i++){
					TreeMap column = new TreeMap();
					Element item = (Element)nmItem.item(i);
					NodeList menulist = item.getElementsByTagName("MenuList");
					if(menulist.getLength() > 0)
					{
						for(int m=0; m< menulist.getLength(); m++){
							Element menu = (Element) menulist.item(m);			
							// Entries are counted by Option tags but read from the n-th Index and
							// Id tags, so every Option needs both.
							NodeList name = menu.getElementsByTagName("Option");
							if(name.getLength()>0)
							{
								for(int n=0; n < name.getLength(); n++){
									int index =Integer.valueOf(menu.getElementsByTagName("Index").item(n).getTextContent());
									if(index >=10){
										column.put(
												menu.getElementsByTagName("Index").item(n).getTextContent(),
												menu.getElementsByTagName("Id").item(n).getTextContent()
												);	
									}
									else{
										column.put(
												"0"+menu.getElementsByTagName("Index").item(n).getTextContent(),
												menu.getElementsByTagName("Id").item(n).getTextContent()
												);		
									}
								}			
							}
						}	
					}
					mapMainList.put(
							document.getElementsByTagName("Cmd").item(i).getTextContent(),
							column);	
				}			
			}
			return mapMainList;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		return null;
	}

	protected static String send_hotspot_ssid_pwd(String ssid,String passwd){ 
		// Escapes ssid and passwd with Uri.encode and joins them with a colon after str=.
		String url = "http://"+ Util.getDeciceIP()+"/?custom=1&cmd=3032&str="+Uri.encode(ssid,"UTF-8") +":"+ Uri.encode(passwd,"UTF-8");
		String result =excute(url);
		if (result == null) return null;
		ParseResult parseResult = parse(result);
		if (parseResult == null) return null;
		if("0".equals(parseResult.getStatus())){
			return success;
		}else{
			return null;
		}		
	}
	protected static String set_station_mode(boolean cmd){
		// Sends cmd 3033 with par=1 for true and par=0 for false.
		String url;
		if(cmd == true)
		{
			url = "http://"+ Util.getDeciceIP()+"/?custom=1&cmd=3033&par=1";
		}
		else
		{
			url = "http://"+ Util.getDeciceIP()+"/?custom=1&cmd=3033&par=0";
		}
		String result = excute(url);
		if (result == null) return null;
		ParseResult parseResult = parse(result);
		if (parseResult == null) return null;
		if("0".equals(parseResult.getStatus())){
			return success;
		} else {
			return null;
		}
	}
	protected static String devAPPSessionOpen() {
		// Returns success only when Status is exactly "0"; a missing Status is checked first and
		// gives null.
		String url = "http://"+Util.getDeciceIP()+"/?custom=1&cmd=3035";
		String result = excute(url);
		if (result == null) return null;
		ParseResult  pr = parse(result);
		if (pr == null) return null;
		if (pr.getStatus() == null) return null;
		if(pr.getStatus().equals("0")){
			return success;
		} else {
			return null;
		}
	}
	protected static String devAPPSessionClose() {
		String url ="http://"+ Util.getDeciceIP()+"/?custom=1&cmd=3036";
		String result = excute(url);
		if (result == null) return null;
		ParseResult parseResult = parse(result);
		if (parseResult == null) return null;
		if("0".equals(parseResult.getStatus())){
			return success;
		} else {
			return null;
		}
	}
	protected static String qryMode(){
		String url = "http://"+Util.getDeciceIP()+"/?custom=1&cmd=3037";
		String result = excute(url);
		if (result == null) return null;
		ParseResult parseResult = parse(result);
		if (parseResult == null) return null;
		
		if("0".equals(parseResult.getStatus())){
			return parseResult.getValue();
		} else {
			return null;
		}
	}
	
	protected static String qryGps(String value) {
		// value is appended unescaped after str=; returns the String field on Status "0".
		String url = "http://"+Util.getDeciceIP()+"/?custom=1&cmd=3039&str="+value;
		String result = excute(url);
		if (result == null) return null;
		ParseResult parseResult = parse(result);
		if (parseResult == null) return null;
		if("0".equals(parseResult.getStatus())){
			return parseResult.getString();
		} else {
			return null;
		}
	}
	
 
	protected static Bitmap getThumbnailImageFromURL(String url){
		// Appends ?custom=1&cmd=4001 to a file URL and decodes the body straight into a Bitmap,
		// using a default client without the wificmd_timeout limits. decodeStream returns null for
		// data it cannot decode, so null covers both request failures and unreadable images.
		HttpGet httpRequest = null;
		InputStream is = null;
		HttpClient httpClient = null;
		Bitmap pic = null;
		httpRequest = new HttpGet(url+"?custom=1&cmd=4001");	
		httpClient = new DefaultHttpClient();
		try { 
			HttpResponse response = httpClient.execute(httpRequest);
			HttpEntity entity = response.getEntity();		
			is = entity.getContent(); 
			if(is != null){
				pic = BitmapFactory.decodeStream(is);
				return pic;
			}else{
				return null;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} 
	}

	protected static Bitmap getScreenImageFromURL(String path)
	{		    
		InputStream inputStream = null;
		URL url = null;
		HttpURLConnection conn = null;
		Bitmap bitmap = null;
		try
		{
			url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			if (conn.getResponseCode()==200)
			{
				inputStream = conn.getInputStream();
				if (inputStream != null)
				{
					bitmap = BitmapFactory.decodeStream(inputStream);
					return bitmap;
				}
			}
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			try
			{
				conn.disconnect();
			}
			catch (Throwable t)
			{}
		}
		return null;
	}

	protected static String delete_one(String url){
		// The path is appended unescaped after str= for cmd 4003.
		String url_del ="http://"+Util.getDeciceIP()+"/?custom=1&cmd=4003&str="+url;
		String result = excute(url_del);
		if (result == null) return null;
		ParseResult parseResult = parse(result);
		if (parseResult == null) return null;
		if("0".equals(parseResult.getStatus())){
			return success;
		}else{
			return null;
		}	
	}
	protected static String delete_all(){
		// Sends cmd 4004 with no par.
		String url_del ="http://"+Util.getDeciceIP()+"/?custom=1&cmd=4004";
		String result = excute(url_del);
		if (result == null) return null;
		ParseResult parseResult = parse(result);
		if (parseResult == null) return null;
		if("0".equals(parseResult.getStatus())){
			return success;
		}else{
			return null;
		}	
	}
	protected static String movie_file_info(String url) {
		// Takes a full file URL and appends the query directly after it, so url must not already
		// contain a query. Returns the String field on Status "0".
		String url_info = url+"?custom=1&cmd=4005";
		String result = excute(url_info);
		if (result == null) return null;
		ParseResult parseResult = parse(result);
		if (parseResult == null) return null;
		if("0".equals(parseResult.getStatus())){
			return parseResult.getString();
		}else{
			return null;
		}	
	}


	public static void setHBCallback(SocketHBModel cb){
		// Registers the callback that sendSockectHB uses when a write fails; a single callback is
		// shared by all callers.
		mSocketHBModel= cb;
	}
	 /**
	  * Read timeout in ms for excute, changed by setWificmdTimeout; the connect timeout is half of
	  * it, so the default 30000 gives 15000.
	  */
	 private static int wificmd_timeout = 30000;

	private static int delay_restart = 12;
}
