/*
 * Appends timestamped log messages to a text file on external storage through one shared instance.
 * getInstence creates the singleton lazily, setFilePath picks and creates the directory and file,
 * and printLogToFile appends to that file. So setFilePath must be called before any logging.
 */
package com.lanvolin.squirrelaccountbook.utils;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/***
 * 类说明：将关键的工作日志写在 文件中
 */
@SuppressLint("SimpleDateFormat")
public class FileLogUtil {

    /**
     * Default log directory, used when setFilePath gets a null or empty directory.
     */
    public static final String mFileLogPathRoot = Environment.getExternalStorageDirectory() + File.separator + Constants.FILELOGPATH;
    public static final String mFileLogPath = null;

    private static FileLogUtil INSTENCE = null;
    
    private File file = null;
    private File logFile = null;
    
    private FileLogUtil(){
    	
    }
    
    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static FileLogUtil getInstence(){
    	if(INSTENCE == null){
    		synchronized (FileLogUtil.class) {
	    		if (INSTENCE == null) {  
	    			INSTENCE = new FileLogUtil();
	            }
			}
    	}
        
        return INSTENCE;
    }

    /**
     * Null or empty arguments fall back to mFileLogPathRoot and "SongshuLog.txt". Missing
     * directories and the file are created, and a failure to create the file is only printed.
     */
    public void setFilePath(String fileNameDir,String fileName){
    	if(fileNameDir == null || fileNameDir.equals("")){
    		fileNameDir = mFileLogPathRoot;
    		file = new File(fileNameDir);
    	} else {
    		file = new File(fileNameDir);
    	}
    	
		if(file != null && !file.exists()) {
			file.mkdirs();
		}
    	
		if(fileName == null || fileName.equals("")){
    		fileName = "SongshuLog.txt";
    	}
		
		logFile = new File(file, fileName);
		
		if(!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    }
    
    public void printLogToFile(String msg){
    	FileWriter writer = null;
    	// A new formatter is made on each call, so callers share no formatter state.
    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); // 设置时间格式
    	try {
			// Opens the file in append mode and writes the time, the message and blank-line
			// separators. The writer is closed in finally even when writing fails.
			writer = new FileWriter(logFile, true);
    		writer.write(format.format(new Date())
    				+ "\n\n" + msg + "\n\n\n\n");
    		writer.flush();
        } catch (FileNotFoundException e1) {
        	e1.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        } finally {
        	if (writer != null) {
        		try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				} 
        	}
        }
    }
}
