/*
 * Plain data holder for one news item, with a getter and setter for each field and no logic of its
 * own. Most fields are strings. The exceptions are the Integer fields nid and collect and the Date
 * field add_time, while update_time stays a string.
 */
package com.fenvora.medical.bjzy.patient.model;

import java.util.Date;

public class NewsModel {

	/**
	 * No method in this class reads CollectType or connects it to the collect field.
	 */
	public enum CollectType {
		CollectNo, CollectYes
	}

	/**
	 * Boxed Integer, so it reads as null until set rather than 0.
	 */
	private Integer nid;
	private String news_title;
	private String type_id;
	private String news_context;
	/**
	 * Starts as an empty string, so an item whose setter is never called returns "" from
	 * getNews_pic instead of null; setNews_pic(null) still makes it null.
	 */
	private String news_pic = "";
	private String news_status;
	private String add_username;
	private String hospital_no;
	private Date add_time;
	private String update_time;
	private String news_url;
	/**
	 * Boxed Integer like nid, so a record that never received a value returns null here.
	 */
	private Integer collect;

	public Integer getNid() {
		return nid;
	}

	public void setNid(Integer nid) {
		this.nid = nid;
	}

	public String getNews_title() {
		return news_title;
	}

	public void setNews_title(String news_title) {
		this.news_title = news_title;
	}

	public String getType_id() {
		return type_id;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}

	public String getNews_context() {
		return news_context;
	}

	public void setNews_context(String news_context) {
		this.news_context = news_context;
	}

	public String getNews_status() {
		return news_status;
	}

	public void setNews_status(String news_status) {
		this.news_status = news_status;
	}

	public String getAdd_username() {
		return add_username;
	}

	public void setAdd_username(String add_username) {
		this.add_username = add_username;
	}

	public String getHospital_no() {
		return hospital_no;
	}

	public void setHospital_no(String hospital_no) {
		this.hospital_no = hospital_no;
	}

	public Date getAdd_time() {
		return add_time;
	}

	public void setAdd_time(Date add_time) {
		this.add_time = add_time;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getNews_url() {
		return news_url;
	}

	public void setNews_url(String news_url) {
		this.news_url = news_url;
	}

	public Integer getCollect() {
		return collect;
	}

	public void setCollect(Integer collect) {
		this.collect = collect;
	}

	public String getNews_pic() {
		return news_pic;
	}

	public void setNews_pic(String news_pic) {
		this.news_pic = news_pic;
	}

}
