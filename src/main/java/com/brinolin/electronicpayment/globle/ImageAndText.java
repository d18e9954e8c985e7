/*
 * Immutable pair of a drawable resource id and a label, set in the constructor and only read
 * afterwards.
 */
package com.brinolin.electronicpayment.globle;

/**
 * 左侧菜单的一项：图标资源id和文字
 */
public class ImageAndText {
	private int imageId;
	private String text;

	public ImageAndText(int imageId, String text) {
		this.imageId = imageId;
		this.text = text;
	}

	public int getImageId() {
		return imageId;
	}

	public String getText() {
		return text;
	}
}
