/*
 * Base fragment holding a card id that callers set and subclasses read directly.
 */
package com.fenvora.medical.bjzy.patient.ui.card;

import android.support.v4.app.Fragment;

public class MPCardBaseFragment extends Fragment {
	protected String cardId;

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

}
