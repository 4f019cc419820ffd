/*
 * Parses one fixed MP4 path and prints the moov container atom through its toString, letting parse
 * errors propagate out of main.
 */
package com.norvatra.parser.tools;

import com.norvatra.parser.ContainerAtom;
import com.norvatra.parser.File;
import com.norvatra.parser.InvalidFormatException;

import java.io.IOException;

public class Mp4Info {

	public static void main(String[] args) throws IOException, InvalidFormatException {

		
		File file=new File("D:\\Rev\\2018_0115_161537_135.mp4");
		ContainerAtom moovAtom = file.getMovie().getMoovAtom();
		
		System.out.println(moovAtom);
	}

}
