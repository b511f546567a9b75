/*
 * Builds the home tab: two fixed child fragments for departments and functions, plus up to four
 * card fragments chosen by the server's list of the user's cards. requestData posts the user id
 * when logged in, and a successful reply stores cardList and calls refreshCard, which replaces the
 * previous card fragments in the four slots. Reloads happen on start, on the refresh button, on
 * pull-to-refresh, after the add-card screen returns and on the login broadcast. Adding a card
 * goes through login first when no user is logged in, and onActivityResult continues to the add
 * screen once login succeeds.
 */
package com.fenvora.medical.bjzy.patient.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.fenvora.medical.bjzy.patient.MyApplication;
import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.helper.UserHelper;
import com.fenvora.medical.bjzy.patient.model.CardModel;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;
import com.fenvora.medical.bjzy.patient.network.ExStringRequest;
import com.fenvora.medical.bjzy.patient.network.UserConf;
import com.fenvora.medical.bjzy.patient.network.card.CardMainpageListRequest;
import com.fenvora.medical.bjzy.patient.network.card.CardMainpageListResponse;
import com.fenvora.medical.bjzy.patient.ui.card.CardAddActivity;
import com.fenvora.medical.bjzy.patient.ui.card.MPCardBaseFragment;
import com.fenvora.medical.bjzy.patient.ui.card.MPCardCloseDeptFragment;
import com.fenvora.medical.bjzy.patient.ui.card.MPCardTestListFragment;
import com.fenvora.medical.bjzy.patient.ui.card.MPCheckReportFragment;
import com.fenvora.medical.bjzy.patient.ui.card.MPVisitRecordFragment;
import com.fenvora.medical.bjzy.patient.ui.mainpage.MainpageDepartmentFragment;
import com.fenvora.medical.bjzy.patient.ui.mainpage.MainpageFunctionFragment;

import java.util.ArrayList;
import java.util.List;

public class NewMainpageFragment extends Fragment {
	/**
	 * Request codes for the add-card screen and for the login shown before it; as Integer they are
	 * unboxed when compared with requestCode.
	 */
	public static Integer CardAddRequestFlag = 11;
	public static Integer CardAddLoginRequestFlag = 12;

    private BroadcastReceiver broadcastReceiver;
	
	private List<CardModel> cardList;
	
	private RequestQueue mQueue;
	
	private Button refreshButton;
	private PullToRefreshScrollView scrollView;
	
	private Button addCardButton;
	private View addCardButton2;
	
	/**
	 * Card fragments added by the last refreshCard, kept so the next one can remove them.
	 */
	private List<Fragment> cardFragments = new ArrayList<Fragment>();
	
	private MainpageDepartmentFragment departmentFragment;
	private MainpageFunctionFragment functionFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.new_fragment_mainpage, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mQueue = MyApplication.getInstance().getRequestQueue();
		departmentFragment = new MainpageDepartmentFragment();
		functionFragment = new MainpageFunctionFragment();
		// Uses the manager this fragment belongs to, not a child manager, so these two fragments
		// and the cards go into containers of the host's view tree.
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.fragment_registration, departmentFragment);
		fragmentTransaction.add(R.id.fragment_function, functionFragment);
		fragmentTransaction.commit();

		// Card classes in card-id order and the four slot containers in screen order; both are set
		// here, so refreshCard can run only after onActivityCreated.
		cardClasses = new Class[]{
			MPCardTestListFragment.class, MPCheckReportFragment.class,
			MPVisitRecordFragment.class, MPCardCloseDeptFragment.class
		};
		
		layoutViewIds = new Integer[]{
			R.id.fragment_card_1, R.id.fragment_card_2,
			R.id.fragment_card_3, R.id.fragment_card_4
		};
		
		// The buttons are looked up in the activity's view tree, not this fragment's view.
		addCardButton = (Button)getActivity().findViewById(R.id.add_card_btn);
		addCardButton2 = getActivity().findViewById(R.id.add_card_btn2);
		
		// Logged in: opens the add screen directly. Otherwise: opens login first, and
		// onActivityResult opens the add screen if the login took effect.
		View.OnClickListener addCardListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if (UserHelper.getInstance().getIsLogedIn()) {
                    Intent intent = new Intent(getActivity(), CardAddActivity.class);
                    startActivityForResult(intent, CardAddRequestFlag);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, CardAddLoginRequestFlag);
                }
			}
		};
		addCardButton.setOnClickListener(addCardListener);
		addCardButton2.setOnClickListener(addCardListener);
		
		refreshButton = (Button)getActivity().findViewById(R.id.refresh_btn);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestData();
			}
		});
		
		scrollView = (PullToRefreshScrollView) getView().findViewById(R.id.scrollview);
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The pull indicator is closed at once rather than when the reply arrives.
				scrollView.onRefreshComplete();
				departmentFragment.refreshPage();
				functionFragment.refreshPage();
				requestData();
			}
		});
		requestData();
	}
	
	/**
	 * Without a logged-in user the request goes out with no user id set.
	 */
	private void requestData() {
		CardMainpageListRequest requestDto = new CardMainpageListRequest();
		if (UserHelper.getInstance().getIsLogedIn()) {
			requestDto.setUserid(UserHelper.getInstance().getUserModel().getUserid());
		}
		
		ExStringRequest request = new ExStringRequest(Request.Method.POST, UserConf.CardAddedListUrl,
				new Gson().toJson(requestDto), new Response.Listener<String>() {

			@SuppressLint("NewApi")
			@Override
			public void onResponse(String content) {
				CardMainpageListResponse response = CardMainpageListResponse.fromJson(content);
				// A null parse, a failure status, or a fragment no longer added, leaves the current
				// cards in place. Network errors below are ignored the same way.
				if (response != null && isAdded()
						&& response.getStatus() == BaseResponse.ResponseStatus.ResponseSuccess.ordinal()) {
					// cardList is replaced only here, so refreshCard works from the latest
					// successful reply.
					cardList = response.getData();
					refreshCard();
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		
		mQueue.add(request);
	}

	private Class<?>[] cardClasses;
	private Integer[] layoutViewIds;
	/**
	 * Rebuilds the cards from cardList in one transaction. Old card fragments are removed and
	 * every slot's bottom margin is reset to 0; then each filled slot gets a margin of 20, so
	 * empty slots take no extra space. The reply may come while the app is in the background,
	 * after its state was saved; the cards are reloaded whenever the home is built again, so
	 * the transaction need not be part of that state.
	 */
	public void refreshCard() {
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		for (Fragment fragment : cardFragments) {
			fragmentTransaction.remove(fragment);
		}
		cardFragments.clear();
		for (Integer layoutId : layoutViewIds) {
			View cardViewLayout = getActivity().findViewById(layoutId);
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) cardViewLayout.getLayoutParams();
			layoutParams.bottomMargin = 0;
			cardViewLayout.setLayoutParams(layoutParams);
		}
		// Slots are filled in list order, not by card id: ids 4 then 1 put MPCardCloseDeptFragment
		// in slot 1 and MPCardTestListFragment in slot 2, leaving slots 3 and 4 empty with margin
		// 0. Cards past the fourth are skipped.
		for (int i = 0; i < cardList.size(); i ++) {
			if (i < 4) {
				CardModel model = cardList.get(i);
				// For example, an id of "3" selects cardClasses[2], MPVisitRecordFragment.
				String cardId = model.getCardId();
				// card ids are 1-based indexes into cardClasses
				Class<?> cardClass = cardClasses[Integer.valueOf(cardId) - 1];
				try {
					MPCardBaseFragment fragment = (MPCardBaseFragment) cardClass.newInstance();
					fragment.setCardId(cardId);
					fragmentTransaction.add(layoutViewIds[i], fragment);
					cardFragments.add(fragment);
					View cardViewLayout = getActivity().findViewById(layoutViewIds[i]);
					ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) cardViewLayout.getLayoutParams();
					// Margin values in layout parameters are pixels.
					layoutParams.bottomMargin = 20;
					cardViewLayout.setLayoutParams(layoutParams);
				} catch (Exception e) {
					// A card that fails to instantiate or cast is skipped, leaving its slot empty
					// with a margin of 0.
					e.printStackTrace();
				}
			}
		}
		
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads after the add screen whatever its result code, so a cancelled add also
		// refreshes.
		if (requestCode == CardAddRequestFlag) {
			requestData();
		} else if (requestCode == CardAddLoginRequestFlag) {
		    // Reached when login returns; the add screen opens only if the user is now logged in,
		    // otherwise nothing happens.
		    if (UserHelper.getInstance().getIsLogedIn()) {
		        Intent intent = new Intent(getActivity(), CardAddActivity.class);
		        startActivityForResult(intent, CardAddRequestFlag);
		    }
		}
	}
	
    @Override
    public void onAttach(Activity activity) {
        // Reloads on the login broadcast, which MineFragment.logout also sends. Null means no
        // receiver is registered; onDetach clears it, so the next attach registers again.
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                
                @Override
                public void onReceive(Context context, Intent intent) {
                    requestData();
                }
            };
            
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.login.BroadCast");
            activity.registerReceiver(broadcastReceiver, filter);
        }
        
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Unregisters from the activity it is attached to and clears the field for the next
        // attach.
        getActivity().unregisterReceiver(broadcastReceiver);
        broadcastReceiver = null;
        super.onDetach();
    }
}
