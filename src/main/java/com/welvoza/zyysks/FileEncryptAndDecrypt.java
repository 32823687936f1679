/*
 * Scrambles and restores the start of a file in place. encryption reads the first encodeSize
 * bytes, returns them Base64-encoded as a key, and overwrites them with random bytes. decode
 * writes the key's decoded bytes back starting at offset 0. Restoring needs the key from the most
 * recent encryption of that file, because encrypting twice produces a key of the already-scrambled
 * bytes.
 */
package com.welvoza.zyysks;

import android.util.Base64;

import java.io.IOException;
import java.io.RandomAccessFile;

public class FileEncryptAndDecrypt {

    public static String encryption(String filepath,int encodeSize){
	    	String key ="";
	    	try {
	        RandomAccessFile randomFile = new RandomAccessFile(filepath,"rw");
	        byte[] b = new byte[encodeSize];
	        randomFile.read(b,0,encodeSize);
	        byte[] c=Base64.encode(b, Base64.DEFAULT);
	        key=new String(c,"UTF-8");
	        for (int i = 0; i < b.length; i++) {
	          randomFile.seek(i);
	          // 1 + random*191 truncates to an int from 1 to 191, so every replacement byte falls
	          // in that range.
	          randomFile.writeByte((int) (1 + Math.random() * (192 - 1)));
	        }
	        randomFile.close();
	      } catch (IOException e) {
	        e.printStackTrace();
	      }
	    	return key;
	    }
	    
	    public static void decode(String filepath,String key){
	    	try {
	        RandomAccessFile randomFile = new RandomAccessFile(filepath,"rw");
	        byte b[] = Base64.decode(key.getBytes("UTF-8"),Base64.DEFAULT);
	        for (int i = 0; i < b.length; i++) {
	          randomFile.seek(i);
	          randomFile.writeByte(b[i]);
	        }
	        randomFile.close();
	      } catch (IOException e) {
	        e.printStackTrace();
	      }
	    }
}
