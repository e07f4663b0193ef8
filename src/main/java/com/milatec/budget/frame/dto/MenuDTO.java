/*
 * A holder for five string values read from an XMLData record, with plain getters and setters for
 * each. copy fills a field only when the record has a non-null value for its key; absent keys
 * leave the earlier value in place. Calling copy on several records in turn therefore merges them,
 * with later non-null values winning.
 */
package com.milatec.budget.frame.dto;

import com.milatec.pf.util.XMLData;

/**
 * <p>Title: 预算编制模块菜单下类</p>
 */
public class MenuDTO {
    public MenuDTO() {
    }

    private String fromctrlid;
    private String toctrlid;
    private String bill_type_code;//单据类型代码
    private String file_id;//附件id
    private String b_vou_id;
    /**
     * 填充DTO
     * @param data XMLData
     */
    public void copy(XMLData data) {
        // Each value is stored as its toString() form, so non-string values in the record become
        // strings here.
        if (data.get("fromctrlid") != null)
            fromctrlid = data.get("fromctrlid").toString();
        if (data.get("toctrlid") != null)
            toctrlid = data.get("toctrlid").toString();
        if (data.get("bill_type_code") != null)
            bill_type_code = data.get("bill_type_code").toString();
        if (data.get("file_id") != null)
            file_id = data.get("file_id").toString();
        if (data.get("b_vou_id") != null){
        	b_vou_id = data.get("b_vou_id").toString();
        }
    }
    public String getB_vou_id() {
		return b_vou_id;
	}
	public void setB_vou_id(String b_vou_id) {
		this.b_vou_id = b_vou_id;
	}
	/**
     * 单据类型代码
     * @return String
     */
    public String getBill_type_code() {
        return bill_type_code;
    }

    /**
     * 设置单据类型代码
     * @param bill_type_code String
     */
    public void setBill_type_code(String bill_type_code) {
        this.bill_type_code = bill_type_code;
    }

    /**
     * 文件id
     * @return String
     */
    public String getFile_id() {
        return file_id;
    }

    /**
     * 文件id
     * @param file_id String
     */
    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }

    public String getFromctrlid() {
        return fromctrlid;
    }

    public void setFromctrlid(String fromctrlid) {
        this.fromctrlid = fromctrlid;
    }

    public String getToctrlid() {
        return toctrlid;
    }

    public void setToctrlid(String toctrlid) {
        this.toctrlid = toctrlid;
    }


}
