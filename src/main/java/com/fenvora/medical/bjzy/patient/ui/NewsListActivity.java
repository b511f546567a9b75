/*
 * Lists news articles in a pull-to-refresh list, from one of three server lists chosen by the
 * NewsRequestType extra: all news filtered by a type list, shared articles, or favoured articles.
 * cpage tracks the page. Pulling down resets it to 1 and empties the list, pulling up asks for the
 * next page, and each successful reply is appended to newsList, which the adapter shows directly.
 * Tapping an item opens NewsActivity with that article's extras. A receiver for NewsActivity's
 * favour broadcast reloads from page 1, so favour changes show here; it is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.fenvora.medical.bjzy.patient.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenvora.medical.bjzy.patient.MyApplication;
import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.helper.UserHelper;
import com.fenvora.medical.bjzy.patient.model.NewsModel;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;
import com.fenvora.medical.bjzy.patient.network.ExStringRequest;
import com.fenvora.medical.bjzy.patient.network.NewsListRequest;
import com.fenvora.medical.bjzy.patient.network.NewsListResponse;
import com.fenvora.medical.bjzy.patient.network.UserConf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 资讯列表
 */
public class NewsListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * The sender passes one of these as a Serializable extra under the key "rquestType"; it picks
	 * the URL in requestData.
	 */
	public enum NewsRequestType {
		NewsRequestTypeNormal, // 全部
		NewsRequestTypeShare, // 分享过
		NewsRequestTypeFav, // 收藏过
	}

	private TextView titleTextView;
	private TextView emptyTextView;
	private PullToRefreshListView listView;
	private NewsAdapter adapter;

	private List<NewsModel> newsList;
	private NewsModel selectedModel;

	private NewsRequestType newsRequestType;

	// 资讯类型
	private ArrayList<Integer> typeList;

	// 当前页
	private int cpage = 1;

	private BroadcastReceiver broadcastReceiver;

	/**
	 * Drawable shown when an item's image fails to load; it is the hospital logo when the extra is
	 * missing.
	 */
	private int defaultImageResTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_list);

		// 获取请求类型
		Bundle bundle = getIntent().getExtras();
		newsRequestType = (NewsRequestType) bundle.get("rquestType");
		defaultImageResTag = getIntent().getIntExtra("defaultImageResTag", R.drawable.ys_hospital_logo);

		// 标题
		String titString = getIntent().getStringExtra("title");

		titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText(titString);

		emptyTextView = (TextView) findViewById(R.id.empty_text);
		// The empty-state text is built from the title, so each list type gets its own wording.
		emptyTextView.setText("暂无" + titString);

		listView = (PullToRefreshListView) findViewById(R.id.news_list);
		listView.setOnItemClickListener(this);
		// BOTH turns on pull down (loadRefresh) and pull up (loadMore).
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadRefresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMore();
			}
		});

		newsList = new ArrayList<NewsModel>();
		// The adapter holds the same list object, so clearing or appending to newsList followed by
		// notifyDataSetChanged updates the view without a new adapter.
		adapter = new NewsAdapter(this, newsList);
		listView.setAdapter(adapter);

		// The first load asks for page 1, since cpage starts at 1.
		this.requestData();

		this.registBroadcast();
	}

	private void registBroadcast() {
		// The guard keeps a second call from registering a second receiver.
		if (broadcastReceiver == null) {
			broadcastReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// 收藏状态变化后从第一页重新加载
					loadRefresh();
				}
			};

			IntentFilter filter = new IntentFilter();
			filter.addAction(NewsActivity.NewsFavBroadCastFlag);
			registerReceiver(broadcastReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering pairs with the registration in onCreate.
		unregisterReceiver(broadcastReceiver);
		broadcastReceiver = null;

		super.onDestroy();
	}

	// 下拉刷新
	private void loadRefresh() {
		// For example, after three pages cpage is 3; a refresh sets it back to 1, and the list is
		// emptied and redrawn at once before page 1 arrives.
		cpage = 1;
		newsList.clear();
		adapter.notifyDataSetChanged();
		requestData();
	}

	// 加载更多
	private void loadMore() {
		// Pages start at 1. Each pull up asks for the next page, and its items are appended. A
		// request that fails gives its page back, so the next pull up asks for it again.
		cpage = cpage + 1;
		requestData();
	}

	// 请求资讯列表
	public void requestData() {

		// dissProgress in both the reply listener and the error listener closes this.
		this.showProgress();

		String requestUrlString = "";
		NewsListRequest newsRequest = new NewsListRequest();
		newsRequest.setCpage(cpage);

		// The user id is sent only when someone is logged in; otherwise it is left unset on the
		// request.
		if (UserHelper.getInstance().getIsLogedIn()) {
			Integer userid = UserHelper.getInstance().getUserModel().getUserid();
			newsRequest.setUserid(userid);
		}

		switch (newsRequestType) {
		case NewsRequestTypeNormal: {
			// 全部资讯
			requestUrlString = UserConf.NewsListUrl;

			// The type filter is read from the extras on each request, and is sent only for the
			// all-news list.
			Bundle bundle = getIntent().getExtras();
			typeList = bundle.getIntegerArrayList("typeList");
			newsRequest.setType(typeList);

			break;
		}
		case NewsRequestTypeShare: {
			// 分享过
			requestUrlString = UserConf.ShareListUrl;

			break;
		}
		case NewsRequestTypeFav: {
			// 收藏过
			requestUrlString = UserConf.CollectListUrl;

			break;
		}
		default:
			break;
		}

		RequestQueue mQueue = MyApplication.getInstance().getRequestQueue();

		final Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String content) {

				dissProgress();

				NewsListResponse response = NewsListResponse.fromJson(content);
				// A successful reply is appended. A refresh works because loadRefresh emptied the
				// list first.
				if (response.getStatus() == BaseResponse.ResponseStatus.ResponseSuccess.ordinal()) {
					newsList.addAll(response.getData());
					adapter.notifyDataSetChanged();
				} else {
					// A failed reply gives the page back. For example, a pull up from page 2 asks
					// for page 3, and on failure cpage returns to 2.
					cpage = cpage - 1;
					Toast.makeText(NewsListActivity.this, response.getStatusInfo(), Toast.LENGTH_SHORT).show();
				}

				// Called on both the reply and the error path, so the pull indicator never stays
				// spinning.
				listView.onRefreshComplete();

				// The empty text shows when the list is empty after a reply; the error path leaves
				// it as it was.
				emptyTextView.setVisibility(newsList.size() > 0 ? View.GONE : View.VISIBLE);
			}
		};

		Gson gsonquery = new Gson();
		String jsondata = gsonquery.toJson(newsRequest);

		ExStringRequest request = new ExStringRequest(Request.Method.POST, requestUrlString, jsondata, listener,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						dissProgress();
						listView.onRefreshComplete();
						cpage = cpage - 1;
					}
				});

		mQueue.add(request);
	}

	// 资讯点击
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions are one ahead of newsList indexes, so position 1 opens newsList item 0.
		int index = position - 1;

		if (newsList.size() > index) {
			selectedModel = newsList.get(index);

			Intent intent = new Intent(this, NewsActivity.class);
			// These keys are the ones NewsActivity reads in onCreate.
			intent.putExtra("newsId", selectedModel.getNid());
			intent.putExtra("newsUrl", selectedModel.getNews_url());
			intent.putExtra("newsCollect", selectedModel.getCollect());
			intent.putExtra("newsContext", selectedModel.getNews_context());
			startActivity(intent);
		}
	}

	// adapter
	class NewsAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		List<NewsModel> list;
		private Context context;

		public NewsAdapter(Context context, List<NewsModel> objects) {
			list = objects;
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// A null list counts as empty, not as an error.
			return list != null ? list.size() : 0;
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Rows are inflated once and reused. The ViewHolder stored in the tag saves repeating
			// findViewById on recycled rows.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = layoutInflater.inflate(R.layout.news_list_item, null);
				holder.newsImage = (ImageView) convertView.findViewById(R.id.news_pic);

				holder.newsTitle = (TextView) convertView.findViewById(R.id.news_title);
				holder.newsDate = (TextView) convertView.findViewById(R.id.news_date);
				holder.newsContext = (TextView) convertView.findViewById(R.id.news_context);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			NewsModel model = (NewsModel) getItem(position);

			String news_date = "";
			// The date is formatted as year.month.day with zero padding, and is left blank when
			// the model has no time.
			if (model.getAdd_time() != null) {
				news_date = new SimpleDateFormat("yyyy.MM.dd").format(model.getAdd_time());
			}

			holder.newsTitle.setText(model.getNews_title());
			holder.newsDate.setText(news_date);
			holder.newsContext.setText(model.getNews_context());

			ImageLoader imgloader = MyApplication.getInstance().getImageLoader();
			// No image is set while loading (resource 0), and defaultImageResTag is shown if the
			// request fails.
			imgloader.get(model.getNews_pic(),
					ImageLoader.getImageListener(holder.newsImage, 0, defaultImageResTag));

			return convertView;
		}

		class ViewHolder {
			ImageView newsImage;

			TextView newsTitle;
			TextView newsDate;
			TextView newsContext;
		}
	}

}
