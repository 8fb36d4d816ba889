package com.igaworks.v2.core.popup.item;

/**
 * Overrides getUrl and setUrl to use imageUrl, so the inherited url field is never set, even through a
 * WebPopupItem reference.
 */
public class ImagePopupItem extends WebPopupItem{
	
	//이미지팝업 전용 URL
	private String imageUrl;
	
	//이미지 패스
	private int resourceId;
	
	//딥링크, 확장딥링크
	private String deeplink;
	
	public ImagePopupItem(){}

	public String getDeeplink() {
		return deeplink;
	}

	public void setDeeplink(String deeplink) {
		this.deeplink = deeplink;
	}

	public int getResourceId() {
		return resourceId;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	@Override
	public String getUrl() {
		return imageUrl;
	}

	@Override
	public void setUrl(String url) {
		this.imageUrl = url;
	}
}
