/*
 * Keeps a flat list of string entries in one UTF-8 file, each stored as <key>value</key> with the
 * tag name fixed at construction. Every change reads the whole list or file, rebuilds the full
 * text in memory and overwrites the file through buildXml. Parsed values are trimmed and have
 * spaces turned into %20, and that form is what add, delete and keyExist compare against.
 */
package com.alleRix.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookMarkUtil {
	String strFilePath = "";
	String strKey = "";
	public BookMarkUtil(String strFilePath, String strKey)
	{
		this.strFilePath = strFilePath;

		// The path needs at least one '/'; the part before the last one is created as a folder,
		// e.g. "/sdcard/wpcollection/bookmark.xml" gives "/sdcard/wpcollection".
		String strFoldPath = strFilePath.substring(0, strFilePath.lastIndexOf("/"));
    	FileUtil.folderExistOrCreate(strFoldPath);
		
		this.strKey = strKey;
	}
	public Boolean add(String strContent)
	{
		Boolean b = false;
		
		// A duplicate returns false and leaves the file alone; otherwise the element is appended
		// to the existing text, or to an empty string when no file exists yet.
		if (keyExist(strContent))
			return b;
		
    	String strFileContent = getFileContentAll(strFilePath);
		strFileContent += "<"+ strKey + ">"+strContent + "</" + strKey + ">";
		buildXml(strFilePath, strFileContent);
		b = true;
		return b;
	}
	public void delete(String strContent)
	{
		// Rebuilds the file from the parsed list minus every entry equal to strContent, so all
		// duplicates go; the file is rewritten only if one matched, with kept entries in their
		// parsed form.
		List<String> list = getElementList();
		String strFileContent = "";
		
		Boolean bDelete = false;
		for (int i=0; i<list.size(); i++)
		{
			String strKeyTmp = list.get(i);
			if (!strKeyTmp.equals(strContent))
			{
				strFileContent += "<"+ strKey + ">"+strKeyTmp + "</" + strKey + ">";
			}
			else
			{
				bDelete = true;
			}
		}
		if (bDelete)
			buildXml(strFilePath, strFileContent);
	}
	
	public void delete(int iPos)
	{
		// Removes by zero-based position: entries a, b, c with iPos 1 leave a then c. An
		// out-of-range iPos matches nothing and nothing is written.
		List<String> list = getElementList();
		String strFileContent = "";
		
		Boolean bDelete = false;
		for (int i=0; i<list.size(); i++)
		{
			String strKeyTmp = list.get(i);
			if (i != iPos)
			{
				strFileContent += "<"+ strKey + ">"+strKeyTmp + "</" + strKey + ">";
			}
			else
			{
				bDelete = true;
			}
		}
		if (bDelete)
			buildXml(strFilePath, strFileContent);
	}
	
	public List<String> getElementList()
	{
		return getElementListByName(strFilePath, strKey);
	}
	
	/**
	 * The parameter hides the field of the same name and holds an entry value, not the tag name.
	 */
	private Boolean keyExist(String strKey)
	{
		List<String> list = getElementList();
		Boolean b = false;
		for (int i=0; i<list.size(); i++)
		{
			String strKeyTmp = list.get(i);
			if (strKeyTmp.equals(strKey))
			{
				b = true;
				break;
			}
		}
		return b;
	}
	
    private boolean buildXml(String xmlPath, String xml)
    {
            boolean result = true;
            String filePath = xmlPath;
    
            try
            {
            	filePath = filePath.toString();
            	File myFilePath = new File(filePath);
            	// A missing file is created first; PrintWriter then truncates and writes the whole
            	// text plus a line separator, and any exception yields false.
            	if(!myFilePath.exists())
            	{
            		myFilePath.createNewFile();
            	}
            	PrintWriter myFile = new PrintWriter(myFilePath,"UTF-8");
            	myFile.println(xml);
            	myFile.close();
            }
            catch (Exception e) 
            {
                    result = false;
            }
            return result;
    } 
    
	private String getFileContentAll(String filePathAndName){
        String fileContent = "";
 
        if( !FileUtil.fileExist(filePathAndName) ) return fileContent;
        try {
            fileContent = getFileContent(filePathAndName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileContent;
    }
	 
	  private String getFileContent(String filePathAndName) throws IOException{
	        StringBuffer content = new StringBuffer("");
	        FileInputStream fs = null;
	        InputStreamReader isr = null;
	        BufferedReader br = null;
	        try {
	            fs = new FileInputStream(filePathAndName);
	            isr = new InputStreamReader(fs, "UTF-8");
	            br = new BufferedReader(isr);
	            try {
	 
	                String data = "";
	                // readLine drops line ends, so lines are joined directly and an element split
	                // across lines still matches the single-line regex.
	                while((data = br.readLine())!=null){
	                    content.append(data );
	                }
	            } catch (IOException e) {
	                // A read error after opening is appended to the content as text; only a
	                // failure to open reaches the caller.
	                content.append(e.toString());
	            }
	        } catch(IOException e){
	            throw e;
	        }finally{
	            if (br != null)
	                br.close();
	            if (isr != null)
	                isr.close();
	            if (fs != null)
	                fs.close();
	        }
	        return content.toString();
	    }
	  
	private  List<String> getElementList(String content, String rootName){
	     String patt = "<"+rootName+">(.*?)</"+rootName+">";

	     List<String> list = new ArrayList<String>();
	     Pattern p = Pattern.compile(patt);
	     Matcher m = p.matcher(content);
	     while(m.find()) {
	    	 // Group 1 is the text between an opening tag and the nearest closing tag.
	    	 list.add(m.group(1).trim().replaceAll(" ", "%20"));
	     }
	     return list;
	}
		
    private List<String> getElementListByName(String fileName, String rootName)
    {
        List<String> list = new ArrayList<String>();

        if (!FileUtil.fileExist(fileName))
        {
                return list;
        }

        String strContent;
        try
        {
                strContent = getFileContent(fileName);
        }
        catch (IOException e)
        {
                e.printStackTrace();
                // An unreadable file is deleted and treated as an empty list.
                FileUtil.delFile(fileName);
                return list;
        }
        list = getElementList(strContent, rootName);
        return list;
}

}
