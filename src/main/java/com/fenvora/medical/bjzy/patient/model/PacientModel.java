/*
 * Patient record split into two nested parts: baseinfo for personal details, and visitinfo for a
 * department and a log text. Either part stays null until it is set.
 */
package com.fenvora.medical.bjzy.patient.model;

public class PacientModel {

	private BaseInfo baseinfo;
	private VisitInfo visitinfo;

	public BaseInfo getBaseinfo() {
		return baseinfo;
	}

	public void setBaseinfo(BaseInfo baseinfo) {
		this.baseinfo = baseinfo;
	}

	public VisitInfo getVisitinfo() {
		return visitinfo;
	}

	public void setVisitinfo(VisitInfo visitinfo) {
		this.visitinfo = visitinfo;
	}

	/**
	 * Static nested class, so it can be built without an outer PacientModel.
	 */
	public static class BaseInfo {

		private String realname;
		private String sex;
		/**
		 * Integer rather than int, so a missing age stays null instead of reading as 0.
		 */
		private Integer age;
		private String photo;

		public String getRealname() {
			return realname;
		}

		public void setRealname(String realname) {
			this.realname = realname;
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
	}

	public static class VisitInfo {

		private String department;
		private String log;

		public String getDepartment() {
			return department;
		}

		public void setDepartment(String department) {
			this.department = department;
		}

		public String getLog() {
			return log;
		}

		public void setLog(String log) {
			this.log = log;
		}
	}

}
