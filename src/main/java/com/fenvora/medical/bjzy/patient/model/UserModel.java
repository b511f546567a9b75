/*
 * Logged-in user record holding a numeric userid, an hx_username and hx_pwd pair, a msg_num count,
 * a bingCard value, and a nested BaseInfo with profile details such as name, title, phone,
 * hospital and department. UserType names two kinds of user, but no field in this class holds one.
 */
package com.fenvora.medical.bjzy.patient.model;

public class UserModel {

	public enum UserType {
		DOCTOR, PATIENT
	}

	/**
	 * The Integer fields here stay null until set, so a caller unboxing one into an int must check
	 * for null first or it gets a NullPointerException.
	 */
	private Integer userid;
	private String hx_username;
	private String hx_pwd;
	private Integer msg_num;
	/**
	 * Kept as an Integer rather than a boolean; nothing here checks which values it holds.
	 */
	private Integer bingCard;// 是否绑定就诊卡
	private BaseInfo baseinfo;

	public Integer getUserid() {
		return userid;
	}

	public void setUserid(Integer userid) {
		this.userid = userid;
	}

	public String getHx_username() {
		return hx_username;
	}

	public void setHx_username(String hx_username) {
		this.hx_username = hx_username;
	}

	public String getHx_pwd() {
		return hx_pwd;
	}

	public void setHx_pwd(String hx_pwd) {
		this.hx_pwd = hx_pwd;
	}

	public Integer getMsg_num() {
		return msg_num;
	}

	public void setMsg_num(Integer msg_num) {
		this.msg_num = msg_num;
	}

	public Integer getBingCard() {
		return bingCard;
	}

	public void setBingCard(Integer bingCard) {
		this.bingCard = bingCard;
	}

	public BaseInfo getBaseinfo() {
		return baseinfo;
	}

	public void setBaseinfo(BaseInfo baseinfo) {
		this.baseinfo = baseinfo;
	}

	/**
	 * A separate type from PacientModel.BaseInfo even though it has the same name; this one adds
	 * title, phone, address, hospital and department.
	 */
	public static class BaseInfo {

		private String realname;
		private String title;
		private String sex;
		private Integer age;
		private String photo;
		private String phone;
		private String address;
		private String hospital;
		private String department;

		public String getRealname() {
			return realname;
		}

		public void setRealname(String realname) {
			this.realname = realname;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getSex() {
			return sex;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		public Integer getAge() {
			return age;
		}

		public void setAge(Integer age) {
			this.age = age;
		}

		public String getPhoto() {
			return photo;
		}

		public void setPhoto(String photo) {
			this.photo = photo;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getHospital() {
			return hospital;
		}

		public void setHospital(String hospital) {
			this.hospital = hospital;
		}

		public String getDepartment() {
			return department;
		}

		public void setDepartment(String department) {
			this.department = department;
		}
	}

}
