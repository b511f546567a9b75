package com.fenvora.medical.bjzy.patient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.helper.UserHelper;

/**
 * Launcher: five tabs over one container. Only the shown tab is attached, because the tab
 * fragments look their views up through the activity and put their sections into ids.
 */
public class MainActivity extends BaseActivity {

	public static Integer MineLoginRequestFlag = 13;

	private View[] tabButtons;
	private int currentTabIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		tabButtons = new View[] {findViewById(R.id.btn_mainpage), findViewById(R.id.btn_visit),
				findViewById(R.id.btn_service), findViewById(R.id.btn_find), findViewById(R.id.btn_mine)};
		for (int i = 0; i < tabButtons.length; i++) {
			final int index = i;
			tabButtons[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectTabAtIndex(index);
				}
			});
		}
		selectTabAtIndex(0);
	}

	public void selectTabAtIndex(int index) {
		// Mine shows the logged-in user, so a logged-out tap goes to login first.
		if (index == 4 && !UserHelper.getInstance().getIsLogedIn()) {
			startActivityForResult(new Intent(this, LoginActivity.class), MineLoginRequestFlag);
			return;
		}
		if (index == currentTabIndex) {
			return;
		}
		Fragment fragment;
		switch (index) {
		case 1:
			fragment = new MainpageFragment();
			break;
		case 2:
			fragment = new KnowledgeFragment();
			break;
		case 3:
			fragment = new FindFragment();
			break;
		case 4:
			fragment = new MineFragment();
			break;
		default:
			fragment = new NewMainpageFragment();
			break;
		}
		// The sections a tab put into its own containers leave with it.
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.executePendingTransactions();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if (fragmentManager.getFragments() != null) {
			for (Fragment added : fragmentManager.getFragments()) {
				if (added != null) {
					fragmentTransaction.remove(added);
				}
			}
		}
		fragmentTransaction.add(R.id.fragment_container, fragment).commit();
		fragmentManager.executePendingTransactions();
		for (int i = 0; i < tabButtons.length; i++) {
			tabButtons[i].setSelected(i == index);
		}
		currentTabIndex = index;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == MineLoginRequestFlag && UserHelper.getInstance().getIsLogedIn()) {
			selectTabAtIndex(4);
		}
	}
}
