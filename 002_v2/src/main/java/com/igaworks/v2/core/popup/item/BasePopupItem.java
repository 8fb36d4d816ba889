/*
 * Holds the fields every popup item shares, a popup space key and an animation type, as plain
 * accessors with no checks.
 */
package com.igaworks.v2.core.popup.item;

import com.igaworks.v2.core.popup.PopupStrings.AnimationType;

public abstract class BasePopupItem {
	
	//popup space key
	private String popupSpaceKey;
	
	//animation
	private AnimationType animation;

	/**
	 * Both fields start null until the setters run.
	 */
	public BasePopupItem(){	}
	
	public String getPopupSpaceKey() {
		return popupSpaceKey;
	}

	public void setPopupSpaceKey(String popUpSpaceKey) {
		this.popupSpaceKey = popUpSpaceKey;
	}

	public AnimationType getAnimation() {
		return animation;
	}

	public void setAnimation(AnimationType animation) {
		this.animation = animation;
	}
}
