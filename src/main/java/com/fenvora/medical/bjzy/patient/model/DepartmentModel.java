/*
 * Department node with an id and a name; childDepart nests further departments, so the model forms
 * a tree of any depth.
 */
package com.fenvora.medical.bjzy.patient.model;

import java.util.List;

public class DepartmentModel {

	private String departId;
	private String name;
	/**
	 * Null for a node whose children were never set; the setter stores the list it is given, not a
	 * copy.
	 */
	private List<DepartmentModel> childDepart;

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<DepartmentModel> getChildDepart() {
		return childDepart;
	}

	public void setChildDepart(List<DepartmentModel> childDepart) {
		this.childDepart = childDepart;
	}

}
