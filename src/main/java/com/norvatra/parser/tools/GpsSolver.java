/*
 * Extracts GPS data from an MP4 or MOV file, choosing the format by file extension. getGpsData
 * opens the file into the shared rf field and parses the atom tree. For MP4 it returns the raw
 * payload of a trailing 'gps ' atom. For MOV it finds the sample table of the first audio track
 * and turns its offset table into file positions past the audio data. It then reads one RMCInfo
 * per position with the private readers, each of which advances rf. The first record whose marker
 * matches under a candidate key switches later coordinate reads to the longer encrypted form and
 * keeps that key.
 */
package com.norvatra.parser.tools;

import com.norvatra.parser.Atom;
import com.norvatra.parser.ContainerAtom;
import com.norvatra.parser.File;
import com.norvatra.parser.InvalidFormatException;
import com.norvatra.parser.Movie;
import com.norvatra.parser.StsdAtom;
import com.norvatra.parser.Track;
import com.norvatra.parser.TrakAtom;
import com.norvatra.parser.UnknownAtom;
import com.tortetec.util.RC4;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 
 * 解析MP4/MOV gps数据
 */
public class GpsSolver {

	/**
	 * The only instance; rf, isEncrypted and latLongKey belong to it, so each getGpsData call
	 * overwrites what the previous one left.
	 */
	private static final GpsSolver INSTANCE = new GpsSolver();
	/**
	 * Opened by getGpsData and closed in its finally block; getRandomData and the read helpers
	 * only work on it while that call runs.
	 */
	RandomAccessFile rf;
	/**
	 * Expected output of the RC4 call on a record's marker text when the key is right.
	 */
	private String PLAINCODE = "PLAINCODE_PLACEHOLDER"; //plaintext.
	
	/**
	 * Set once a key matches; later records in the same call then skip key detection and read
	 * 20-byte coordinates.
	 */
	private boolean isEncrypted = false;
	
	//所有可能的客户密钥
	private String latLongKey = "";
	/**
	 * Candidate keys, tried in array order; the first whose output equals PLAINCODE is kept.
	 */
	private String [] latLongKeys = {"GPS_KEY_PLACEHOLDER_01", "GPS_KEY_PLACEHOLDER_02", "GPS_KEY_PLACEHOLDER_03", "GPS_KEY_PLACEHOLDER_04", "GPS_KEY_PLACEHOLDER_05",
									"GPS_KEY_PLACEHOLDER_06", "GPS_KEY_PLACEHOLDER_07", "GPS_KEY_PLACEHOLDER_08", "GPS_KEY_PLACEHOLDER_09", "GPS_KEY_PLACEHOLDER_10",
									"GPS_KEY_PLACEHOLDER_11", "GPS_KEY_PLACEHOLDER_12", "GPS_KEY_PLACEHOLDER_13", "GPS_KEY_PLACEHOLDER_14", "GPS_KEY_PLACEHOLDER_15",
									"GPS_KEY_PLACEHOLDER_16", "GPS_KEY_PLACEHOLDER_17", "GPS_KEY_PLACEHOLDER_18", "GPS_KEY_PLACEHOLDER_19", "GPS_KEY_PLACEHOLDER_20"};
	
	private GpsSolver() {
	}
	
	/**
	 * return GPS Instance
	 */
	public static GpsSolver getInstance() {
		return INSTANCE;
	}

	/**
	 * 获取gps信息
	 * 
	 * @return MP4文件返回gps原始数据(byte[])，MOV文件返回RMCInfo列表，失败返回null
	 */
	public Object getGpsData(String filename) {
		
		
		// Reset per call so a key found in an earlier file does not carry over, even when this
		// call returns early.
		isEncrypted = false;
		latLongKey = "";
		try {
		
			rf = new RandomAccessFile(filename, "r");
			
			File file = new File(filename);
			Movie movie = file.getMovie();
			if(movie == null) {
				return null;
			}
			ContainerAtom moovAtom = movie.getMoovAtom();
			// Only these exact extensions are handled; any other name, e.g. ending in ".Mp4",
			// falls through and returns null.
			if (filename.endsWith(".mp4") || filename.endsWith(".MP4")) {
				Atom lastAtom = moovAtom
						.getChild(moovAtom.getChildrenCount() - 1);

				
				// Only the last child of moov is checked; a 'gps ' atom at any other position is
				// not found.
				if (lastAtom instanceof UnknownAtom && lastAtom.getType() == 0x67707320) { // 'gps '

					byte[] gpsBytes = ((UnknownAtom) lastAtom).getPayload();
				
					// Payload is copied to offset 4, with four zero bytes before it and three
					// after, e.g. a 10-byte payload gives a 17-byte array.
					byte[] gpsDecontent = new byte[gpsBytes.length + 4 + 3];
					System.arraycopy(gpsBytes, 0, gpsDecontent, 4, gpsBytes.length);
					
					return gpsDecontent;
			
				}
			} else if (filename.endsWith(".mov") || filename.endsWith(".MOV")) {
				TrakAtom trak = null;
				Track[] tracks = movie.getTracks();
				
				// Takes the first track whose type string is "Audio"; without one the result is
				// null.
				for (int i = 0; i < tracks.length; i++) {
					if (tracks[i].getType().toString().equals("Audio")) {
						trak = tracks[i].getTrakAtom();
						break;
					}
				}
				if (trak == null) {
					return null;
				}

				// Fixed child positions: trak child 1, its child 2, then that one's child 3 give
				// the sample table; a different child order makes these casts fail.
				ContainerAtom stbl = (ContainerAtom) ((ContainerAtom) ((ContainerAtom) trak
						.getChild(1)).getChild(2)).getChild(3);

				StsdAtom stsd = (StsdAtom) (stbl.getChild(0));
				

				byte[] sst = stsd.getPayload();

				System.out.println("stsd type:" + stbl.getType());
				for (int i = 0; i < sst.length; i++) {
					System.out.println("stsd:" + Integer.toHexString(sst[i] & 0xFF));
				}
				// Child 4 of the sample table is read as a raw atom holding the chunk offset
				// table.
				UnknownAtom unknownAtom = (UnknownAtom) stbl.getChild(4);
				
				byte[] gpsBytes = unknownAtom.getPayload();

				// 跳过前8个字节，其后每4个字节为一个偏移
				int pointersLen = gpsBytes.length - 8;
				byte[] pointerBytes = new byte[pointersLen];
				System.arraycopy(gpsBytes, 8, pointerBytes, 0, pointersLen);
				System.out.println(pointersLen);
				for (int i = 0; i < pointersLen; i++) {
					System.out.println(Integer.toHexString(pointerBytes[i] & 0xFF));
				}

				// Offsets go through hex text: each byte becomes two digits, so every 4-byte
				// offset is 8 characters, read big-endian.
				StringBuilder sb = new StringBuilder();

				for (int i = 0; i < pointersLen; i++) {
					String bt = Integer.toHexString(pointerBytes[i] & 0xFF);
					if (bt.length() < 2) {
						bt = "0" + bt;
					}
					sb.append(bt);
				}

				int pointerCount;
				// A table whose length is not a multiple of 4 bytes yields no offsets, e.g. 10
				// bytes give 20 characters and pointerCount 0, so an empty list is returned.
				if (sb.length() % 8 == 0) {
					pointerCount = sb.length() / 8;
				} else {
					pointerCount = 0;
				}
				ArrayList<String> gpsPointers = new ArrayList<String>();
				if (pointerCount != 0) {
					for (int i = 0; i < pointerCount; i++) {
						int start = i * 8;
						gpsPointers.add(sb.substring(start, start + 8));
					}
				}

				// 获取声道数、位深、采样率
				byte[] stsdPayload = ((StsdAtom) stbl.getChild(0)).getPayload();
				StringBuilder stsdHex = new StringBuilder();
				for (int i = 0; i < stsdPayload.length; i++) {
					String bt = Integer.toHexString(stsdPayload[i] & 0xFF);
					if (bt.length() < 2) {
						bt = "0" + bt;
					}
					stsdHex.append(bt);
				}
				// Hex character ranges map to payload bytes: channels at bytes 28-29, bit depth at
				// 30-31, sample rate at 36-37, each a big-endian 16-bit value.
				int channels = Integer.parseInt(stsdHex.substring(56, 60), 16);
				int bits = Integer.parseInt(stsdHex.substring(60, 64), 16);
				int rate = Integer.parseInt(stsdHex.substring(72, 76), 16);
				// 音频数据之后为gps数据
				int audioSize = channels * rate * bits / 8 / 1000 * 1024;
				// audioSize above uses integer division left to right, so /1000 truncates before
				// *1024: 1 channel, 16 bits, 22050 Hz gives 352800/8 = 44100, /1000 = 44, times
				// 1024 = 45056 bytes.
				System.out.println("c:" + channels + ",b:" + bits + ",r:" + rate + ",size:" + audioSize);

				ArrayList<RMCInfo> records = new ArrayList<RMCInfo>();
				for (int p = 0; p < gpsPointers.size(); p++) {

					RMCInfo gpsInfo =  new RMCInfo();

					// Each record starts audioSize bytes past its chunk offset.
					int freeGps = Integer.parseInt(gpsPointers.get(p), 16) + audioSize;
					System.out.println("freeGps 地址:" + freeGps);

					// Key detection repeats for each record until one matches: 16 bytes at
					// record+136, cut at the first zero byte, decoded as UTF-8 text and run
					// through RC4 with each candidate.
					if(!isEncrypted){
						byte[] freeTestAtom = getRandomData(freeGps + 136, 16);

						String hexStrSg = bytesToHexString(freeTestAtom);

						// 截取到00为止的有效部分
						String validsg = getValidString(hexStrSg);
						hexStrSg = hexStringToString(validsg);

						// A marker whose first byte is zero gives an empty hex string, which
						// hexStringToString turns into null, so no key is tried.
						if (null != hexStrSg) {
							//校验GPS数据是否是加密的，如果是则获取加密密钥key
							int keysLen = latLongKeys.length;
							for(int i = 0; i < keysLen; i++) {
								
								String checkPlaincode = RC4.enRC4LuckyCamNext(hexStrSg, latLongKeys[i]);
							
								if( PLAINCODE.equals(checkPlaincode)) {
									latLongKey = latLongKeys[i];
									isEncrypted = true;
									break;
								}
							}
						}
					}

					// Record fields start at offset 48: six 4-byte ints, then status, N/S and E/W
					// bytes, one skipped byte, latitude, longitude, speed and angle.
					rf.seek(freeGps + 48 );

					System.out.println("gps 位置:" + (freeGps + 48 ));

					int gpsHour = getInt(rf);
					gpsInfo.setHour(gpsHour);

					int gpsSecond = getInt(rf);
					gpsInfo.setSecond(gpsSecond);

					int gpsMinute = getInt(rf);
					gpsInfo.setMinute(gpsMinute);

					int gpsYear = getInt(rf);
					gpsInfo.setYear(gpsYear);

					int gpsMonth = getInt(rf);
					gpsInfo.setMonth(gpsMonth);

					int gpsDay = getInt(rf);
					gpsInfo.setDay(gpsDay);

					gpsInfo.setStatus(getLocationFlag(rf));
					
					byte[] nsByte = new byte[1];
					
					rf.read(nsByte);

					String NorS = new String(nsByte);
					
					System.out.println(NorS);
					// A hemisphere byte other than N, S or "0" discards every record already read
					// and makes the whole call return null.
					if (NorS.equals("N") || NorS.equals("S") || NorS.equals("0")) {
						gpsInfo.setNSInd(NorS);
					} else {
						return null;
					}

					byte[] ewByte = new byte[1];
					rf.read(ewByte);
					String EorW = new String(ewByte);
					
					if (EorW.equals("E") || EorW.equals("W") || EorW.equals("0")) {
						gpsInfo.setEWInd(EorW);
					} else {
						return null;
						
					}

					System.out.println(EorW);

					// Skips the byte between the E/W letter and the latitude.
					rf.seek(rf.getFilePointer() + 1);
					
					// Encrypted coordinates are 20 bytes each, returned as 40 hex digits, plain
					// ones 4 bytes and 8 digits; neither is decrypted here.
					if(isEncrypted) {
						String lat = getEncryptedHexString(rf);
						gpsInfo.setLat(lat);		
						String log = getEncryptedHexString(rf);
						gpsInfo.setLog(log);
					}
					else{
						String lat = getHexString(rf);
						gpsInfo.setLat(lat);		
						String log = getHexString(rf);
						gpsInfo.setLog(log);
					}

					// gps 速度
					float gpsSpeedFloat = getDoubleVaule(rf);
					gpsInfo.setSpeed(gpsSpeedFloat);
					
					float gpsAggle = getDoubleVaule(rf);
					gpsInfo.setAngle(gpsAggle);
					
					records.add(gpsInfo);
				}
				return records;

			}
		
		} catch (IOException | InvalidFormatException | AssertionError e) {
		    // Parse or read failures are printed, and the method then falls through to return
		    // null.
		    e.printStackTrace();
		} finally {
			try {
				if (rf != null) {
					rf.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return null;

	}

	
	/**
	 * True when the last getGpsData call matched a key.
	 */
	public boolean isEncrypted() {
		return isEncrypted;
	}
	
	/**
	 * Key matched in the last call, or empty when none matched.
	 */
	public String getlatLongKey() {
		return latLongKey;
	}
	
	/**
	 * Reads one status byte as a one-character string in the platform charset; null if the read
	 * throws.
	 */
	private String getLocationFlag(RandomAccessFile raFile) {
		byte[] statusByte = new byte[1];
		String status = null;
		try {
			raFile.read(statusByte);
			status = new String(statusByte);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return status;
	}
	
	/**
	 * Reads four bytes and parses hex text built from the last byte to the first; returns -1 if
	 * the read throws.
	 */
	private Integer getInt(RandomAccessFile raFile) {
		byte[] intBytes = new byte[4];
		int value = -1;
		try {
			raFile.read(intBytes);
			byte[] hmb = ByteBuffer.wrap(intBytes).array();
			StringBuilder sb = new StringBuilder();
			
			for (int i = hmb.length - 1; i >= 0; i--) {
				sb.append(Integer.toHexString(hmb[i] & 0xFF));
			}
			System.out.println(sb.toString());

			value = Integer.parseInt(sb.toString(), 16);

		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return value;
	}

	
	/**
	 * Reads four bytes as a little-endian float, e.g. bytes 00 00 80 3F give "3f800000", which is
	 * 1.0f; 0.0f if the read throws.
	 */
	private float getDoubleVaule(RandomAccessFile rrf){
		
		byte[] gpsval = new byte[4];
		float gpsValF = 0.000000f;
		try {
			rrf.read(gpsval);
			StringBuilder sbU = new StringBuilder();
			for (int i = gpsval.length - 1; i >= 0; i--) {
				String convertStr = Integer.toHexString(gpsval[i] & 0xFF);
				if (convertStr.length() < 2) {
					convertStr = "0" + convertStr;
				}
				sbU.append(convertStr);
			}
			System.out.println(sbU.toString());

			int ABFloat = Integer.parseInt(sbU.toString(), 16);

			gpsValF = Float.intBitsToFloat(ABFloat);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return gpsValF;
	}
	
	
	/**
	 * Returns four bytes as 8 lowercase hex digits in file order, e.g. 12 34 AB 00 gives
	 * "1234ab00"; null if the read throws.
	 */
	private String getHexString(RandomAccessFile rrf) {
		
		byte[] latLongVal = new byte[4];
		String	validLatlong = null;
		try {
			rrf.read(latLongVal);
			StringBuilder sbU = new StringBuilder();
			for (int i = 0; i < 4; i++) {
				String convertStr = Integer.toHexString(latLongVal[i] & 0xFF);
				if (convertStr.length() < 2) {
					convertStr = "0" + convertStr;
				} 
				sbU.append(convertStr);
			}
			System.out.println(sbU.toString());

			validLatlong = sbU.toString();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return validLatlong;
	}
	
	
	/**
	 * Same as getHexString for 20 bytes, giving 40 hex digits.
	 */
	private String getEncryptedHexString(RandomAccessFile rrf) {
		
		byte[] latLongVal = new byte[20];
		String	validLatlong = null;
		try {
			rrf.read(latLongVal);
			StringBuilder sbU = new StringBuilder();
			for (int i = 0; i < 20; i++) {
				String convertStr = Integer.toHexString(latLongVal[i] & 0xFF);
				if (convertStr.length() < 2) {
					convertStr = "0" + convertStr;
				} 
				sbU.append(convertStr);
			}
			System.out.println(sbU.toString());

			validLatlong = sbU.toString();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return validLatlong;
	}
	
	
	/**
	 * 16进制表示的字符串转换为字符串
	 * 
	 * @param hexString
	 *            16进制表示的字符串
	 * @return 转换后的字符串
	 */
	public String hexStringToString(String hexString) {
		// Null or empty input returns null; an odd trailing digit is dropped since len is half the
		// length, e.g. "414" decodes only "41" to "A".
		if (hexString == null || hexString.equals("")) {
			return null;
		}
		hexString = hexString.replace(" ", "");
		int len = hexString.length() / 2;
		byte[] bytes = new byte[len];
		for (int i = 0; i < len; i++) {
			try {
				// A pair that is not hex is printed and leaves that byte as zero.
				bytes[i] = (byte) (Integer.parseInt(
						hexString.substring(i * 2, i * 2 + 2), 16) & 0xFF);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String temp = hexString;
		try {
			temp = new String(bytes, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * 截取16进制字符串中第一个"00"之前的部分
	 * 
	 * @param str
	 * @return string
	 */
	public String getValidString(String str) {
		String val = "";
		int strLen = str.length();
		// Steps two characters at a time, so only byte-aligned "00" pairs stop the scan, e.g.
		// "100a00ff" gives "100a", not "1" at the unaligned "00".
		for (int i = 0; i < strLen;) {
			String code = str.substring(i, i + 2);
			if ("00".equals(code)) {
				break;
			}
			val = val + code;
			i++;
			i++;
		}
		return val;
	}

	/**
	 * @Description: byte数组转成16进制字串
	 * @param src
	 * @return String
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		// Returns null for null or empty input rather than an empty string.
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				// Pads single-digit bytes so each byte is exactly two characters, which
				// getValidString relies on.
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	
	/**
	 * 
	 * 从iniPointer指定的位置起读取指定长度的二进制数据
	 * 
	 * @param iniPointer
	 * @param datalength
	 * @return
	 */
	public byte[] getRandomData(long iniPointer, int datalength) {
		// Uses the shared rf, so it only works during getGpsData; bytes past end of file stay
		// zero, and an IOException returns the array as it stands.
		byte[] data = new byte[datalength];
		try {
			rf.seek(iniPointer);
			rf.read(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}
}
