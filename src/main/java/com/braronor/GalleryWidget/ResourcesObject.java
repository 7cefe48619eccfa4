/*
 * Holds one gallery item's two local paths and its download address.
 */
package com.braronor.GalleryWidget;

public class ResourcesObject {
	public String smallLocalPath;
	public String largeLocalPath;
	public String downUrl;
}
