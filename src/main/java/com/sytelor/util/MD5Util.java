package com.sytelor.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Util {
	public static String getStringMd5(String sourceString){
		// Encodes with the platform default charset, so the same text can hash differently across
		// charsets.
		return getMd5(sourceString.getBytes());
	}
	
	/**
	 * Buffers the whole stream in memory and always closes it. A read error is rethrown as an
	 * unchecked exception, so no digest of a partial stream is returned.
	 */
	public static String getInputStreamMd5(InputStream sourceStream){
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
		    byte[] b = new byte[1024];
		    int n;
		    while((n = sourceStream.read(b))!=-1){
		        out.write(b,0,n);
		    }
		}catch(IOException e){
			throw new IllegalStateException(e);
		}catch(Exception e){
			
		}finally{
		    if (sourceStream != null) {
		        try {
		        	sourceStream.close();
		        } catch (Exception e) {
		        }
		    }
		}
        return getMd5(out.toByteArray());
	}
	
	public static String getMd5(byte[] sourceBytes){
		StringBuilder buf = new StringBuilder();
		try {
			
			//在使用MessageDigest之前，需要先告诉它摘要算法是什么，这经有MD2,MD5,SHA-1三种，在这里我们使用MD5：
			MessageDigest md5 = MessageDigest.getInstance("MD5");

			//这一步是对需要做摘要任务的数据的更新，可以是多次：
			md5.update(sourceBytes);

			 byte[] bytes = md5.digest();//这一条是最后一次对数据的更新，以及返回摘要后数据的摘要，这里是用byte类型表示的 
			 
			for(int i=0;i<bytes.length;i++){
				 // & 0xFF drops the sign, and single digits are zero-padded, so 0x0A becomes "0a".
				 // The result is 32 lowercase hex characters.
				 String s = Integer.toHexString(bytes[i] & 0xFF);
				 if(s.length()==1){
				       buf.append("0");
				 }
				 buf.append(s);
		     }
		} catch (Exception e) {
		}
		
		// Returns an empty string if MD5 is unavailable.
		return buf.toString();
		
	}


}
