/*
 * Holds one menu entry of the shop home page, filled by fastjson. The JSONField names map the
 * server's snake_case keys onto these camelCase fields through the getters and setters.
 */
package com.velbelio.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

//魅商城分类实体
public class ShopHomeMenuItem implements Serializable {
	@JSONField(name="font_color")
	private String fontColor;
	/**
	 * menu_id parses into an int, so a missing key leaves it at 0.
	 */
	@JSONField(name="menu_id")
	private int menuId;
	@JSONField(name="new_cat_name")
	private String newCatName;
	/**
	 * Kept as the raw string sent under is_jump and never turned into a boolean, so any check on
	 * it is a string comparison.
	 */
	@JSONField(name="is_jump")
	private String isJump;
	@JSONField(name="jump_to")
	private String jumpTo;
	public String getFontColor() {
		return fontColor;
	}
	
	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}
	
	public int getMenuId() {
		return menuId;
	}
	
	public void setMenuId(int menuId) {
		this.menuId = menuId;
	}
	
	public String getNewCatName() {
		return newCatName;
	}
	
	public void setNewCatName(String newCatName) {
		this.newCatName = newCatName;
	}
	
    public String getIsJump() {
		return isJump;
	}
    
    public void setIsJump(String isJump) {
		this.isJump = isJump;
	}
    
    public String getJumpTo() {
		return jumpTo;
	}
    
    public void setJumpTo(String jumpTo) {
		this.jumpTo = jumpTo;
	}
}
