/*
 * Serializable catalog of image folders, each holding image entries with a name, a folder name and
 * an MD5, kept as one shared instance per process. getShareAlbumCollection lazily deserializes
 * that instance from a1.c under AlbumSDSavePath and falls back to an empty collection, so it never
 * returns null. SaveShareAlbumCollection writes it back to the same place. Folder lookups and
 * duplicate-image checks both compare names case-insensitively. The static path fields are not
 * serialized, and callers set them before paths or URLs are built.
 */
package com.alleRix.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumCollection implements Serializable
{	
	
	public static String AlbumLoaclSavePath = "";//存放本地图像数据的路径
	public static String AlbumSDSavePath = "/sdcard/wpcollection/Download/";//存放网络下载数据的路径
	public static String networkBaseUrl  = "";//基础网络路径，即：服务器端路径
	public static String filesDirPath = "";
	
	public class ImageObject implements Serializable
	{
		public String imageName;//在不同的容器内，代表不同的变量(若是网络，则代表值;若是本地，代表名称)
		public String className;//所属的目录名
		public String imageMd5;//图像的MD5值，唯一标识这个图像
		
		public ImageObject()
		{
			className = "";
			imageMd5 = "";
		}
		
	
		
		
		public String getSavePath()
		{
			String str = "";
			if( className.equalsIgnoreCase("LocalFiles://") )
			{
				str = AlbumLoaclSavePath + imageName;
			}
			else
			{
				str = AlbumSDSavePath + imageMd5;
			}
			return str;
		}
		/**
		 * Plain concatenation with no separators added, so the base URL and className must carry
		 * their own slashes: base B/, class a/ and name b.jpg give B/a/b.jpg.
		 */
		public String getUrl()
		{
			return AlbumCollection.networkBaseUrl + this.className + this.imageName;
		}
	}
	
	
	
	public class AlbumImageObject implements Serializable
	{
		//文件夹名
		public String className;
		
		public List<ImageObject> imageList;
		
		/**
		 * Returns false and leaves the list unchanged when an entry with the same imageName and
		 * className, ignoring case, is already present; the MD5 is not compared.
		 */
		public boolean addImageObject(ImageObject obj)
		{
			boolean isScuc = true;
			//对图像名称比较相同，并且所属的目录也实现相同，则此添加操作失败
			for(int i = 0; i < imageList.size(); i++)
			{
				ImageObject imgObj = imageList.get(i);
				if( imgObj.imageName.equalsIgnoreCase(obj.imageName) && imgObj.className.equalsIgnoreCase(obj.className) )
				{
					isScuc = false;
					break;
				}
			}
			if( isScuc )
			{				
				imageList.add(obj);
			}
			return isScuc;
		}
		
		public AlbumImageObject()
		{
			imageList = new ArrayList<ImageObject>();
		}
	}
	
	/**
	 * Folders in insertion order; lookup by name is a linear scan.
	 */
	List<AlbumImageObject> albumMaps;
	public int getAlbumMapSize()
	{
		return this.albumMaps.size();
	}
	
	/**
	 * An out-of-range index returns null instead of throwing.
	 */
	public AlbumImageObject getAlbumImageObject(int inx)
	{
		AlbumImageObject obj = null;
		if( inx >= 0 && inx < albumMaps.size() )
		{
			obj = albumMaps.get(inx);
		}
		
		return obj;
	}
	
	/**
	 * When a folder with the same name, ignoring case, already exists, it keeps its identity and
	 * its image list is replaced with the new object's entries, so the passed object itself is not
	 * stored. A new name appends the object as it is.
	 */
	public void addAlbumImageObject(AlbumImageObject albumImgObj)
	{
		if( albumImgObj != null )
		{
			AlbumImageObject obj = this.getAlbumImageObject(albumImgObj.className);
			if( obj == null )
			{
				albumMaps.add(albumImgObj);
			}
			else
			{
				obj.imageList.clear();
				obj.imageList.addAll(albumImgObj.imageList);
			}
		}		
	}
	
	/**
	 * Returns the first folder whose name matches ignoring case, or null when none does.
	 */
	public AlbumImageObject getAlbumImageObject(String className)
	{
		AlbumImageObject obj = null;
		for(int i = 0; i < albumMaps.size(); i++)
		{
			obj = albumMaps.get(i);
			if( obj.className.equalsIgnoreCase(className) )
			{
				return obj;
			}
		}
		return null;					
	}
	
	public AlbumCollection()
	{
		albumMaps = new ArrayList<AlbumImageObject>();
	}
	
	//===================================================================
		static AlbumCollection shareAlbumCollection = null ;
		
		
		/**
		 * Any read error is printed and treated as no saved data, so a missing or unreadable file
		 * yields a fresh, empty collection.
		 */
		public synchronized static AlbumCollection getShareAlbumCollection(){
			if( shareAlbumCollection == null ){
				
					try {
						Object obja = FileSerializabelUtil.ReadObject(AlbumCollection.AlbumSDSavePath, "a1.c");
						if (obja != null) {
							shareAlbumCollection = (AlbumCollection ) obja;
						}
						
						
					} catch (Exception exz) {

						exz.printStackTrace();
						shareAlbumCollection = null;
					}
					if( shareAlbumCollection == null ){
						shareAlbumCollection = new AlbumCollection();
					}
				
			}
			return shareAlbumCollection;
		}

		
		/**
		 * Does nothing until getShareAlbumCollection has created the shared instance; write errors
		 * are only printed.
		 */
		public synchronized static void SaveShareAlbumCollection()
		{
			if( shareAlbumCollection != null )
			{
				try
				{
					FileSerializabelUtil.SaveObject(AlbumSDSavePath, "a1.c", shareAlbumCollection);					
				}catch (Exception exz){
					exz.printStackTrace();
				}
			}
		}
}
