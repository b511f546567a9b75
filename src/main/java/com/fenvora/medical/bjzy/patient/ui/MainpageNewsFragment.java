/*
 * Shows the two newest news titles of the types returned by getNewsTypes, and links to their
 * detail and full-list screens. requestData posts a JSON NewsListRequest through the application's
 * shared Volley queue. A successful reply replaces newsList, and getData rebuilds data_list, which
 * the adapter displays. Tapping a title opens NewsActivity with that item's fields, and the button
 * opens NewsListActivity for the same types. While attached, login and news-favourite broadcasts
 * trigger a reload. getNewsTypes and getFragmentName feed both the request and the button, so the
 * two stay consistent.
 */
package com.fenvora.medical.bjzy.patient.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.fenvora.medical.bjzy.patient.MyApplication;
import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.helper.UserHelper;
import com.fenvora.medical.bjzy.patient.model.NewsModel;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;
import com.fenvora.medical.bjzy.patient.network.ExStringRequest;
import com.fenvora.medical.bjzy.patient.network.NewsListRequest;
import com.fenvora.medical.bjzy.patient.network.NewsListResponse;
import com.fenvora.medical.bjzy.patient.network.UserConf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainpageNewsFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener
{

    private List<Map<String, Object>> data_list;

    private ListView listView;
    private SimpleAdapter sim_adapter;
    private Button moreButton;

    private RequestQueue mQueue;

    /**
     * Null until the first successful reply; getData and onItemClick index it.
     */
    private List<NewsModel> newsList;

    /**
     * The most recently tapped item, whose fields go into the detail intent.
     */
    private NewsModel selectedModel;

    private BroadcastReceiver broadcastReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_mainpage_news, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView = (ListView) getView().findViewById(R.id.mainpage_news_list);
        listView.setOnItemClickListener(this);

        moreButton = (Button) getView().findViewById(R.id.btn_more_news);
        // The button's label is the same name later passed as the list screen's title.
        moreButton.setText(getFragmentName());
        moreButton.setOnClickListener(this);

        data_list = new ArrayList<Map<String, Object>>();
        String[] from = {"text"};
        int[] to = {R.id.text};
        sim_adapter = new SimpleAdapter(getActivity(), data_list, R.layout.mainpage_news_item, from, to);
        listView.setAdapter(sim_adapter);

        // The queue comes from the application, so these requests share it with other screens.
        mQueue = MyApplication.getInstance().getRequestQueue();
        requestData();
    }

    private void requestData() {
        NewsListRequest newsRequest = new NewsListRequest();
        // The user id is set only when logged in; otherwise the request carries no user.
        if (UserHelper.getInstance().getIsLogedIn()) {
            newsRequest.setUserid(UserHelper.getInstance().getUserModel().getUserid());
        }
        newsRequest.setType(getNewsTypes());
        // Asks for page 1 with a page size of 2, so at most two titles appear.
        newsRequest.setCpage(1);
        newsRequest.setPsize(2);

        Gson gsonquery = new Gson();
        String jsondata = gsonquery.toJson(newsRequest);

        ExStringRequest request = new ExStringRequest(Request.Method.POST, UserConf.NewsListUrl, jsondata,
            new Response.Listener<String>() {
                public void onResponse(String content) {
                    NewsListResponse response = NewsListResponse.fromJson(content);
                    // newsList is replaced first, then data_list is rebuilt from it. onItemClick
                    // indexes newsList, so both must stay in the same order. A failure reply
                    // leaves the titles shown.
                    if (response.getStatus() == BaseResponse.ResponseStatus.ResponseSuccess.ordinal()) {
                        newsList = response.getData();

                        getData();
                        sim_adapter.notifyDataSetChanged();
                    }
                }
            },
            null
        );
        mQueue.add(request);
    }

    public List<Integer> getNewsTypes() {
        // The same type ids go into the request and into the more button's typeList.
        return Arrays.asList(9, 10, 11);
    }

    public String getFragmentName() {
        return getString(R.string.mainpage_title_news);
    }

    /**
     * Rebuilds data_list in place with one title-only map per model, in newsList order, so list
     * position i matches newsList.get(i).
     */
    public  List<Map<String, Object>> getData() {
        data_list.clear();

        for(int i =0 ; i < newsList.size(); i++){
            NewsModel newsModel = newsList.get(i);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("text", newsModel.getNews_title());
            data_list.add(map);
        }

        return data_list;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Checks against newsList, which has the same size as data_list after getData.
        if (newsList.size() > i) {
            selectedModel = newsList.get(i);

            Intent intent = new Intent(getActivity(), NewsActivity.class);
            intent.putExtra("newsId", selectedModel.getNid());
            intent.putExtra("newsUrl", selectedModel.getNews_url());
            intent.putExtra("newsCollect", selectedModel.getCollect());
            intent.putExtra("newsContext", selectedModel.getNews_context());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), NewsListActivity.class);
        // Copied into an ArrayList because putIntegerArrayListExtra takes an ArrayList and
        // Arrays.asList returns a fixed-size list of another type.
        ArrayList<Integer> typeList = new ArrayList<Integer>();
        typeList.addAll(getNewsTypes());
        intent.putExtra("title", getFragmentName());
        // The extra keys, including rquestType, must match what NewsListActivity reads.
        intent.putExtra("rquestType", NewsListActivity.NewsRequestType.NewsRequestTypeNormal);
        intent.putIntegerArrayListExtra("typeList", typeList);
        startActivity(intent);
    }

    /**
     * Called by the parent's pull-to-refresh; it reposts the same first-page request.
     */
    public void refreshPage() {
        requestData();
    }

    @Override
    public void onAttach(Activity activity) {
        // The null check registers the receiver only once per attach/detach cycle. onDetach sets
        // it back to null so the next attach can register it again.
        if (null == broadcastReceiver) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    requestData();
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.login.BroadCast");
            filter.addAction("com.newsFav.BroadCast");

            activity.registerReceiver(broadcastReceiver, filter);
        }

        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Unregistered through getActivity before super.onDetach, while the fragment is still
        // attached to the activity that registered the receiver.
        getActivity().unregisterReceiver(broadcastReceiver);
        broadcastReceiver = null;
        super.onDetach();
    }
}
