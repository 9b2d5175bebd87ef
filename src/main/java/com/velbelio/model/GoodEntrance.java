/*
 * Describes one entry tile: its cover id, image and name, a dataType string, an isSingle flag held
 * as an int, and two nested holders for context and parameters. The TYPE constants are string
 * values that dataType can be compared against. The setter does not check them, so any string is
 * stored. Both nested classes declare no fields, so they serialize with no data of their own.
 */
package com.velbelio.model;

import java.io.Serializable;

public class GoodEntrance implements Serializable {
	private static final long serialVersionUID = 1L;

    /**
     * The four type strings are plain constants, and nothing in this class ties them to dataType.
     */
    public static final String TYPE_BRAND_LIST = "brand_list";
    public static final String TYPE_WARE_LIST = "ware_list";
    public static final String TYPE_WARE_DETAIL = "ware_detail";
    public static final String TYPE_WEB_PAGE = "web_page";

	private int coverId;
	private String coverImg;
	private String coverName;

	private String dataType;
	private int isSingle;
	private DataContext dataContext;

	private Params params;

    public DataContext getDataContext() {
        return dataContext;
    }

    public void setDataContext(DataContext dataContext) {
        this.dataContext = dataContext;
    }
	public int getIsSingle() {
		return isSingle;
	}

	public void setIsSingle(int isSingle) {
		this.isSingle = isSingle;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getCoverName() {
		return coverName;
	}

	public void setCoverName(String coverName) {
		this.coverName = coverName;
	}

	public int getCoverId() {
		return coverId;
	}

	public void setCoverId(int coverId) {
		this.coverId = coverId;
	}

	public String getCoverImg() {
		return coverImg;
	}

	public void setCoverImg(String coverImg) {
		this.coverImg = coverImg;
	}

	public Params getParams() {
		return params;
	}

	public void setParams(Params params) {
		this.params = params;
	}

	/**
	 * This class has no members, so a DataContext carries no values.
	 */
	public static class DataContext implements Serializable {
	}

	/**
	 * Params is empty as well and holds nothing beyond its identity.
	 */
	public static class Params implements Serializable {
	}
}
