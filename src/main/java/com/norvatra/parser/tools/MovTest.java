/*
 * Runs getGpsData on one fixed file path and prints the result: hex for a raw MP4 box, otherwise
 * each record's longitude, latitude, speed, date and time.
 */
package com.norvatra.parser.tools;

import java.util.ArrayList;

public class MovTest {

	public static void main(String[] args) {

		 Object data = GpsSolver.getInstance().getGpsData(
				 "D:\\Rev\\2018_0401_190910_216.MP4");
		// An .MP4 gives the raw 'gps ' box (byte[]), a .MOV the records.
		if (data instanceof byte[]) {
			System.out.println(GpsSolver.bytesToHexString((byte[]) data));
			return;
		}
		// A null result passes this unchecked cast and is caught by the check below.
		ArrayList<RMCInfo> records = (ArrayList<RMCInfo>) data;
			
		if(records == null) {
			return;
		}
		
		for (int i = 0; i < records.size(); i++) {

			RMCInfo  info = records.get(i);
			System.out.println("经度:" + info.getLog());
			System.out.println("纬度:" + (records.get(i)).getLat());
			System.out.println("速度:" + info.getSpeed());
			// The year is printed after a literal "20".
			System.out.println("时间: 20" + info.getYear()+"/"+info.getMonth()+"/"+info.getDay()
					+"\n"+"时间:"+info.getHour()+"/"+info.getMinute()+"/"+info.getSecond());

		}

	}

}
