package com.norvatra.parser.tools;

import java.util.ArrayList;

public class MovTest {

	public static void main(String[] args) {

		 ArrayList<RMCInfo> aai =(ArrayList<RMCInfo>) GpsSolver.getInstance().getGpsData(
				 "D:\\Rev\\2018_0401_190910_216.MP4");
			
		if(aai == null) {
			return;
		}
		
		for (int i = 0; i < aai.size(); i++) {

			RMCInfo  info = aai.get(i);
			System.out.println("经度:" + info.getLog());
			System.out.println("纬度:" + (aai.get(i)).getLat());
			System.out.println("速度:" + info.getSpeed());
			System.out.println("时间: 20" + info.getYear()+"/"+info.getMonth()+"/"+info.getDay()
					+"\n"+"时间:"+info.getHour()+"/"+info.getMinute()+"/"+info.getSecond());

		}

	}

}
