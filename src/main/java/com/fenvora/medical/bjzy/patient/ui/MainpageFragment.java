/*
 * Builds the home page by inflating a layout with five containers and placing a child fragment in
 * each. It also wires the scroll view's pull-to-refresh to the children's refreshPage methods. The
 * fields keep the same instances that were placed, so the listener refreshes the sections actually
 * shown.
 */
package com.fenvora.medical.bjzy.patient.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.ui.mainpage.MainpageFunctionFragment;
import com.fenvora.medical.bjzy.patient.ui.mainpage.MainpageDepartmentFragment;

public class MainpageFragment extends Fragment {

    /**
     * The department section is placed but not refreshed on pull.
     */
    private MainpageDepartmentFragment registrationFragment;

    private MainpageChatFragment chatFragment;

    private MainpageAcviceNewsFragment adviceFragment;

    private MainpageActivityNewsFragment activityFragment;

    private MainpageFunctionFragment functionFragment;

    private PullToRefreshScrollView scrollView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_mainpage, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // New child instances are created each time onActivityCreated runs, and the transaction
        // below swaps them in.
        registrationFragment = new MainpageDepartmentFragment();
        chatFragment = new MainpageChatFragment();
        adviceFragment = new MainpageAcviceNewsFragment();
        activityFragment = new MainpageActivityNewsFragment();
        functionFragment = new MainpageFunctionFragment();

        // The children are added into containers from this fragment's layout, so this must run
        // after the view exists. Each replaces what its container holds, such as a section restored
        // with the activity, so no section shows twice. commit() is asynchronous, so the children
        // are not yet created when it returns.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_registration, registrationFragment);
        fragmentTransaction.replace(R.id.fragment_chat, chatFragment);
        fragmentTransaction.replace(R.id.fragment_advice, adviceFragment);
        fragmentTransaction.replace(R.id.fragment_activity, activityFragment);
        fragmentTransaction.replace(R.id.fragment_function, functionFragment);
        fragmentTransaction.commit();

        scrollView = (PullToRefreshScrollView) getView().findViewById(R.id.scrollview);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Each refreshPage only starts its reload and returns. onRefreshComplete therefore
                // ends the indicator before the chat thread or the news requests finish. A pull
                // before the children reach onActivityCreated would reach adapters that are not
                // yet created.
                chatFragment.refreshPage();
                adviceFragment.refreshPage();
                activityFragment.refreshPage();
                functionFragment.refreshPage();
                scrollView.onRefreshComplete();
            }
        });

    }
}
