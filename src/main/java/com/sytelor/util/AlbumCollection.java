/*
 * Serializable catalogue of image albums, each a class name with a list of image entries, shared
 * as one lazily loaded instance stored in a file named a1.c under AlbumSDSavePath. Entries build a
 * download address and a save path from the static path fields. Albums and images are matched by
 * name with case ignored, so adding a repeat replaces or rejects it rather than duplicating it.
 */
package com.sytelor.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//图片相册

public class AlbumCollection implements Serializable{
	public static String networkBaseUrl="";  //图片网络基地址
	public static String AlbumLoaclSavePath="";
	public static String AlbumSDSavePath="/sdcard/wpcollection/Download/";
	public static String filesDirPath="";
	
	public class ImageObject implements Serializable
	{
		public String className="";
		public String imageName;
		public String imageMd5="";
		
		
		
		public String getSavePath()
		{
			String ret="";
			if(className.equalsIgnoreCase("LocalFiles://"))
				ret=AlbumLoaclSavePath+imageName;
			else
				ret=AlbumSDSavePath+imageMd5;
			
			return ret;
		}
		
		public String getUrl()
		{
			String ret="";
			
			// Plain concatenation: base "B/", class "C/" and name "x.jpg" give "B/C/x.jpg", so
			// each part must carry its own separators.
			ret=networkBaseUrl+className+imageName;
			return ret;
		}
		
	}
	
	
	
	
	
	public class AlbumImageObject implements Serializable
	{
		public String className;
		public List<ImageObject> imageList=new ArrayList<ImageObject>();
		
		
		public boolean addImageObject(ImageObject obj)
		{
			boolean ret=false;
			for(int i=0;i<imageList.size();i++)
			{
				ImageObject imgObj=imageList.get(i);
				// Returns false and adds nothing when an entry with the same image name and class,
				// case ignored, already exists.
				if(imgObj.imageName.equalsIgnoreCase(obj.imageName) && imgObj.className.equalsIgnoreCase(obj.className))
				{
					ret=false;
					return ret;
				}
			}
			ret=true;
			imageList.add(obj);
			
			return ret;
		}
	}
	
	
	
	
	List<AlbumImageObject> albumMaps=new ArrayList<AlbumImageObject>();
	public int getAlbumMapSize()
	{
		return this.albumMaps.size();
	}
	
	public AlbumImageObject getAlbumImageObject(int Id)
	{
		AlbumImageObject albumImgObj=null;
		// An index outside the list gives null rather than throwing.
		if(Id>=0 && Id<albumMaps.size())
			albumImgObj=albumMaps.get(Id);
		
		return albumImgObj;
	}
	
	public void addAlbumImageObject(AlbumImageObject albumImgObj)
	{
		if(albumImgObj!=null)
		{
			// An existing album with that class name keeps its place but takes the new album's
			// images; the passed object itself is then not stored.
			AlbumImageObject albList=this.getAlbumImageObject(albumImgObj.className);
			if(albList==null)
			{
				albumMaps.add(albumImgObj);
			}
			else
			{
				albList.imageList.clear();
				albList.imageList.addAll(albumImgObj.imageList);
			}
		}
	}
	
	public AlbumImageObject getAlbumImageObject(String className)
	{
		for(int i=0;i<albumMaps.size();i++)
		{
			AlbumImageObject albumImgObj=albumMaps.get(i);
			if(albumImgObj.className.equalsIgnoreCase(className))
				return albumImgObj;
		}
		return null;
	}
	
	
	static AlbumCollection shareAlbumCollection=null;
	
	public static synchronized AlbumCollection getShareAlbumCollection()
	{
		if(shareAlbumCollection==null)
		{
			try {

				Object obj=FileSerializabelUtil.ReadObject(AlbumCollection.AlbumSDSavePath,"a1.c");
				if(obj!=null)
				{
					shareAlbumCollection=((AlbumCollection)obj);
				}
			
				
			} catch (Exception e) {
				e.printStackTrace();
				
				// Any read failure or empty result leaves a new empty collection, so this method
				// never returns null.
				shareAlbumCollection=new AlbumCollection();
			}
		
			if(shareAlbumCollection==null)
				shareAlbumCollection=new AlbumCollection();
		}
		
		return shareAlbumCollection;
	}
	
	public static synchronized void SaveShareAlbumCollection()
	{
		if(shareAlbumCollection!=null)
		{
			try {
				
				FileSerializabelUtil.SaveObject(AlbumCollection.AlbumSDSavePath,"a1.c", shareAlbumCollection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
