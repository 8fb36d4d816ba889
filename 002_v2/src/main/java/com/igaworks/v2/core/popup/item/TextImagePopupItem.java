/*
 * Holds a popup's text, URL, image resource id and deeplink as plain fields with unchecked
 * accessors.
 */
package com.igaworks.v2.core.popup.item;

public class TextImagePopupItem extends BasePopupItem{
	
	//텍스트 내용
    private String text;
    
    //url 주소
	private String url;
	
	//이미지 패스
    private int resourceId;
    
    //딥링크, 확장딥링크
	private String deeplink;

	/**
	 * Strings start null and resourceId starts at 0 until the setters run.
	 */
	public TextImagePopupItem(){}

	public String getText() {
		return text;
	}

	/**
	 * Stored as given; null and empty text are accepted.
	 */
	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getResourceId() {
		return resourceId;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	public String getDeeplink() {
		return deeplink;
	}

	public void setDeeplink(String deeplink) {
		this.deeplink = deeplink;
	}
}
