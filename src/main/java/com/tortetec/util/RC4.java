/*
 * Decodes a Base64 string and runs the bytes through RC4, returning one char per byte. Three
 * instance methods differ only in their built-in key, and enRC4LuckyCamNext takes the key as a
 * parameter. Each call builds a fresh S-box, so calls share no state. getRandnum stands apart from
 * the cipher and produces an eight-digit random number.
 */
package com.tortetec.util;

import Decoder.BASE64Decoder;

import android.util.Log;

import java.io.IOException;
import java.util.Random;

public class RC4 {
	
	/**
	 * Builds eight random digits and parses them as an int. Leading zeros vanish, so "00412345"
	 * gives 412345, and the result lies between 0 and 99999999, well inside int range.
	 */
	public int getRandnum() {
		StringBuilder sb = new StringBuilder();
		Random rand = new Random(); // 产生一个随机的数
		for (int i = 0; i < 8; i++) {
			int randnum = rand.nextInt(10); // 取得0~9之间的数字
			sb.append(randnum);
		}
		int i = Integer.parseInt(sb.toString()); // 将字符串转成int型
		System.out.println(i);
		return i;
	}

	public String enRC4Meixin(String baseString) {
		StringBuffer stringBuffer = new StringBuffer();
		int y = 0;
		byte[] block = new byte[0];
		try {
			// If decoding fails, the stack trace is printed and block stays empty, so the method
			// returns an empty string; an empty input also yields "".
			block = new BASE64Decoder().decodeBuffer(baseString);
		} catch (IOException e) {
			e.printStackTrace();
		}
		/* 初始化key */
		String pwdKey = "RC4_KEY_PLACEHOLDER_1";
		
		int[] sBox = new int[256];
		for (int i = 0; i < sBox.length; i++) {
			sBox[i] = i;
		}
		
		// Key scheduling: each of the 256 steps adds one key char into y, repeating the key when
		// it is shorter, then swaps S[i] with S[y]. An empty key would make i % length divide by
		// zero.
		for (int i = 0; i < 256; i++) {
			
			y = (pwdKey.charAt(i % pwdKey.length()) + sBox[i] + y) % 256;
			int temp = sBox[i];
			sBox[i] = sBox[y];
			sBox[y] = temp;
		}
		int i = 0;
		int j = 0;
		// Keystream generation: for each byte, advance i, add S[i] into j, swap the two entries,
		// and XOR the byte with S[(S[i]+S[j]) % 256].
		for (int offset = 0; offset < block.length; offset++) {
			// 生成密钥流，并且转换成字符
			i = (i + 1) % 256;
			j = (j + sBox[i]) % 256;
			int temp = sBox[i];
			sBox[i] = sBox[j];
			sBox[j] = temp;
			int t = ((sBox[i] + (sBox[j] % 256)) % 256);
			int k = sBox[t];
			block[offset] = (byte) (block[offset] ^ k);

			
			// Each resulting char is also printed to standard output and logged one at a time.
			System.out.print((char)block[offset]);
			stringBuffer.append((char) block[offset]);
			Log.e("------", "" + (char) block[offset]);
		}
		return stringBuffer.toString();
	}
	
	
	/**
	 * Same algorithm as enRC4Meixin, with a different built-in key.
	 */
	public String enRC4BaoTuzhe(String baseString) {
		StringBuffer stringBuffer = new StringBuffer();
		int y = 0;
		byte[] block = new byte[0];
		try {
			block = new BASE64Decoder().decodeBuffer(baseString);
		} catch (IOException e) {
			e.printStackTrace();
		}
		/* 初始化key */
		String pwdKey = "RC4_KEY_PLACEHOLDER_2";
		
		int[] sBox = new int[256];
		for (int i = 0; i < sBox.length; i++) {
			sBox[i] = i;
		}
		
		for (int i = 0; i < 256; i++) {
			y = (pwdKey.charAt(i % pwdKey.length()) + sBox[i] + y) % 256;
			int temp = sBox[i];
			sBox[i] = sBox[y];
			sBox[y] = temp;
		}
		int i = 0;
		int j = 0;
		for (int offset = 0; offset < block.length; offset++) {
			// 生成密钥流，并且转换成字符
			i = (i + 1) % 256;
			j = (j + sBox[i]) % 256;
			int temp = sBox[i];
			sBox[i] = sBox[j];
			sBox[j] = temp;
			int t = ((sBox[i] + (sBox[j] % 256)) % 256);
			int k = sBox[t];
			block[offset] = (byte) (block[offset] ^ k);
			
			System.out.print((char)block[offset]);
			stringBuffer.append((char) block[offset]);
			
			Log.e("------", "" + (char) block[offset]);
		}
		return stringBuffer.toString();
	}
	
	/**
	 * Same algorithm as enRC4Meixin, with a different built-in key.
	 */
	public String enRC4LuckyCam(String baseString) {
		StringBuffer stringBuffer = new StringBuffer();
		int y = 0;
		byte[] block = new byte[0];
		try {
			block = new BASE64Decoder().decodeBuffer(baseString);
		} catch (IOException e) {
			e.printStackTrace();
		}
		/* 初始化key */
		String pwdKey = "RC4_KEY_PLACEHOLDER_3";
		
		int[] sBox = new int[256];
		for (int i = 0; i < sBox.length; i++) {
			sBox[i] = i;
		}
		
		for (int i = 0; i < 256; i++) {
			
			y = (pwdKey.charAt(i % pwdKey.length()) + sBox[i] + y) % 256;
			int temp = sBox[i];
			sBox[i] = sBox[y];
			sBox[y] = temp;
		}
		int i = 0;
		int j = 0;
		for (int offset = 0; offset < block.length; offset++) {
			// 生成密钥流，并且转换成字符
			i = (i + 1) % 256;
			j = (j + sBox[i]) % 256;
			int temp = sBox[i];
			sBox[i] = sBox[j];
			sBox[j] = temp;
			int t = ((sBox[i] + (sBox[j] % 256)) % 256);
			int k = sBox[t];
			block[offset] = (byte) (block[offset] ^ k);
			
			System.out.print((char)block[offset]);
			stringBuffer.append((char) block[offset]);
			
			Log.e("------", "" + (char) block[offset]);
		}
		return stringBuffer.toString();
	}
	
	/**
	 * Static variant that takes the key from the caller. A null key throws NullPointerException
	 * and an empty one throws ArithmeticException during key scheduling. Unlike the other three,
	 * it does not log each char.
	 */
	public static String enRC4LuckyCamNext(String baseString, String pwdKey) {
		StringBuffer stringBuffer = new StringBuffer();
		int y = 0;
		byte[] block = new byte[0];
		try {
			block = new BASE64Decoder().decodeBuffer(baseString);
		} catch (IOException e) {
			e.printStackTrace();
		}
		/* 初始化key */
		int[] sBox = new int[256];
		for (int i = 0; i < sBox.length; i++) {
			sBox[i] = i;
		}
		
		for (int i = 0; i < 256; i++) {
			
			y = (pwdKey.charAt(i % pwdKey.length()) + sBox[i] + y) % 256;
			int temp = sBox[i];
			sBox[i] = sBox[y];
			sBox[y] = temp;
		}
		int i = 0;
		int j = 0;
		for (int offset = 0; offset < block.length; offset++) {
			// 生成密钥流，并且转换成字符
			i = (i + 1) % 256;
			j = (j + sBox[i]) % 256;
			int temp = sBox[i];
			sBox[i] = sBox[j];
			sBox[j] = temp;
			int t = ((sBox[i] + (sBox[j] % 256)) % 256);
			int k = sBox[t];
			block[offset] = (byte) (block[offset] ^ k);
			
			System.out.print((char)block[offset]);
			stringBuffer.append((char) block[offset]);
			
		}
		return stringBuffer.toString();
	}
}
