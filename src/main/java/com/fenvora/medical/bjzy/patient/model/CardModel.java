/*
 * Base card record with an id, a title, an into text and a state flag. The getCardInfo methods
 * give a list row its id, title and date, and subclasses override them to draw on their own
 * fields.
 */
package com.fenvora.medical.bjzy.patient.model;

public class CardModel {

	private String cardId;
	private String title;
	private String into;
	private boolean state;

	// 列表中一条记录的编号、名称、日期，由各类卡片覆盖
	public String getCardInfoId() {
		return cardId;
	}

	public String getCardInfoTitle() {
		return title;
	}

	public String getCardInfoDate() {
		// A base card has no date, so this is always null.
		return null;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getInto() {
		return into;
	}

	public void setInto(String into) {
		this.into = into;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

}
