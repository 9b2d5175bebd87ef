package com.velbelio.model;

/*
	isCheck是选中状态
	payNote是要提交的打包文案
 */
public class PackModel {
	/**
	 * Public fields with no accessors; a new instance starts unchecked with a null note.
	 */
	public boolean isCheck;
	public String payNote;
}
