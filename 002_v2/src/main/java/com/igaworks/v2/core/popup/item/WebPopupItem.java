/*
 * Adds a single URL to the shared popup fields; ImagePopupItem redirects these accessors.
 */
package com.igaworks.v2.core.popup.item;

public class WebPopupItem extends BasePopupItem{
	
	//웹팝업 전용 URL
	private String url;
	
	public WebPopupItem(){}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
}
