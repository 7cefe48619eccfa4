/*
 * Serializable set of ad settings and ad lists shared as one instance per process.
 * getShareAdObject loads it lazily from a file named wall3 under filesDirPath, SetShareADObject
 * swaps in another, and SaveShareADObject writes the current one back to that file, so
 * filesDirPath must be set before first use.
 */
package com.sytelor.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ADObject implements Serializable{
	
	public static String filesDirPath="";
	
	public class AdIdItem implements Serializable{
		int order;
		String IDName;
	}
	
	public class AdItem implements Serializable
	{
		public int type=0;
		public int spreadType=0;
		public String spreadLink="";
		public String ImageID="";
	}
		
	public String pkgVersion="";
	public boolean updateStatus=true;
	public int adUpdateType=0;
	public int adItemListUpdateType=0;
	public String adUrl="";
	
	public List<AdIdItem> adIdList=new ArrayList<AdIdItem>();
	public List<AdItem> adItemList=new ArrayList<AdItem>();
	
	
	static ADObject shareAdObject=null;
	
	public static synchronized ADObject getShareAdObject()
	{
		// Read errors are ignored; if nothing loads, null is returned and the next call tries the
		// file again.
		if(shareAdObject==null)
		{
			try {

				Object obj=FileSerializabelUtil.ReadObject(ADObject.filesDirPath,"wall3");
				if(obj!=null)
				{
					SetShareADObject((ADObject)obj);
				}
			
				
			} catch (Exception e) {
				
			}
		
		}
		
		return shareAdObject;
	}
	
	public static synchronized void SetShareADObject(ADObject adObj)
	{
		// A null argument is ignored, so the shared object cannot be cleared this way.
		if(adObj!=null)
			shareAdObject=adObj;
	}
	
	public static synchronized void SaveShareADObject()
	{
		if(shareAdObject!=null)
		{
			try {
				FileSerializabelUtil.SaveObject(ADObject.filesDirPath,"wall3", shareAdObject);
			} catch (Exception e) {
			
			}
		}
	}

}
