package com.tortetec.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tortetec.NVTKitModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CameraHttpApi {

	/**
	 * Gates the Log.e calls that print parsed values in parseResponse; its default is false.
	 */
	private static boolean debugLog; // 调试日志开关
	/**
	 * Tells sendHeartbeat whether heartbeatSocket is already open. It is set only after a connect
	 * succeeds and cleared by stopHeartbeat.
	 */
	private static boolean heartbeatActive; // 心跳连接状态
	/**
	 * Opened lazily by sendHeartbeat and reused for every later write until stopHeartbeat closes
	 * it.
	 */
	private static Socket heartbeatSocket; // 心跳连接Socket
	/**
	 * Called back only from sendHeartbeat's IOException path, whether the connect or the write
	 * failed.
	 */
	private static SocketHBModel heartbeatModel; // 接收心跳返回的Model
	/**
	 * Returned on success by the boolean setters and the Wi-Fi setters; the other setters return
	 * the literal "success", which has the same text.
	 */
	private static String successValue = "success"; // 操作响应成功的返回值
	/**
	 * Equals the largest offset setOffsetMode can assign, which is mode 3.
	 */
	private static int maxLevelOffset = 12;
	// 用于网络超时异常回调：-1001 读取超时，-1002 连接超时
	private static Handler callbackHandler;
	/**
	 * httpGet gives half of this to the connect phase and half to the read phase, so the default
	 * 10000 ms becomes 5000 ms for each.
	 */
	private static int timeoutMs = 10 * 1000; // HTTP 请求超时设置（毫秒）
	/**
	 * Written only by setOffsetMode, which sets it to 0, 4, 8 or 12.
	 */
	private static int levelOffset = 0; // 显示设置偏移量

	/**
	 * Takes effect on the next httpGet call. Because each phase gets timeout / 2 under integer
	 * division, setTimeout(3000) yields 1500 ms per phase, and setTimeout(1) yields 0, which
	 * HttpConnectionParams treats as no timeout at all.
	 */
	public static void setTimeout(int timeout) {
		timeoutMs = timeout;
	}

	/**
	 * 上传文件，失败时返回false
	 */
	public static boolean uploadFile(String end, String url) {

		// The file to send is resolved under Util.local_photo_path with a fixed file name.
		File file = new File(
				Util.local_photo_path + "/2016_0810_162640_001A.JPG");
		try {

			// A new client is built per call with the library's default timeouts, so timeoutMs and
			// the timeout Handler do not apply to uploads.
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams params = httpClient.getParams();
			// 设置参数
			params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);

			// The POST goes to the device root under the same fixed file name.
			String requestURL = "http://" + Util.getDeciceIP() + "/2016_0810_162640_001A.JPG";
			HttpPost httpPost = new HttpPost(requestURL);// 服务器路径

			// 文件整体
			FileEntity reqEntity = new FileEntity(file,
					"application/octet-stream");
			// FileEntity streams the file from disk as the request body with the octet-stream
			// content type.
			httpPost.setEntity(reqEntity);// 发送数据

			HttpResponse httpResponse;
			HttpEntity responseEntity;

			// A missing file, a refused connection or any other exception goes to the catch and
			// yields false. Reaching the return means only that a response arrived, whatever its
			// HTTP status.
			httpResponse = httpClient.execute(httpPost);// 获取响应
			responseEntity = httpResponse.getEntity();// 获得数据
			if (responseEntity != null) {
				// The reply body is only logged; callers get just the boolean.
				Log.e("HttpPost", EntityUtils.toString(responseEntity, "UTF-8"));
			}
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * 发送HTTP
	 */
	public static String httpGet(String url) {

		// Returns the UTF-8 body text. It returns null when the reply has no entity or when any
		// caught exception occurs, and every command helper treats null as failure. The call
		// blocks the calling thread for up to both half-timeouts.
		try {

			BasicHttpParams httpParams = new BasicHttpParams();
			// The connect timeout and the read timeout both use half of timeoutMs, so a full
			// request can wait up to timeoutMs in total.
			HttpConnectionParams.setConnectionTimeout(httpParams,
					timeoutMs / 2); // 设置连接超时

			HttpConnectionParams.setSoTimeout(httpParams, timeoutMs / 2); // 设置请求超时

			HttpGet httpGet = new HttpGet(url);

			// Each request gets a fresh client, so no connection is reused between commands.
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams); // 同步执行请求
			HttpResponse httpResp = httpClient.execute(httpGet);
			HttpEntity entity = httpResp.getEntity();

			String body;
			if (entity != null) {
				body = EntityUtils.toString(entity, "UTF-8");
			} else {
				body = null;
			}
			return body;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			// A what=1 message is posted only when a handler is registered, and the log line sits
			// inside the same check. The Handler delivers the message on its own looper, not on
			// the calling thread.
			if (callbackHandler != null) {
				Message msg = callbackHandler.obtainMessage(1,
						Integer.valueOf(-1001));
				callbackHandler.sendMessage(msg);
				Log.e("SocketTimeout", "cmd:" + url + ",setSoTimeout:"
						+ timeoutMs / 2);
			}
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			if (callbackHandler != null) {
				Message msg = callbackHandler.obtainMessage(1,
						Integer.valueOf(-1002));
				callbackHandler.sendMessage(msg);
				Log.e("ConnectTimeout", "cmd:" + url
						+ ",setConnectionTimeout:" + timeoutMs / 2);
			}
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached after any caught exception, including the two timeouts, so callers see null in
		// every failure case.
		return null;
	}

	/**
	 * 请求并返回String类型的响应数据
	 */
	public static String fetchBody(String url) {

		// Uses a fixed 1000 ms connect and 2000 ms read timeout that ignore timeoutMs and never
		// notify the Handler. heartbeat and getCmd9994 use it so their probes fail fast. It
		// returns null when there is no entity or any exception occurs.
		try {
			HttpGet httpget = new HttpGet(url);

			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 1000);

			HttpConnectionParams.setSoTimeout(params, 2000);

			DefaultHttpClient httpClient = new DefaultHttpClient(params);
			HttpResponse httpResonse = httpClient.execute(httpget);
			HttpEntity entity = httpResonse.getEntity();

			if (entity != null) {
				return EntityUtils.toString(entity, "UTF-8");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 请求并返回响应数据流
	 */
	protected static InputStream fetchStream() {

		// Issues cmd 2018 and returns the live content stream. The caller owns that stream and
		// must read and close it.
		try {
			HttpGet httpget = new HttpGet("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=2018");

			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httpget);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				return entity.getContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解析获取到的XML到TreeMap
	 */
	private static TreeMap parseListMap(String response) {

		// Keys are Index texts in a TreeMap, so entries sort as strings: "10" comes before "2".
		TreeMap map = new TreeMap();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder documentBuilder = factory.newDocumentBuilder();
			StringReader sr = new StringReader(response);
			Document doc = documentBuilder.parse(new InputSource(sr));
			NodeList cmdList = doc.getElementsByTagName("LIST");

			if (cmdList.getLength() > 0) {

				for (int temp = 0; temp < cmdList.getLength(); temp++) {

					Node cmdNode = cmdList.item(temp);

					if (cmdNode.getNodeType() == Node.ELEMENT_NODE) {
						Element cmdElement = (Element) cmdNode;

						NodeList itemList = cmdElement
								.getElementsByTagName("Item");

						// Only LIST elements with at least two Item descendants are read, so a
						// LIST holding a single Item adds nothing to the map.
						if (itemList.getLength() > 1) {
							for (int i = 0; i < itemList.getLength(); i++) {
								// Type, Index and Name are matched by position across the whole
								// LIST, so the i-th Type is paired with the i-th Index and Name.
								// This assumes every Item carries each of the three tags exactly
								// once.
								if (cmdElement.getElementsByTagName("Type")
										.item(i).getTextContent().equals("4")) {
									// A repeated Index overwrites the Name stored earlier under
									// the same key.
									map.put(cmdElement.getElementsByTagName(
											"Index").item(i).getTextContent(),
											cmdElement.getElementsByTagName(
													"Name").item(i)
													.getTextContent());
								}
							}
						}
					}
				}
			}
			return map;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (org.xml.sax.SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Parse failures give null, while a well-formed reply with no Type 4 items gives an empty
		// map.
		return null;
	}

	/**
	 * 解析获取到的XML
	 */
	private static Map parseFunctionInfo(String response) {
		// Reads only the first Function element. Status is always stored; NAME, FPATH and
		// FREEPICNUM are stored only when a NAME element exists.
		Map map = new HashMap();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder documentBuilder = factory.newDocumentBuilder();

			StringReader sr = new StringReader(response);
			Document doc = documentBuilder.parse(new InputSource(sr));

			NodeList cmdList = doc.getElementsByTagName("Function");
			Element cmdElement = (Element) cmdList.item(0);
			NodeList fNameElements = cmdElement.getElementsByTagName("NAME");

			map.put("Status",
					cmdElement.getElementsByTagName("Status").item(0)
							.getTextContent());
			// The presence of NAME is taken to mean that FPATH and FREEPICNUM are present as well.
			if (fNameElements.getLength() > 0) {
				map.put("NAME",
						cmdElement.getElementsByTagName("NAME").item(0)
								.getTextContent());
				map.put("FPATH",
						cmdElement.getElementsByTagName("FPATH").item(0)
								.getTextContent());
				map.put("FREEPICNUM",
						cmdElement.getElementsByTagName("FREEPICNUM").item(0)
								.getTextContent());
			}

			return map;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (org.xml.sax.SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解析得到视频流预览地址
	 */
	private static Map parseLiveViewLinks(String response) {
		// Called only from getLiveViewLinks, after that method has checked that the reply contains
		// MovieLiveViewLink.
		Map map = new HashMap();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder documentBuilder = factory.newDocumentBuilder();
			StringReader sr = new StringReader(response);
			Document doc = documentBuilder.parse(new InputSource(sr));
			NodeList listList = doc.getElementsByTagName("LIST");
			Element listElement = (Element) listList.item(0);
			NodeList liveViewElements = null;
			// The raw-text check picks whether to search the first LIST. On the only call path the
			// word is already known to be present, so the lookup runs.
			liveViewElements = response.toString().contains(
					"MovieLiveViewLink") ? listElement
					.getElementsByTagName("MovieLiveViewLink") : null;

			if (liveViewElements.getLength() > 0) {
				if (response.toString().contains("MovieLiveViewLink"))

					map.put("MovieLiveViewLink",
							listElement.getElementsByTagName(
									"MovieLiveViewLink").item(0)
									.getTextContent());

				// PhotoLiveViewLink is added only inside the MovieLiveViewLink branch, and only
				// when its name appears in the raw text.
				if (response.toString().contains("PhotoLiveViewLink")) {
					map.put("PhotoLiveViewLink",
							listElement.getElementsByTagName(
									"PhotoLiveViewLink").item(0)
									.getTextContent());

				}
			}

			return map;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (org.xml.sax.SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解析XML使用DOM方式
	 */
	public static ParseResult parseResponse(String response) {
		// Handles two reply layouts. If any LIST element exists, list data is collected and the
		// method returns early, ignoring Function elements; otherwise each Function element is
		// read for command results.
		ParseResult parseResult = new ParseResult();

		// A null reply gives null, not an empty ParseResult, so callers that skip their own null
		// check still get null.
		if (response == null)
			return null;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder documentBuilder = factory.newDocumentBuilder();
			StringReader sr = new StringReader(response);
			Document doc = documentBuilder.parse(new InputSource(sr));
			NodeList cmdList = doc.getElementsByTagName("Function");
			NodeList listList = doc.getElementsByTagName("LIST");
			// 查询录制文件列表时候响应列表
			if (listList.getLength() > 0) {

				// Each LIST sets the fields it has, so when several LIST elements carry the same
				// tag, the last one's values remain.
				for (int temp = 0; temp < listList.getLength(); temp++) {
					Node listNode = listList.item(temp);

					if (listNode.getNodeType() == Node.ELEMENT_NODE) {
						Element listElement = (Element) listNode;
						// Tag lookups are case sensitive, so "Name" here and "NAME" in the
						// file-list branch never match each other's elements.
						NodeList fNameElements = listElement
								.getElementsByTagName("Name");

						// Both lists grow together and only for Type "4" entries, so a position in
						// recordIndexs refers to the same item in recordInfos.
						if (fNameElements.getLength() > 0) {
							ArrayList<String> recordIndexs = new ArrayList<String>();
							ArrayList<String> recordInfos = new ArrayList<String>();

							for (int i = 0; i < fNameElements.getLength(); i++) {
								if (listElement.getElementsByTagName("Type")
										.item(i).getTextContent().equals("4")) {

									recordInfos
											.add(listElement
													.getElementsByTagName(
															"Name").item(i)
													.getTextContent());

									recordIndexs
											.add(listElement
													.getElementsByTagName(
															"Index").item(i)
													.getTextContent());

								}
							}
							parseResult.setRecIndexList(recordIndexs);
							parseResult.setRecInfoList(recordInfos);
						}

						// 文件列表解析
						if (listElement.getElementsByTagName("ALLFile")
								.getLength() > 0) {
							ArrayList<FileItem> fileItemList = new ArrayList<FileItem>();
							FileItem fileItem;
							NodeList NAMEList = listElement
									.getElementsByTagName("NAME");

							for (int i = 0; i < NAMEList.getLength(); i++) {
								fileItem = new FileItem(
										listElement.getElementsByTagName("NAME")
												.item(i).getTextContent(),
										listElement.getElementsByTagName(
												"FPATH").item(i)
												.getTextContent(), listElement
												.getElementsByTagName("SIZE")
												.item(i).getTextContent(),
										listElement
												.getElementsByTagName(
														"TIMECODE").item(i)
												.getTextContent(), listElement
												.getElementsByTagName("TIME")
												.item(i).getTextContent(),
										listElement.getElementsByTagName("ATTR")
												.item(i).getTextContent());
								fileItemList.add(fileItem);
							}
							parseResult.setFileItemList(fileItemList);
						}

						// Takes the text of the first SSID in the LIST.
						if (listElement.getElementsByTagName("SSID").item(0) != null) {
							if (debugLog)
								Log.e("SSID", listElement
										.getElementsByTagName("SSID").item(0)
										.getTextContent());
							parseResult.setSSID(listElement
									.getElementsByTagName("SSID").item(0)
									.getTextContent());
						}
						if (listElement.getElementsByTagName("PASSPHRASE")
								.item(0) != null) {
							if (debugLog)
								// 密码不写入日志
								Log.e("PASSPHRASE", "******");
							// The passphrase text itself is stored unmasked in the result.
							parseResult.setPASSPHRASE(listElement
									.getElementsByTagName("PASSPHRASE").item(0)
									.getTextContent());
						}
					}
				}
				// The early return means a reply carrying both LIST and Function elements never
				// reaches the Cmd and Status handling below.
				return parseResult;
			}

			// 非录制文件列表解析
			for (int temp = 0; temp < cmdList.getLength(); temp++) {

				Node cmdNode = cmdList.item(temp);

				if (cmdNode.getNodeType() == Node.ELEMENT_NODE) {
					Element cmdElement = (Element) cmdNode;

					NodeList cmdElements = cmdElement
							.getElementsByTagName("Cmd");

					if (debugLog)
						Log.e("cmdList length",
								String.valueOf(cmdElements.getLength()));

					// More than one Cmd is read as a status dump, and each Cmd text maps to the
					// Status text at the same position. For example, Cmd 2002/Status 1 followed by
					// Cmd 2003/Status 0 gives {"2002":"1","2003":"0"}; later duplicates overwrite
					// earlier ones.
					if (cmdElements.getLength() > 1) {
						Map deviceStatusMap = new HashMap();
						for (int i = 0; i < cmdElements.getLength(); i++) {
							deviceStatusMap.put(
									cmdElement.getElementsByTagName("Cmd")
											.item(i).getTextContent(),
									cmdElement.getElementsByTagName("Status")
											.item(i).getTextContent());
						}
						parseResult.setDeviceStatusMap(deviceStatusMap);
					} else {
						// With zero or one Cmd, the first Cmd, Status, Value and String present
						// are copied. When there are several Function elements, the last one to
						// carry a tag wins for that field.
						if (cmdElement.getElementsByTagName("Cmd").item(0) != null) {
							if (debugLog)
								Log.e("Cmd",
										cmdElement.getElementsByTagName("Cmd")
												.item(0).getTextContent());
							parseResult.setCmd(cmdElement
									.getElementsByTagName("Cmd").item(0)
									.getTextContent());
						}

						if (cmdElement.getElementsByTagName("Status").item(0) != null) {
							if (debugLog)
								Log.e("Status",
										cmdElement.getElementsByTagName(
												"Status").item(0)
												.getTextContent());
							parseResult.setStatus(cmdElement
									.getElementsByTagName("Status").item(0)
									.getTextContent());
						}

						if (cmdElement.getElementsByTagName("Value").item(0) != null) {
							if (debugLog)
								Log.e("Value",
										cmdElement.getElementsByTagName("Value")
												.item(0).getTextContent());
							parseResult.setValue(cmdElement
									.getElementsByTagName("Value").item(0)
									.getTextContent());
						}

						if (cmdElement.getElementsByTagName("String").item(0) != null) {
							if (debugLog)
								Log.e("String",
										cmdElement.getElementsByTagName(
												"String").item(0)
												.getTextContent());
							parseResult.setString(cmdElement
									.getElementsByTagName("String").item(0)
									.getTextContent());
						}
					}
				}

			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (org.xml.sax.SAXException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		}
		// A reply with neither LIST nor Function returns a ParseResult on which no setter was
		// called.
		return parseResult;
	}

	/**
	 * 获取交互过程中返回结果
	 */
	protected static ParseResult parseFunctionResponse(String response) {
		// Reads only Function elements and ignores any LIST. It never builds the status map: it
		// always copies the first Cmd, Status, Value and String of each Function, and a later
		// Function overwrites an earlier one.
		ParseResult parseResult = new ParseResult();

		if (response == null)
			return null;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder documentBuilder = factory.newDocumentBuilder();
			StringReader sr = new StringReader(response);
			Document doc = documentBuilder.parse(new InputSource(sr));
			NodeList cmdList = doc.getElementsByTagName("Function");

			for (int temp = 0; temp < cmdList.getLength(); temp++) {

				Node cmdNode = cmdList.item(temp);

				if (cmdNode.getNodeType() == Node.ELEMENT_NODE) {
					Element cmdElement = (Element) cmdNode;

					NodeList cmdElements = cmdElement
							.getElementsByTagName("Cmd");

					if (cmdElement.getElementsByTagName("Cmd").item(0) != null) {
						parseResult.setCmd(cmdElement
								.getElementsByTagName("Cmd").item(0)
								.getTextContent());
					}

					if (cmdElement.getElementsByTagName("Status").item(0) != null) {
						parseResult.setStatus(cmdElement
								.getElementsByTagName("Status").item(0)
								.getTextContent());
					}

					if (cmdElement.getElementsByTagName("Value").item(0) != null) {
						parseResult.setValue(cmdElement
								.getElementsByTagName("Value").item(0)
								.getTextContent());
					}

					if (cmdElement.getElementsByTagName("String").item(0) != null) {
						parseResult.setString(cmdElement
								.getElementsByTagName("String").item(0)
								.getTextContent());
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (org.xml.sax.SAXException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		}
		return parseResult;
	}

	/**
	 * 从XML中获取Par1与Par2，以'&'连接
	 */
	protected static String parseParams(String response) {

		if (response == null)
			return null;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder documentBuilder = factory.newDocumentBuilder();
			StringReader sr = new StringReader(response);
			Document doc = documentBuilder.parse(new InputSource(sr));
			NodeList cmdList = doc.getElementsByTagName("Function");
			// Starts empty, so a reply without Par1 or Par2 returns "" rather than null.
			String results = "";
			for (int temp = 0; temp < cmdList.getLength(); temp++) {

				Node cmdNode = cmdList.item(temp);
				if (cmdNode.getNodeType() == Node.ELEMENT_NODE) {
					Element cmdElement = (Element) cmdNode;
					NodeList cmdElements = cmdElement
							.getElementsByTagName("Cmd");
					Node cmdItem = cmdElement.getElementsByTagName("Cmd")
							.item(0);
					// Par1 is appended as is and Par2 is prefixed with "&". Par1 "a" with Par2 "b"
					// gives "a&b", Par2 alone gives "&b", and two Functions give "a&bc&d" with no
					// separator between them.
					if (cmdElement.getElementsByTagName("Par1").item(0) != null) {
						results += cmdElement.getElementsByTagName("Par1")
								.item(0).getTextContent();
					}
					if (cmdElement.getElementsByTagName("Par2").item(0) != null) {
						results += "&"
								+ cmdElement.getElementsByTagName("Par2")
										.item(0).getTextContent();
					}
				}
			}
			return results;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (org.xml.sax.SAXException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 发送TCP心跳
	 */
	public static void sendHeartbeat() {
		try {
			if (!heartbeatActive) { // 首次心跳（或停止后）连接设备的通知端口
				// A blocking connect on the calling thread, with no explicit timeout.
				heartbeatSocket = new Socket(Util.getDeciceIP(), 3333);
				// Set only after the socket constructor returns, so a failed connect leaves the
				// flag false and the next call tries to connect again.
				heartbeatActive = true;
			}
			OutputStream out = heartbeatSocket.getOutputStream();
			// Sends fixed text, encoded with the platform default charset; no reply is read here.
			out.write("send SockectHB".getBytes());
			out.flush();
		} catch (IOException e) {
			// 心跳返回值Model调用回调方法
			if (heartbeatModel != null)
				heartbeatModel.onHBReturn();
			// heartbeatActive is not changed on failure. stopHeartbeat must be called to force a
			// new connection on the next send.
			e.printStackTrace();
		}
	}

	/**
	 * 停止TCP心跳
	 */
	public static void stopHeartbeat() {
		// The flag is cleared before closing, so the next sendHeartbeat reconnects even if close
		// throws.
		heartbeatActive = false;
		try {
			if (heartbeatSocket != null)
				heartbeatSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置网络调用传输异常响应捕获
	 */
	protected static void setHandler(Handler handler) {
		// Messages are posted from whatever thread runs httpGet and are handled on this Handler's
		// looper.
		callbackHandler = handler;
	}

	/**
	 * 移除网络传输异常捕获回调
	 */
	protected static void clearHandler() {
		// After this, timeouts are only printed and logged no more.
		callbackHandler = null;
	}

	/**
	 * 拍照
	 */
	protected static Map takePhoto() {
		// The reply goes to parseFunctionInfo instead of parseResponse, so the caller gets a map
		// with Status and, when present, NAME, FPATH and FREEPICNUM. A transport failure gives
		// null.
		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=1001");

		if (response == null)
			return null;

		return parseFunctionInfo(response);
	}

	/**
	 * 设置照片尺寸
	 */
	protected static String setPhotoSize(String par) {

		// Integer.valueOf normalizes the argument, so "03" is sent as 3. A non-numeric par throws
		// NumberFormatException before any request, and nothing here catches it.
		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=1002&par=" + Integer.valueOf(par));

		if (response == null)
			return null;
		ParseResult result = parseResponse(response);

		// Only Status "0" gives "success"; any other status, a missing status or a parse failure
		// gives null.
		return result != null && "0".equals(result.getStatus()) ? "success" : null;
	}

	/**
	 * 获取可拍照片数
	 */
	protected static String getMaxPhotoNum() {

		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=1003");

		if (response == null)
			return null;
		ParseResult result = parseResponse(response);

		// The Value text is returned only when Status is "0".
		return result != null && "0".equals(result.getStatus()) ? result.getValue() : null;
	}

	/**
	 * 录像开始/停止
	 */
	protected static String record(String par) {

		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=2001&par=" + Integer.valueOf(par));

		if (response == null)
			return null;
		ParseResult result = parseResponse(response);

		// Returns the raw Status text without mapping it, so the caller must interpret the code
		// itself.
		return result != null ? result.getStatus() : null;
	}

	/**
	 * 设置录像尺寸
	 */
	protected static String setMovieRecordSize(String par) {
		// The results of the two cmd 2015 calls around the command are ignored; only the command's
		// own Status decides the return value.
		setLiveViewState(false);
		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=2002&par=" + Integer.valueOf(par));

		// There is no null check on response here; parseResponse returns null for null input,
		// which the return expression treats as failure.
		ParseResult result = parseResponse(response);
		// Runs even when the command failed, so the re-enable request is always sent.
		setLiveViewState(true);

		return result != null && "0".equals(result.getStatus()) ? "success" : null;
	}

	/**
	 * 设置循环录像时长
	 */
	protected static String setMovieCyclicRec(String par) {
		setLiveViewState(false);

		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=2003&par=" + Integer.valueOf(par));

		ParseResult result = parseResponse(response);
		setLiveViewState(true);

		return result != null && "0".equals(result.getStatus()) ? "success" : null;
	}

	/**
	 * WDR开关
	 */
	protected static String setMovieWDR(boolean state) {

		// The two branches differ only in par=0 or par=1. Each sends a disable, the command and a
		// re-enable, and returns null if the command's Status is not "0".
		if (state == false) {
			setLiveViewState(false);
			String response = httpGet("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=2004&par=0");
			ParseResult result = parseResponse(response);
			setLiveViewState(true);
			if (result == null || !"0".equals(result.getStatus()))
				return null;
		} else {
			setLiveViewState(false);
			String response = httpGet("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=2004&par=1");
			ParseResult result = parseResponse(response);
			setLiveViewState(true);
			if (result == null || !"0".equals(result.getStatus()))
				return null;
			// The enable branch sends cmd 2015 par=1 a second time, so enabling costs four
			// requests while disabling costs three.
			setLiveViewState(true);
		}
		return successValue;
	}

	/**
	 * 设置曝光值
	 */
	protected static String setMovieEV(String par) {

		// Unlike the other movie setters, this one sends no cmd 2015 requests around the command.
		// A negative argument such as "-1" is passed through as -1.
		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=2005&par=" + Integer.valueOf(par));

		if (response == null)
			return null;
		ParseResult result = parseResponse(response);

		return result != null && "0".equals(result.getStatus()) ? "success" : null;
	}

	/**
	 * 移动侦测开关
	 */
	protected static String setMovieMotionDet(boolean state) {

		// Same three-request pattern as setMovieWDR, using cmd 2006; enabling sends an extra
		// re-enable request.
		if (state == false) {
			setLiveViewState(false);
			String response = httpGet("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=2006&par=0");
			ParseResult result = parseResponse(response);
			setLiveViewState(true);
			if (result == null || !"0".equals(result.getStatus()))
				return null;
		} else {
			setLiveViewState(false);
			String response = httpGet("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=2006&par=1");
			ParseResult result = parseResponse(response);
			setLiveViewState(true);
			if (result == null || !"0".equals(result.getStatus()))
				return null;
			setLiveViewState(true);
		}
		return successValue;
	}

	/**
	 * 启停音频 设置
	 */
	protected static String setAudioState(boolean state) {

		// Same pattern as setMovieWDR, using cmd 2007.
		if (state == false) {
			setLiveViewState(false);
			String response = httpGet("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=2007&par=0");
			ParseResult result = parseResponse(response);
			setLiveViewState(true);
			if (result == null || !"0".equals(result.getStatus()))
				return null;
		} else {
			setLiveViewState(false);
			String response = httpGet("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=2007&par=1");
			ParseResult result = parseResponse(response);
			setLiveViewState(true);
			if (result == null || !"0".equals(result.getStatus()))
				return null;
			setLiveViewState(true);
		}
		return successValue;
	}

	/**
	 * 日期水印开关
	 */
	protected static String setMovieDTOSD(boolean state) {

		// Same pattern as setMovieWDR, using cmd 2008.
		if (state == false) {
			setLiveViewState(false);
			String response = httpGet("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=2008&par=0");
			ParseResult result = parseResponse(response);
			setLiveViewState(true);
			if (result == null || !"0".equals(result.getStatus()))
				return null;
		} else {
			setLiveViewState(false);
			String response = httpGet("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=2008&par=1");
			ParseResult result = parseResponse(response);
			setLiveViewState(true);
			if (result == null || !"0".equals(result.getStatus()))
				return null;
			setLiveViewState(true);
		}
		return successValue;
	}

	/**
	 * 获取最长录像时间（秒）
	 */
	protected static String getMaxRecSec() {

		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=2009");
		if (response == null)
			return null;
		ParseResult result = parseResponse(response);

		// Returns the Value text on Status "0", and null otherwise.
		return result != null && "0".equals(result.getStatus()) ? result.getValue() : null;
	}

	/**
	 * 设置G-Sensor灵敏度
	 */
	protected static String setMovieGSensorSens(String par) {
		// Wrapped in cmd 2015 par=0 and par=1 calls. A non-numeric par throws
		// NumberFormatException before any request.
		setLiveViewState(false);
		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=2011&par=" + Integer.valueOf(par));
		ParseResult result = parseResponse(response);
		setLiveViewState(true);

		return result != null && "0".equals(result.getStatus()) ? "success" : null;
	}

	/**
	 * 连接时是否录像
	 */
	protected static String setMovieRecOnConnect(boolean state) {

		// Same pattern as setMovieWDR, using cmd 2012.
		if (state == false) {
			setLiveViewState(false);
			String response = httpGet("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=2012&par=0");
			ParseResult result = parseResponse(response);
			setLiveViewState(true);
			if (result == null || !"0".equals(result.getStatus()))
				return null;
		} else {
			setLiveViewState(false);
			String response = httpGet("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=2012&par=1");
			ParseResult result = parseResponse(response);
			setLiveViewState(true);
			if (result == null || !"0".equals(result.getStatus()))
				return null;
			setLiveViewState(true);
		}
		return successValue;
	}

	/**
	 * 实时预览开关
	 */
	protected static String setLiveViewState(boolean state) {
		// Many setters call this method around their own command. It does no wrapping itself and
		// returns "success" only on Status "0".
		String response;
		if (state == false) {
			response = httpGet("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=2015&par=0");
		} else {
			response = httpGet("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=2015&par=1");
		}

		if (response == null)
			return null;
		ParseResult result = parseResponse(response);

		return result != null && "0".equals(result.getStatus()) ? "success" : null;
	}

	/**
	 * 录像中拍照
	 */
	protected static String triggerRawEncode() {
		// Sent without the cmd 2015 calls around it.
		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=2017");
		if (response == null)
			return null;
		ParseResult result = parseResponse(response);

		return result != null && "0".equals(result.getStatus()) ? "success" : null;
	}

	/**
	 * 获取录像时间
	 */
	protected static String getRecordingTime() {

		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=2016");
		if (response == null)
			return null;
		ParseResult result = parseResponse(response);
		// Returns the Value text on Status "0"; a transport or parse failure gives null.
		return result != null && "0".equals(result.getStatus()) ? result.getValue() : null;
	}

	/**
	 * 指定偏移量
	 * 
	 * @param num
	 *            为整型数据，依次为0，1，2，3，分别表示偏移量为 0，4，8，12
	 */
	public static void setOffsetMode(int num) {

		// Any num outside 0 to 3 matches no case and leaves levelOffset unchanged, so
		// setOffsetMode(5) keeps the previous offset.
		switch (num) {
		case 0:
			levelOffset = 0;
			break;
		case 1:
			levelOffset = 4;
			break;
		case 2:
			levelOffset = 8;
			break;
		case 3:
			levelOffset = 12;
			break;
		}
	}

	/**
	 * 连接视频流传输
	 */
	protected static Map getLiveViewLinks() {

		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=2019");
		if (response == null)
			return null;

		// A reply containing the exact word -256, as tested by Util.isContainExactWord, is treated
		// as failure before any parsing. The -256 check runs first, so a reply holding both -256
		// and the link name still returns null.
		if (Util.isContainExactWord(response, "-256"))
			return null;
		else if (Util.isContainExactWord(response, "MovieLiveViewLink")) {
			return parseLiveViewLinks(response);
		} else
			return null;
	}

	/**
	 * 针对录像模式类别提供打开和关闭的能力
	 */
	protected static String setVideoOption(int mode) {
		// The mode is appended as an int with no range check.
		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=2025&par=" + mode);
		if (response == null)
			return null;

		ParseResult result = parseResponse(response);

		return result != null && "0".equals(result.getStatus()) ? "success"
				: null;
	}

	/**
	 * 说明：切换模式
	 */
	protected static String changeMode(int mode) {

		// The mode is appended without validation; only Status "0" counts as success.
		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3001&par=" + mode);
		if (response == null)
			return null;

		ParseResult result = parseResponse(response);

		return result != null && "0".equals(result.getStatus()) ? "success"
				: null;
	}

	/**
	 * 说明：格式化存储卡或格式化原始卡
	 */
	protected static String getRawResponse() {
		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3002");
		// The unparsed reply body is returned, or null when httpGet failed.
		return response == null ? null : response;
	}

	/**
	 * 说明：动态设定WiFi SSID 名字    自定义WiFi使用 
	 */
	protected static String setWifiName(String par) {
		// Uri.encode percent-encodes the name so spaces and reserved characters survive the query
		// string; for example, "My Cam" is sent as My%20Cam.
		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3003&str=" + Uri.encode(par));

		if (response == null)
			return null;

		ParseResult result = parseResponse(response);

		if (result == null)
			return null;
		if (!"0".equals(result.getStatus()))
			return null;
		// On success, settings are saved with cmd 3021 and then cmd 3018 is sent. The results of
		// both are ignored, and successValue is returned anyway.
		saveAllSettings();
		reconnectWifi();
		return successValue;
	}

	/**
	 * 说明：设定WiFi密码
	 */
	protected static String setWifiPassword(String par) {

		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3004&str=" + Uri.encode(par));

		if (response == null)
			return null;

		ParseResult result = parseResponse(response);

		if (result == null)
			return null;
		if (!"0".equals(result.getStatus()))
			return null;
		// Unlike setWifiName, this sends cmd 3018 without saving settings first; that request's
		// result is ignored.
		reconnectWifi();
		return successValue;
	}

	/**
	 * 说明：设定原始卡日期时间
	 */
	protected static String setDateTime(String year, String month, String day) {

		// The parts are joined with '-' exactly as given, with no padding or encoding, so a
		// one-digit month is sent as one digit.
		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3005&str=" + year + "-" + month + "-" + day);
		if (response == null)
			return null;

		ParseResult result = parseResponse(response);
		return result != null && "0".equals(result.getStatus()) ? "success"
				: null;
	}

	/**
	 * 说明：设定原始卡时间
	 */
	protected static String setDeviceTime(String hour, String minute,
			String second) {

		// The parts are joined with ':' as given, so ("9","5","0") is sent as str=9:5:0.
		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3006&str=" + hour + ":" + minute + ":" + second);
		if (response == null)
			return null;

		ParseResult result = parseResponse(response);
		return result != null && "0".equals(result.getStatus()) ? "success"
				: null;

	}

	/**
	 * 说明：自动关机时间设定
	 */
	protected static String setPowerOffTime(String par) {
		// Wrapped in cmd 2015 calls. The re-enable is sent before the null check, so it goes out
		// even when the command failed.
		setLiveViewState(false);
		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3007&par=" + Integer.valueOf(par));

		ParseResult result = parseResponse(response);
		setLiveViewState(true);
		if (result == null)
			return null;
		return "0".equals(result.getStatus()) ? "success" : null;
	}

	/**
	 * 说明：语言选择
	 */
	protected static String setLanguage(String par) {
		// Same wrapping as setPowerOffTime, using cmd 3008.
		setLiveViewState(false);
		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3008&par=" + Integer.valueOf(par));

		ParseResult result = parseResponse(response);
		setLiveViewState(true);
		if (result == null)
			return null;
		return "0".equals(result.getStatus()) ? "success" : null;
	}

	/**
	 * 说明：电视制式设定
	 */
	protected static String setTVFormat(String par) {
		// Same wrapping as setPowerOffTime, using cmd 3009.
		setLiveViewState(false);
		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3009&par=" + Integer.valueOf(par));

		ParseResult result = parseResponse(response);

		setLiveViewState(true);
		return result != null && "0".equals(result.getStatus()) ? "success" : null;

	}

	/**
	 * 说明：格式化存储卡
	 */
	protected static String formatStorage(String par) {

		// par is appended raw, without Integer.valueOf or encoding, so any text reaches the query
		// string as it is.
		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3010&par=" + par);
		if (response == null)
			return null;

		ParseResult result = parseResponse(response);
		return result != null && "0".equals(result.getStatus()) ? "success"
				: null;
	}

	/**
	 * 说明： 重置为默认设置
	 */
	protected static String resetToDefault() {
		// Wrapped in cmd 2015 calls, with the re-enable sent whether or not the reset succeeded.
		setLiveViewState(false);
		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3011");

		ParseResult result = parseResponse(response);
		setLiveViewState(true);
		if (result == null)
			return null;
		return "0".equals(result.getStatus()) ? "success" : null;
	}

	/**
	 * 说明：获取固件版本
	 */
	protected static String getFirmwareVersion() {
		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3012");

		if (response == null)
			return null;

		ParseResult result = parseResponse(response);
		// The version comes from the String element, not Value, and is returned only on Status
		// "0".
		return result != null && "0".equals(result.getStatus()) ? result
				.getString() : null;
	}

	/**
	 * 执行固件更新
	 */
	protected static String updateFirmware() {
		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3013");
		if (response == null)
			return null;

		ParseResult result = parseResponse(response);

		// Success means only that the device answered Status "0" to cmd 3013.
		return result != null && "0".equals(result.getStatus()) ? "success"
				: null;
	}

	/***
	 * /?custom=1&cmd=3014 1.返回所有
	 */
	protected static Map getDeviceStatusMap() {
		// parseResponse fills the status map only when the reply has more than one Cmd element. A
		// single-Cmd reply leaves it unset on the result.
		String response = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3014");
		if (response == null)
			return null;

		ParseResult result = parseResponse(response);
		return result != null ? result.getDeviceStatusMap() : null;
	}

	/**
	 * 文件列表查询（SAX方式）
	 */
	public static ParseResult saxPaseXmlFileList(String url) {
		// Returns null only when url is null. Any exception is printed, and the result comes back
		// with whatever items were set, possibly none.
		ParseResult parseResult = new ParseResult();
		InputStream inputStream = null;

		if (url == null) {
			return null;
		}
		try {
			// XMLGeneralHandler.getXML supplies the input, and a null stream skips parsing and
			// yields a result with no file list set.
			inputStream = XMLGeneralHandler.getXML(url);
			if (null != inputStream) {
				Log.e("path------", "inputStream=" + inputStream);
				// 创建
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				// 创建解析器
				XMLGeneralHandler handler = new XMLGeneralHandler();
				// 开始解析
				parser.parse(inputStream, handler);
				inputStream.close();
				// The list comes from the SAX handler's collected items after the parse finishes.
				parseResult.setFileItemList(handler.getFileItems());
				for (FileItem fileItem : handler.getFileItems()) {
					Log.e("path------", "sax=" + fileItem.getNAME());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return parseResult;
	}

	/**
	 * 文件列表查询
	 */
	protected static ParseResult getFileList() {
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3015";
		if (url == null) {
			return null;
		}

		// File lists take the SAX path here, not the ALLFile DOM branch in parseResponse.
		return saxPaseXmlFileList(url);
	}

	/**
	 * 心跳
	 */
	protected static String heartbeat() {

		// Uses fetchBody's short fixed timeouts, so a lost connection is reported quickly and
		// never posts a Handler message.
		String response = fetchBody("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3016");

		String status = null;

		if (response != null && response == null)
			return null;

		// A null body reaches parseResponse, which returns null, and the method then returns the
		// null status.
		ParseResult result = parseResponse(response);

		// Returns "success" for Status "0", the raw Status text for any other code, and null when
		// there is no result.
		return ((result != null) && (result != null)) ? (("0".equals(result
				.getStatus())) ? "success" : result.getStatus()) : status;
	}

	/**
	 * 获取命令字9994
	 */
	protected static String getCmd9994() {

		String response = fetchBody("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=9994");

		String status = null;

		if (response != null && response == null)
			return null;

		ParseResult result = parseResponse(response);

		// When parsing fails, Util.movie_url keeps its earlier value.
		if (result != null) {
			status = result.getStatus();
			if ("0".equals(status)) {
				// Status "0" selects an HTTP URL on port 8192; any other status selects an RTSP
				// URL. Other code reads the stream address from Util.movie_url.
				Util.movie_url = "http://" + Util.getDeciceIP() + ":8192";
			} else {
				Util.movie_url = "rtsp://" + Util.getDeciceIP() + "/xxx.mov";
			}
		}

		return result != null ? result.getStatus() : null;
	}

	/**
	 * 获取存储卡剩余空间
	 */
	protected static String getDiskFreeSpace() {

		String resp = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3017");
		if (resp == null)
			return null;

		ParseResult result = parseResponse(resp);

		// Returns the Value text only on Status "0".
		return (result != null && "0".equals(result.getStatus())) ? result
				.getValue() : null;
	}

	/**
	 * 重新连接WiFi
	 */
	protected static void reconnectWifi() {

		// The static flag picks par=0 when true and par=1 when false. The reply is discarded, so
		// callers cannot tell whether the command succeeded.
		if (NVTKitModel.isMacHotSpotAble)
			httpGet("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=3018&par=0");
		else
			httpGet("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=3018&par=1");

	}

	/**
	 * 获取设备电池状态
	 */
	protected static String getBatteryStatus() {

		String resp = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3019");
		if (resp == null)
			return null;

		ParseResult result = parseResponse(resp);

		// Returns the Value text only on Status "0".
		return (result != null && "0".equals(result.getStatus())) ? result
				.getValue() : null;
	}

	/**
	 * 保存所有设置
	 */
	protected static String saveAllSettings() {

		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3021");
		if (response == null)
			return null;

		ParseResult result = parseResponse(response);
		// Also called by setWifiName before the reconnect request, which ignores this method's
		// result.
		return result != null && "0".equals(result.getStatus()) ? "success"
				: null;
	}

	/**
	 * 获取设备硬件能力
	 */
	protected static String getHardwareCapability() {

		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3022");
		if (response == null)
			return null;

		ParseResult result = parseResponse(response);

		// Returns Value whatever the Status is, unlike the other getters, which check for "0".
		return result.getValue();
	}

	/**
	 * 移除最后一个用户
	 */
	protected static String removeLastUser() {

		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3023");
		if (response == null)
			return null;

		ParseResult result = parseResponse(response);

		// Only Status "0" gives "success".
		return result != null && "0".equals(result.getStatus()) ? "success"
				: null;
	}

	/**
	 * 查询存储卡状态
	 */
	protected static String getCardStatus() {

		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3024");
		if (response == null)
			return null;

		ParseResult result = parseResponse(response);

		// Returns the Value text only on Status "0".
		return result != null && "0".equals(result.getStatus()) ? result
				.getValue() : null;
	}

	/**
	 * 获取固件上传地址
	 */
	protected static String getFirmwareUploadUrl() {

		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3026");
		if (response == null)
			return null;

		ParseResult result = parseResponse(response);

		// The address comes from the String element, not Value.
		return result != null && "0".equals(result.getStatus()) ? result
				.getString() : null;
	}

	/**
	 * 获取自定义wifi的名字和密码
	 */
	protected static Map getHotSpotConfig() {

		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3029");
		if (response == null)
			return null;
		ParseResult result = parseResponse(response);
		if (result == null)
			return null;

		// The map always has both keys. Either value is null when the reply lacked that tag, as
		// the setters are called only when the tag exists.
		Map hsMap = new HashMap();
		hsMap.put("ssid", result.getSSID());
		hsMap.put("passphrase", result.getPASSPHRASE());

		return hsMap;
	}

	/**
	 * 获取命令3030的解析结果
	 */
	protected static ParseResult getRecordSizeList() {

		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3030");
		if (response == null)
			return null;

		// Returns the whole parse result. For a LIST reply, this holds the Type "4" Index and Name
		// lists built by parseResponse.
		return parseResponse(response);
	}

	/**
	 * 获取菜单列表
	 */
	protected static TreeMap getMenuMap() {

		String response = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3031&str=all");

		if (response == null)
			return null;

		// The outer TreeMap maps each Cmd text to an inner TreeMap of padded Index to Id. Parse
		// failures give null, and a reply without Item elements gives an empty map.
		TreeMap resultMap = new TreeMap();
		TreeMap menuMap;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder documentBuilder = factory.newDocumentBuilder();

			StringReader sr = new StringReader(response);
			Document doc = documentBuilder.parse(new InputSource(sr));

			NodeList itemList = doc.getElementsByTagName("Item");

			if (itemList.getLength() > 0) {
				for (int temp = 0; temp < itemList.getLength(); temp++) {
					menuMap = new TreeMap();

					Element item = (Element) itemList.item(temp);

					NodeList menuListList = item
							.getElementsByTagName("MenuList");

					if (menuListList.getLength() > 0) {
						for (int i = 0; i < menuListList.getLength(); i++) {

							Element menuList = (Element) menuListList.item(i);

							// Option elements set the loop count, but Index and Id are read by
							// position j under the MenuList, so each Option must bring exactly one
							// Index and one Id.
							NodeList optionList = menuList
									.getElementsByTagName("Option");

							if (optionList.getLength() > 0) {
								for (int j = 0; j < optionList.getLength(); j++) {

									// 索引小于10时补前导0，保证TreeMap排序
									if (Integer
											.valueOf(menuList
													.getElementsByTagName(
															"Index").item(j)
													.getTextContent()) >= 10) {
										menuMap.put(
												menuList.getElementsByTagName(
														"Index").item(j)
														.getTextContent(),
												menuList.getElementsByTagName(
														"Id").item(j)
														.getTextContent());
									} else {
										menuMap.put(
												"0"
														+ menuList
																.getElementsByTagName(
																		"Index")
																.item(j)
																.getTextContent(),
												menuList.getElementsByTagName(
														"Id").item(j)
														.getTextContent());
									}

								}
							}
						}
					}
					// The temp-th Item is paired with the temp-th Cmd in the whole document, so
					// replies must list Cmd and Item elements in matching order. A repeated Cmd
					// replaces the earlier menu.
					resultMap
							.put(doc.getElementsByTagName("Cmd").item(temp)
									.getTextContent(), menuMap);
				}
			}

			return resultMap;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (org.xml.sax.SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 设定手机热点的名字和密码
	 */
	protected static String sendHotspotSsidPwd(String key, String value) {

		// Key and value are encoded separately and joined by a literal ':', so a colon inside
		// either is escaped: "a:b" becomes a%3Ab.
		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3032&str=" + Uri.encode(key) + ":" + Uri.encode(value));
		if (response == null)
			return null;

		ParseResult result = parseResponse(response);

		return result != null && "0".equals(result.getStatus()) ? "success"
				: null;
	}

	/**
	 * 是否开启站点模式
	 */
	protected static String setStationMode(boolean isOpen) {

		String response;
		// par=1 when isOpen is true, par=0 otherwise.
		if (isOpen) {
			response = httpGet("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=3033&par=1");

		} else {
			response = httpGet("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=3033&par=0");
		}

		if (response == null)
			return null;

		ParseResult result = parseResponse(response);

		return result != null && "0".equals(result.getStatus()) ? "success"
				: null;
	}

	/**
	 * 打开APP会话
	 */
	protected static String openAppSession() {

		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3035");
		if (response == null)
			return null;

		ParseResult result = parseResponse(response);

		// The explicit null check has the same effect as "0".equals used elsewhere: only Status
		// "0" succeeds.
		return result != null && result.getStatus() != null
				&& result.getStatus().equals("0") ? "success" : null;
	}

	/**
	 * 关闭APP会话
	 */
	protected static String closeAppSession() {

		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3036");
		if (response == null)
			return null;

		ParseResult result = parseResponse(response);

		// Only Status "0" gives "success".
		return result != null && "0".equals(result.getStatus()) ? "success"
				: null;
	}

	/**
	 * 查询当前模式
	 */
	protected static String getMode() {

		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3037");
		if (response == null)
			return null;

		ParseResult result = parseResponse(response);

		// Returns the Value text only on Status "0".
		return result != null && "0".equals(result.getStatus()) ? result
				.getValue() : null;
	}

	/**
	 * 删除一个文件
	 */
	protected static String deleteFile(String str) {

		// str is appended without encoding, so the caller must pass text that is already safe in a
		// query string.
		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=4003&str=" + str);
		if (response == null)
			return null;

		ParseResult result = parseResponse(response);

		return result != null && "0".equals(result.getStatus()) ? "success"
				: null;
	}

	/**
	 * 删除所有文件
	 */
	protected static String deleteAllFiles() {

		String response = httpGet("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=4004");
		if (response == null)
			return null;

		ParseResult result = parseResponse(response);

		// Only Status "0" gives "success".
		return result != null && "0".equals(result.getStatus()) ? "success"
				: null;
	}

	/**
	 * 从指定的地址获取数据
	 */
	protected static String getStringFromUrl(String url) {

		// The query is appended directly with '?', so url must not carry its own query string; a
		// path such as /x/a.jpg gets ?custom=1&cmd=4005 after it.
		String response = httpGet(url + "?custom=1&cmd=4005");
		if (response == null)
			return null;

		ParseResult result = parseResponse(response);

		return result != null && "0".equals(result.getStatus()) ? result
				.getString() : null;
	}

	/**
	 * 下载图片
	 */
	protected static Bitmap downloadBitmap(String imgurl) {
		// Uses HttpURLConnection with no timeouts set, so a stalled device can block the calling
		// thread.
		HttpURLConnection conn = null;
		try {
			URL url = new URL(imgurl);
			conn = (HttpURLConnection) url.openConnection();
			// Only HTTP 200 is decoded. Any other code falls through to the null return.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream stream = conn.getInputStream();
				Bitmap map = null;
				if (stream != null) {
					// BitmapFactory.decodeStream returns null for data it cannot decode, so a 200
					// reply can still yield null. Decoding finishes before the finally block
					// disconnects.
					map = BitmapFactory.decodeStream(stream);
					return map;
				}
			}
		} catch (Exception e) {
			if (conn != null)
				conn.disconnect();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return null;
	}

	/**
	 * 获取缩略图
	 */
	protected static Bitmap fetchThumbnail(String url) {

		// cmd 4001 is appended to the file URL given, and the client uses library default
		// timeouts.
		HttpGet request = new HttpGet(url + "?custom=1&cmd=4001");
		DefaultHttpClient httpClient = new DefaultHttpClient();
		Bitmap bitmap;

		try {
			HttpResponse response = httpClient.execute(request);

			InputStream inputStream = response.getEntity().getContent();
			if (inputStream != null) {
				// An undecodable body gives a null bitmap, since decodeStream returns null for
				// such data.
				bitmap = BitmapFactory.decodeStream(inputStream);
			} else
				return null;
			return bitmap;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 设置返回心跳时的回调
	 */
	public static void setHeartbeatModel(SocketHBModel hbModel) {
		// Replaces any earlier model. Passing null turns off the callback on heartbeat failure.
		heartbeatModel = hbModel;
	}

	/**
	 * 接受服务器返回的XML使用pull解析方式
	 */
	public static ArrayList<FileItem> parseXmlWithPull(String strContent) {

		// Builds FileItems from the pull-parser event stream. A NAME start tag creates a new item,
		// the later field tags fill that item, and an ALLFile end tag appends the current item. If
		// one ALLFile holds several NAME entries, only the last item is appended.
		ArrayList<FileItem> fileItemList = new ArrayList<FileItem>();

		Log.e("path------", "xmlData=" + strContent);

		try {
			FileItem fileItem = null;
			String item = null;
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			// A null strContent makes StringReader throw NullPointerException, which the final
			// catch turns into a null return.
			xmlPullParser.setInput(new StringReader(strContent));
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text and document events; the constant-first equals calls
				// handle that.
				String nodeName = xmlPullParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("NAME".equals(nodeName)) {
						fileItem = new FileItem();
						// nextText reads the element's text and leaves the parser on that
						// element's END_TAG. The next call to next() moves past it, so field end
						// tags never reach the END_TAG case.
						item = xmlPullParser.nextText();
						fileItem.setNAME(item);
						Log.e("path------", "fileItem.setNAME=" + fileItem.getNAME());
					} else if ("FPATH".equals(nodeName)) {
						item = xmlPullParser.nextText();
						fileItem.setFPATH(item);
					} else if ("SIZE".equals(nodeName)) {
						item = xmlPullParser.nextText();
						fileItem.setSIZE(item);
					} else if ("TIMECODE".equals(nodeName)) {
						item = xmlPullParser.nextText();
						fileItem.setTIMECODE(item);
					} else if ("TIME".equals(nodeName)) {
						item = xmlPullParser.nextText();
						fileItem.setTIME(item);
					} else if ("ATTR".equals(nodeName)) {
						item = xmlPullParser.nextText();
						fileItem.setATTR(item);
					}
					break;
				case XmlPullParser.END_TAG:
					if ("ALLFile".equals(nodeName)) {
						// The current item object is appended; a new one is created only at the
						// next NAME tag.
						fileItemList.add(fileItem);
						Log.e("path------", " fileItemList.size" + fileItemList.size()+ 
								",fileItem.getNAME():" + fileItem.getNAME());
					}
					break;
				default:
					break;
				}
				eventType = xmlPullParser.next();
			}

			for (int i = 0; i < fileItemList.size(); i++) {
				Log.e("path------", "fileItemList(=" + i + ")" + fileItemList.get(i).getNAME());
			}
			// A well-formed document with no ALLFile end tags returns an empty list, while parse
			// errors return null.
			return fileItemList;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
