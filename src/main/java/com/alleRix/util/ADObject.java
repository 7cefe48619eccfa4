/*
 * Serializable ad configuration holding a version string, update flags, ad entries and an update
 * URL, with one shared instance per process. getShareAdObject lazily loads that instance from a
 * file named wall3 under filesDirPath, and SaveShareADObject writes it back there; all three
 * static methods synchronize on the class. filesDirPath is read on every load and save, so it must
 * be set before either.
 */
package com.alleRix.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ADObject implements Serializable {

	/**
	 * As inner, non-static classes, these hold a reference to their enclosing ADObject, so
	 * serializing one also serializes that outer object.
	 */
	public class AdIdItem implements Serializable {
		String IDName;
		int order;
	}

	public class AdItem implements Serializable {
		public int type;// 广告的类型
		public int spreadType;// 广告的跳转类型
		public String spreadLink;// 广告的超链接
		public String ImageID;// 资源ID
		public AdItem() {
			type = 0;
			spreadType = 0;
			spreadLink = "";
			ImageID = "";
		}
	}

	/**
	 * Static, so it is not part of the serialized state.
	 */
	public static String filesDirPath = "";
	// 版本号
	public String pkgVersion;
	// 更新广告状态
	public boolean updateStatus;
	// 广告类型
	public int adUpdateType;
	// 广告列表
	public List<AdIdItem> adIdList;
	public List<AdItem> adItemList;
	public int adItemListUpdateType;
	// 广告更新URL
	public String adUrl;
	
	public ADObject(){
		pkgVersion = "";
		updateStatus = true;
		adUpdateType = 0;
		adItemListUpdateType = 0;
		adUrl = "";
		adIdList = new ArrayList<AdIdItem>();
		adItemList = new ArrayList<AdItem>();
	}
	
	static ADObject shareAdObject = null;
	
	/**
	 * Read errors are swallowed and a null read leaves the field unset, so this can return null;
	 * in that case the load is tried again on the next call.
	 */
	public synchronized static ADObject getShareAdObject() {
		if (shareAdObject == null) {
			try {
				Object obj = FileSerializabelUtil.ReadObject(filesDirPath,
						"wall3");
				if (obj != null) {
					ADObject adobj = (ADObject) obj;
					ADObject.SetShareADObject(adobj);
				}
			} catch (Exception e) {

			}

		}

		return shareAdObject;
	}

	/**
	 * Null is ignored, so the shared instance cannot be cleared this way.
	 */
	public synchronized static void SetShareADObject(ADObject adObj) {
		if (adObj != null) {
			shareAdObject = adObj;
		}
	}

	public synchronized static void SaveShareADObject() {
		if (shareAdObject != null) {
			try {
				FileSerializabelUtil.SaveObject(filesDirPath, "wall3",
						shareAdObject);
			} catch (Exception e) {
			}
			
		}
	}

}
