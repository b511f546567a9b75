/*
 * Shows one news article in a WebView and lets the user favour, unfavour or share it. Favouring
 * and sharing both need a login: when no user is logged in, the action opens LoginActivity for a
 * result, and onActivityResult runs the same action again once a login has happened. The favour
 * state is kept in newsCollect as an ordinal of NewsModel.CollectType. It is flipped only on a
 * successful server reply, and changeState keeps the icon in step with it. Each parsed favour
 * reply sends the NewsFavBroadCastFlag broadcast, and a successful share is reported to the server
 * through requestShareSuccess.
 */
package com.fenvora.medical.bjzy.patient.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenvora.medical.bjzy.patient.MyApplication;
import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.helper.UserHelper;
import com.fenvora.medical.bjzy.patient.model.NewsModel;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;
import com.fenvora.medical.bjzy.patient.network.ExStringRequest;
import com.fenvora.medical.bjzy.patient.network.NewsFavorRequest;
import com.fenvora.medical.bjzy.patient.network.NewsFavorResponse;
import com.fenvora.medical.bjzy.patient.network.UserConf;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;

@SuppressLint("SetJavaScriptEnabled") 
public class NewsActivity extends BaseActivity {

	/**
	 * Action of the broadcast sent after a favour reply; NewsListActivity listens for it and
	 * reloads its list from page 1.
	 */
	public static final String NewsFavBroadCastFlag = "com.newsFav.BroadCast";
	// 请求码
	public static Integer NewsFavRequestFlag = 1;
	/**
	 * Request codes for LoginActivity, so that onActivityResult knows which action to run again
	 * after login.
	 */
	public static Integer NewsShareRequestFlag = 2;
	public static final Integer NewsResultTag = 101;

	// 是否收藏
	private Integer newsCollect;

	// 收藏图标
	private ImageView favImage;
	// id
	private Integer newsId;
	// 网页
	private WebView newsView;
	// 网页加载的地址
	private String newsUrl;
	// 分享内容
	private String newsContext;

	// 第三方分享
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	// Registered on the first share only, so a second share is reported and shown once
	private SocializeListeners.SnsPostListener shareListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_news);

		favImage = (ImageView) findViewById(R.id.image_fav);
		newsView = (WebView) findViewById(R.id.news_view);

		// 可用JS
		 newsView.getSettings().setJavaScriptEnabled(true);

		Bundle bundle = getIntent().getExtras();
		// These keys match the extras NewsListActivity puts; Bundle.getInt gives 0 when a key is
		// missing.
		newsId = bundle.getInt("newsId");
		newsCollect = bundle.getInt("newsCollect");
		newsUrl = bundle.getString("newsUrl");
		newsContext = bundle.getString("newsContext");

		// Must run after favImage is found and newsCollect is read, because it reads both.
		changeState();

		newsView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links tapped inside the article load in this same WebView; returning true tells
				// the WebView the app has handled the URL.
				view.loadUrl(url);
				return true;
			}
		});
		// 加载的地址
		newsView.loadUrl(newsUrl);

		// 删除指定分享
		mController.getConfig().removePlatform(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
	}

	private void changeState() {
		// Any value other than the CollectYes ordinal, including 0 from a missing extra, shows the
		// not-favoured icon.
		if (newsCollect == NewsModel.CollectType.CollectYes.ordinal()) {
			favImage.setImageDrawable(getResources().getDrawable(R.drawable.ys_xxxq_sc));
		} else {
			favImage.setImageDrawable(getResources().getDrawable(R.drawable.ys_xxlbxq_sc));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// If the user came back from the login screen without logging in, nothing is run again;
		// null is passed because neither action reads its View argument.
		if (UserHelper.getInstance().getIsLogedIn()) {
			if (requestCode == NewsFavRequestFlag) {
				// 收藏
				newsFavor(null);
			} else if (requestCode == NewsShareRequestFlag) {
				// 分享
				newsShare(null);
			}
		}
	}

	public void newsFavor(View view) {
		if (!UserHelper.getInstance().getIsLogedIn()) {
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivityForResult(intent, NewsFavRequestFlag);

		} else {

			String requestUrlString;
			// The same body (user id, article id) goes to the cancel URL when the article is
			// favoured and to the favour URL otherwise.
			if (newsCollect == NewsModel.CollectType.CollectYes.ordinal()) {
				requestUrlString = UserConf.NewsCancelFavorUrl;
			} else {
				requestUrlString = UserConf.NewsFavorUrl;
			}

			NewsFavorRequest favorRequest = new NewsFavorRequest();
			Integer userId = UserHelper.getInstance().getUserModel().getUserid();
			favorRequest.setUserid(userId);
			favorRequest.setAid(newsId);

			RequestQueue mQueue = MyApplication.getInstance().getRequestQueue();
			Gson gsonquery = new Gson();

			final Response.Listener<String> listener = new Response.Listener<String>() {
				@Override
				public void onResponse(String content) {

					NewsFavorResponse response = NewsFavorResponse.fromJson(content);

					if (response.getStatus() == BaseResponse.ResponseStatus.ResponseSuccess.ordinal()) {
						String statusInfo;
						if (newsCollect == NewsModel.CollectType.CollectYes.ordinal()) {
							statusInfo = getString(R.string.news_nofavor_success);
							// The state flips only here. For example, newsCollect at CollectYes
							// posts to the cancel URL, and on success becomes CollectNo, swaps the
							// icon and shows the unfavoured message.
							newsCollect = NewsModel.CollectType.CollectNo.ordinal();
						} else {
							statusInfo = getString(R.string.news_favor_success);
							newsCollect = NewsModel.CollectType.CollectYes.ordinal();
						}
						// 改变图片
						changeState();

						Toast.makeText(NewsActivity.this, statusInfo, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(NewsActivity.this, response.getStatusInfo(), Toast.LENGTH_SHORT).show();
					}

					// Sent after every parsed reply, success or not, but not from the error
					// listener below.
					favBroadcast();
				}
			};
			String jsondata = gsonquery.toJson(favorRequest);

			ExStringRequest request = new ExStringRequest(Request.Method.POST, requestUrlString, jsondata, listener,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// error
							Toast.makeText(NewsActivity.this, getString(R.string.request_faild), Toast.LENGTH_SHORT).show();
						}
					});

			mQueue.add(request);
		}
	}

	private void favBroadcast() {
		Intent intent = new Intent();
		intent.setAction(NewsFavBroadCastFlag);
		// No extras are sent; receivers only reload.
		sendBroadcast(intent);
	}

	public void newsShare(View view) {

		if (!UserHelper.getInstance().getIsLogedIn()) {
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivityForResult(intent, NewsShareRequestFlag);
		} else {
			// 显示分享内容
			mController.setShareContent(newsContext);

			// 设置分享图片
			mController.setShareMedia(new UMImage(this, newsUrl));

			String appId = "YOUR_WECHAT_APP_ID";
			String appSecret = "YOUR_WECHAT_APP_SECRET";

			// 添加微信平台
			UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
			// This handler adds WeChat chats; the second handler, with setToCircle(true), adds
			// WeChat Moments as a separate platform.
			wxHandler.addToSocialSDK();

			// 添加微信朋友圈
			UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();

			// newsShare can run many times, but this guard registers the listener with mController
			// only once.
			if (shareListener == null) {
				shareListener = new SocializeListeners.SnsPostListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
						// Only a share that went out is reported, not a cancelled or failed one
						if (stCode == 200) {
							Toast.makeText(NewsActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
							// The share is reported to the server only on this branch.
							requestShareSuccess();
						} else {
							Toast.makeText(NewsActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
						}

					}
				};
				mController.registerListener(shareListener);
			}
			// 弹出分享面板
			mController.openShare(this, false);
		}
	}

	// 分享成功
	private void requestShareSuccess() {
		// Posts the same user id and article id body as a favour request, but to
		// UserConf.NewsShareUrl.
		NewsFavorRequest favorRequest = new NewsFavorRequest();
		Integer userId = UserHelper.getInstance().getUserModel().getUserid();
		favorRequest.setUserid(userId);
		favorRequest.setAid(newsId);

		RequestQueue mQueue = MyApplication.getInstance().getRequestQueue();
		Gson gsonquery = new Gson();

		final Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String content) {

				NewsFavorResponse response = NewsFavorResponse.fromJson(content);

				if (response.getStatus() == BaseResponse.ResponseStatus.ResponseSuccess.ordinal()) {

				} else {

				}
			}
		};
		String jsondata = gsonquery.toJson(favorRequest);

		ExStringRequest request = new ExStringRequest(Request.Method.POST, UserConf.NewsShareUrl, jsondata,
				listener, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// error
					}
				});

		mQueue.add(request);

	}
}
