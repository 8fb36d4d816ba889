/*
 * Holds a link popup's URL, deeplink and image resource id, with plain accessors and no checks.
 */
package com.igaworks.v2.core.popup.item;

public class LinkPopupItem extends BasePopupItem{

	//링크팝업의 URL
	private String url;
	
	//딥링크, 확장 딥링크
	private String deeplink;
	
	//링크팝업의 이미지패스
	private int resourceId;
	
	public LinkPopupItem(){}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDeeplink() {
		return deeplink;
	}

	public void setDeeplink(String deeplink) {
		this.deeplink = deeplink;
	}

	/**
	 * Returns 0 when setResourceId was never called, the int field default.
	 */
	public int getResourceId() {
		return resourceId;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}
	
}
