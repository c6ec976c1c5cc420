/*
 * Writes and reads whole files by name in the public Downloads directory of external storage. Both
 * methods catch I/O errors, print the stack trace and report failure through their return value
 * instead of throwing.
 */
package com.lanvolin.squirrelaccountbook.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ExUtils {

	/**写入数据到外部存储器**/
	public static boolean writeSdcard(byte[] content,String fileName){
		File file = new File(Environment.
				getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
		FileOutputStream fileOutputStream=null;
		try {
			// Opening without append replaces any existing file of that name. true is returned
			// only after the whole array has been written.
			fileOutputStream=new FileOutputStream(file);
			fileOutputStream.write(content);
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(fileOutputStream!=null){
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}	
			}
		}
		// Reached only when opening or writing the file threw.
		return false;
	}

	/**读取外部存储器里面的数据**/
	public static byte[] readSdcard(String fileName){
		File file = new File(Environment.
				getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
		ByteArrayOutputStream byteArrayOutputStream=null;
		FileInputStream fileInputStream=null;
		try {
			// The file is copied into memory in 1 KB chunks until read returns -1 at end of file,
			// so the result holds the whole file.
			byteArrayOutputStream = new ByteArrayOutputStream();
			fileInputStream = new FileInputStream(file);  
			byte [] buffer = new byte [1024];  
			int len;  
			while ((len = fileInputStream.read(buffer)) != -1) {  
				byteArrayOutputStream.write(buffer, 0, len); 
				byteArrayOutputStream.flush();
			} 
			return byteArrayOutputStream.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(fileInputStream!=null){
				try {
					fileInputStream.close();
					byteArrayOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}	
			}
		}
		// null means the file was missing or a read failed; an empty file returns an empty array
		// instead.
		return null;
	}
	
}
