/*
 * Byte helpers: one drains an InputStream into a byte array, the other estimates an AMR file's
 * duration by hopping from frame header to frame header.
 */
package com.zyq.ttky.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class StreamTool {
	
	/**
	 * Copies 1024-byte chunks until read returns -1, then closes the caller's stream, so it cannot
	 * be reused afterwards.
	 */
	public static byte[] readInputStream(InputStream inStream) throws Exception{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) !=-1) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		return outStream.toByteArray();
	}


	public static long getAmrDuration(File file) throws IOException{
		long duration = -1;
		// AMR frame payload sizes by frame type; frames start after the 6-byte header, 20 ms each
		int[] packedSize = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
		RandomAccessFile randomAccessFile = null;
		try {
			randomAccessFile = new RandomAccessFile(file, "rw");
			long length = file.length();
			int pos = 6;
			int frameCount = 0;
			int packedPos = -1;
			byte[] datas = new byte[1];
			while (pos <= length) {
				randomAccessFile.seek(pos);
				if (randomAccessFile.read(datas, 0, 1) != 1) {
					// A failed read ends the walk and seeds duration from the byte length before
					// the frame time is added.
					duration = length > 0 ? ((length - 6) / 650) : 0;
					break;
				}
				// Bits 3–6 of the header byte give the frame type, e.g. 0x3C gives type 7, so pos
				// advances 31 + 1 = 32 bytes.
				packedPos = (datas[0] >> 3) & 0x0F;
				pos += packedSize[packedPos] + 1;
				frameCount++;
			}
			duration += frameCount * 20;
		} finally {
			if (randomAccessFile != null) {
				randomAccessFile.close();
			}
		}
		return duration;
	}
	
}
