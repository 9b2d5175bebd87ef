/*
 * Describes one block of goods detail content: an int type, a nested Content with text and image
 * strings, and a bottom-padding flag.
 */
package com.velbelio.model;

import java.io.Serializable;

public class GoodsInfo implements Serializable {
	private int type;
	private Content content;
	/**
	 * needPaddingBottom starts true for every new instance, so only blocks that explicitly set it
	 * to false lose the padding.
	 */
	private boolean needPaddingBottom = true;

	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public Content getContent() { return content; }
	public void setContent(Content content) { this.content = content; }
	public boolean isNeedPaddingBottom() { return needPaddingBottom; }
	public void setNeedPaddingBottom(boolean needPaddingBottom) { this.needPaddingBottom = needPaddingBottom; }

	public static class Content implements Serializable {
		private String text;
		private String img;

		public String getText() { return text; }
		public void setText(String text) { this.text = text; }
		public String getImg() { return img; }
		public void setImg(String img) { this.img = img; }
	}
}
