/*
 * Downloads a URL, or an inclusive byte range [startPos, endPos] of it, into a local file on its
 * own thread. The constructor opens the output file and a first connection, and the whole-file
 * constructor reads the content length from that connection to set the range. run() enters
 * runControl(), which counts attempts and calls runCont() to send a Range request and copy the
 * stream. Read failures, timeouts and intercepts re-enter runControl(), and each retry resumes
 * from the advanced startPos. Progress is kept in bytesum and percent, and the output stream is
 * closed only when run() finishes.
 */
package com.alleRix.util;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.NumberFormat;

  public class Download extends Thread {
      /**
       * Set in initDownload and reused by every attempt in runCont to open a fresh connection.
       */
      URL url;
      //文件在网络上的大小
      private long downSize;
      //下载值
      private int byteread = 0;
      /**
       * Progress in percent from 0 to 100; for example, 1024 of 2048 bytes gives 50.0.
       */
      private double percent;
      /**
       * Bytes written across all attempts. It is never reset on retry, so it reaches downSize once
       * the whole range is written.
       */
      private long bytesum=0;
      //线程开始位置
      private long startPos=-1,endPos=-1;
      /**
       * Set false when an attempt cannot go on: the file or URL failed to open, retries ran out,
       * or a stop was requested.
       */
      private boolean flag=true;

      //网络路径
      private String webURL;
      //文件保存路径
      private String desFile,tmpFile;
      //文件流
      private FileOutputStream fsOutput;
      //最多尝试下载次数与当前次数
      private int iRunTotle=10, iRun=1;
      //拦截处理与结束标志
      private volatile boolean intercept=false,stop=false;


      private int index = 0;

      //当前反应时间
      private int timeout,percntInt;
      //重要参数在构造函数中给出，
      //用于线程在指定位置[startPos，endPos]
      //中下载文件
      public Download(int index,long startPos,long endPos,String strWebURL,String strDesFile){
          this.startPos=startPos;
          this.endPos=endPos;
          // The range is inclusive, so startPos 0 and endPos 1023 give 1024 bytes.
          downSize=endPos-startPos + 1;
          this.index = index;
          desFile=new String(strDesFile);
          webURL=new String(strWebURL);
          initDownload(strWebURL);
      }
      //重要参数在构造函数中给出，
      //用于一个线程完成整个文件的下载。
      public Download(int index,String strWebURL,String strDesFile){
          this.index = index;
          desFile=new String(strDesFile);
          webURL=new String(strWebURL);
          // initDownload must run first because it opens conn, which getFileSize reads.
          initDownload(strWebURL);
          // getContentLength yields -1 when the length is unknown, which gives endPos -2 and
          // downSize -1.
          downSize = getFileSize(strWebURL);
          this.startPos = 0;
          this.endPos = downSize - 1;
      }
      //RUN
      public void run() {
    	  try {
    		  runControl();
    	  } finally {
    		  // Retries recurse inside runControl, so the same output stream stays open across all
    		  // attempts and is closed only here.
    		  closeQuietly(fsOutput);
    	  }
      }
      
      private void runControl(){
	        // iRun starts at 1 and rises before each attempt, so with iRunTotle 10 at most nine
	        // attempts run (iRun 2 through 10).
	        iRun++;
	        if(iRun>iRunTotle){
	        	setFlag(false); //没有继续下载了，再怎么试下载也不行
            	return;
	        }
	        runCont();
      }

      //初始化文件下载路径，设置tmp
      private void initDownload(String strWebURL){
          // The folder part of desFile, including the last '/'. With no '/' this is an empty
          // string.
          String strFoldTmp=desFile.substring(0, desFile.lastIndexOf("/")+1);
          FileUtil.folderExistOrCreate(strFoldTmp); //检测文件路径是否存在，不存在则生成
          System.out.print("Dwonload.initdown: strFoldTmp="+strFoldTmp+", desFile="+desFile);
          try {
              tmpFile=desFile;
              // tmpFile equals desFile, so bytes go straight to the final path; the file is
              // opened, and truncated, at construction.
              fsOutput = new FileOutputStream(tmpFile);
          } catch (FileNotFoundException e) {
              e.printStackTrace();
              setFlag(false); //没有继续下载了，再怎么试下载也不行
          }
          try {
              url = new URL(strWebURL);
              conn=null;
              try {
                  conn = url.openConnection();
              } catch (SocketTimeoutException e) {
                  setFlag(false);
              } catch (IOException e) {
                  e.printStackTrace();
                  setFlag(false);
              }
          } catch (MalformedURLException e1) {
              e1.printStackTrace();
              setFlag(false); //没有继续下载了，再怎么试下载也不行
          }
      }

      URLConnection conn = null;
      //获取文件大小，与设置下载起始位
      private int getFileSize(String strWebURL){
    	  int fsize = 0;
          try {
            //获取文件大小
            fsize = conn.getContentLength(); 
            // The connection used for the length is closed here, since runCont opens its own
            // connection for the data.
            if(conn instanceof HttpURLConnection) ((HttpURLConnection)conn).disconnect();
        } catch (Exception e1) {
            e1.printStackTrace();
            setFlag(false); //没有继续下载了，再怎么试下载也不行
        }
          return fsize;
      }
      
      //开始下载
      private void runCont(){
    	  	try {
                conn=null;
                conn= url.openConnection();
                // Connecting waits up to 10 s and each read up to 20 s. A read timeout ends in the
                // IOException handler below, which retries.
                conn.setConnectTimeout(10*1000);
                conn.setReadTimeout(20*1000);
          } catch (SocketTimeoutException e1) {
				runControl();
				return;
		  } catch (IOException e) {
			  throw new RuntimeException(e);
		  }finally{
              NumberFormat formatter = new DecimalFormat("0");
              // startPos advances by every byte written, so a retry requests only the rest of the
              // range. DecimalFormat("0") prints the whole number without grouping separators.
              // An unknown length (downSize -1) asks for the rest of the file from startPos.
              String strRange = "bytes=" + formatter.format(startPos) + "-" + (downSize < 0 ? "" : formatter.format(endPos));
              conn.setRequestProperty("Range",strRange);
              //得到连接超时时间
              timeout=conn.getConnectTimeout();
              
              //得到输入流
              InputStream inStream = null;
			try {
				inStream = conn.getInputStream();
				//获取自开始下载位置，读取文件
	              byte[] buffer = new byte[1024];
	              // byteread is a field, so after the loop it shows whether the stream ended (-1)
	              // or the loop broke out early.
	              while ( (byteread = inStream.read(buffer)) != -1) {
	            	  //当前文件的实际大小
	            	  if(stop){ //结束，不下载
	            		  // Blocks any further attempt if runControl is reached again.
	            		  iRun=iRunTotle; //结束循环
	            		  setFlag(false); //没有继续下载了，再怎么试下载也不行
	            		  break; //直接跳出
	            	  }  else if(intercept){ //当前线程不再下载，拦截处理
	            		  // Starts a new attempt from the current startPos before this loop exits,
	            		  // and the nested attempt runs to its end first.
	            		  runControl();
	            		  break;
	            	  } else {
	            		  bytesum += byteread;
	            		  //判断是否完整下载完
	                	  if(bytesum==downSize){
	                		  if(!tmpFile.equals(desFile)) FileUtil.fileRename(tmpFile, desFile);
	                		  setPercent(100);
	                	  } else setPercent((double)bytesum/(double)downSize*100);
	                	  fsOutput.write(buffer, 0, byteread);
	                	  startPos+=byteread;
	            	  }
	              }
	              // With an unknown length, the end of the stream is the end of the file.
	              if(byteread == -1 && downSize < 0) setPercent(100);
	              closeQuietly(inStream);
	              if(stop){
        			  	conn=null;
                  	url=null;
	            	}
			} catch (IOException e) {
				closeQuietly(inStream);
				// Any read or connection error starts another attempt, which resumes at startPos
				// as advanced by the bytes already written.
				runControl();
			}
	      }
      }

      //拦截当前线程的下载
      public void runIntercept(boolean iFlag){
    	  // intercept is volatile and is checked after each buffer read, so a change takes effect
    	  // on the running loop's next read.
    	  intercept=iFlag;
      }
      //结束，中断线程下载
      public void runStop(boolean iFlag){
    	  stop=iFlag;
      }

      private void closeQuietly(Closeable c){
    	  if(c==null) return;
    	  try {
    		  c.close();
    	  } catch (IOException e) {
    		  e.printStackTrace();
    	  }
      }
      
  	public int getInt(double b){
  		// Rounds half up for non-negative values by adding 0.5 and cutting the decimal string at
  		// '.': 2.5 becomes "3.0" and then 3, while 2.4 becomes "2.9" and then 2.
  		String strb= (b+0.5)+"";
  		return Integer.parseInt(strb.substring(0,strb.indexOf('.')));
  	}

      //下载百分比
      public double getPercent() {return percent;}
      //获取超时时间
      public int getTimeOut() {return timeout;}

      public void setPercent(double percent) {this.percent = percent;}
      public boolean isFlag() {return flag;}
      public void setFlag(boolean flag) {this.flag = flag;}
      
      public long getStartPos() {return startPos;}
      /**
       * The int argument widens to long, so only values up to Integer.MAX_VALUE can be set here.
       */
      public void setStartPos(int startPos) { this.startPos = startPos; }
      public long getEndPos() {
          return endPos;
      }
      public void setEndPos(int endPos) {
          this.endPos = endPos;
      }
      public long getBytesum() {
          return bytesum;
      }

  }
