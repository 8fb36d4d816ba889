/*
 * Describes a carousel popup with arrays of image URLs, image resource ids and deeplinks, each
 * null until set.
 */
package com.igaworks.v2.core.popup.item;

public class CarouselPopupItem extends BasePopupItem{
	
	//캐러셀팝업의 URL들
    private String[] urls;
    
    //캐러셀팝업의 이미지패스들
    private int[] resourceIds;
    
    //딥링크, 확장딥링크 배열
    private String[] deeplinks;

	public CarouselPopupItem(){}

	public String[] getUrls() {
		return urls;
	}

	/**
	 * Stores the caller's array itself, so later changes to it show through here; the other
	 * setters do the same.
	 */
	public void setUrls(String[] urls) {
		this.urls = urls;
	}

	public int[] getResourceIds() {
		return resourceIds;
	}

	public void setResourceIds(int[] resources) {
		this.resourceIds = resources;
	}

	public String[] getDeeplinks() {
		return deeplinks;
	}

	public void setDeeplinks(String[] deeplinks) {
		this.deeplinks = deeplinks;
	}

}
