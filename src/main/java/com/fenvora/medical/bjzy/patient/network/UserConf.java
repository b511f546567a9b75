/*
 * Holds the app's server endpoints as public, mutable static strings. Most are built by
 * concatenation from one of two roots: IP, or RootUrl through BaseUrl. The concatenation runs once
 * when the class loads, so reassigning IP, RootUrl or BaseUrl later leaves the derived URLs
 * unchanged. getFullImageUrl is the one place that reads RootUrl at call time.
 */
package com.fenvora.medical.bjzy.patient.network;

/**
 * Every member is static, so the class is used without instances and any assignment to a field is
 * seen across the whole app.
 */
public class UserConf {
	//umeng
	public static boolean mIsUmengUpLoad = true;
	public static String updateType = "1";
	
	
	/**
	 * Includes scheme and port but no trailing slash, so each path joined to it below begins with
	 * "/".
	 */
	public static String IP = "http://172.21.32.116:8088";
	/**
	 * A complete literal with its own host rather than one built from IP, so changing IP does not
	 * move it.
	 */
	public static String scanUrl = "http://172.21.28.192:8080/FjApp/restservices/drugCode/drugCodeSearch";//扫码接口

	/**
	 * Derived from IP at class load, so it keeps whatever IP held at that moment.
	 */
	public static String updateUrl = IP +"/95app/restservices/UpdateInfo/getUpdateInfo";//检查更新
	/**
	 * The query string is fixed inside the constant, so any further parameters must be joined with
	 * "&".
	 */
	public static String remote_getxisotieshimore_url = IP + "/95app/xiaotieshi/getxiaotieshilistmore.jsp?type=android";
	/**
	 * Ends in "?", so appending "a=b" gives a request with exactly one query parameter and no
	 * doubled separator.
	 */
	public static String remote_liuxiang_url = IP + "/95app/liuxiangNew.jsp?";//留香分享
	
	/**
	 * Has no trailing slash. It feeds BaseUrl and getFullImageUrl, which prefixes it to
	 * server-relative image paths.
	 */
	public static String RootUrl = "https://api.medical-app.example";

	/**
	 * Ends with "/", so each endpoint below appends a bare controller/action path. For example,
	 * LoginUrl becomes BaseUrl followed by "Login/checkNamePwd", and every endpoint through
	 * CardVisitReportUrl follows this pattern.
	 */
	public static String BaseUrl = RootUrl + "/Api/";

	/*********************************** 登入模块Login ********************************/
	/**
	 * 登入
	 */
	public static String LoginUrl = BaseUrl + "Login/checkNamePwd";
	/**
	 * 重置密码
	 */
	public static String ForgetPwdUrl = BaseUrl + "Login/changePwdByName";
	/**
	 * 修改密码
	 */
	public static String ModifyPwdUrl = BaseUrl + "Login/changePwd";
	/**
	 * 注册账号
	 */
	public static String RegisterUrl = BaseUrl + "Register/regUser";

	/*********************************** 知识库 ********************************/
	/**
	 * 资讯列表
	 */
	public static String NewsListUrl = BaseUrl + "Article/getList";
	/**
	 * 获取分享记录列表
	 */
	public static String ShareListUrl = BaseUrl + "Article/getShareList";
	/**
	 * 获取收藏记录列表
	 */
	public static String CollectListUrl = BaseUrl + "Article/getCollectList";
	/**
	 * 收藏资讯
	 */
	public static String NewsFavorUrl = BaseUrl + "Article/collect";
	/**
	 * 取消收藏
	 */
	public static String NewsCancelFavorUrl = BaseUrl + "Article/cancelCollect";
	/**
	 * 分享记录
	 */
	public static String NewsShareUrl = BaseUrl + "Article/share";
	/**
	 * 电子杂志列表
	 */
	public static String MagazineListUrl = BaseUrl + "Article/getMedicineList";

	/*********************************** 用户注册/忘记密码 ********************************/
	/**
	 * 发送验证码
	 */
	public static String SendCodeUrl = BaseUrl + "Message/sendCode";
	/**
	 * 验证验证码是否正确
	 */
	public static String VerifCodeUrl = BaseUrl + "Message/checkCode";

	/*********************************** 版本更新 ********************************/
	/**
	 * 检查版本更新
	 */
	public static String CheckVersionUrl = BaseUrl + "Version/getVersion";

	/**********************************  疑难回答/患者信息 *****************************/
	/**
	 * 获取患者列表
	 */
	public static String PacientListUrl = BaseUrl + "User/getPatientNameList";
	/**
	 * 患者回访
	 */
	public static String PacientVisitUrl = BaseUrl + "User/getPatientInfo";




	/*********************************** 就诊卡绑定 ********************************/
	/**
	 * 就诊卡绑定()
	 */
	public static String VisitCardBindUrl = BaseUrl + "User/bingPatientCard";

	/*********************************** 久悬不愈的名家答疑 ********************************/
	/**
	 * 发送名医建议
	 */
	public static String SendAdviceUrl = BaseUrl + "Message/setMsg";
	/**
	 * 患者咨询电话预约
	 */
	public static String NoticePatientRegistUrl = BaseUrl + "Message/noticePatientRegist";

	/*********************************** 我的消息 ********************************/
	/**
	 * 发送消息
	 */
	public static String SendMsgUrl = BaseUrl + "Message/sendMsg";
	/**
	 * 我的消息列表
	 */
	public static String MyMsgListUrl = BaseUrl + "Message/getMsgList";


	/**
	 * 获取未读消息总数
	 */
	public static String UnReadMsgUrl = BaseUrl + "Message/unReadMsgUrl";


	/**
	 * Sits on the same Message controller path as the unread-count and message-list endpoints, so
	 * all of them take BaseUrl's value at class load.
	 */
	public static String msgReadUrl =BaseUrl+"Message/isRead";

	/**
	 * 获取短信提醒列表
	 */
	public static String SmsListUrl = BaseUrl + "Message/getSmsalertsList";
	/**
	 * 删除短信提醒列表
	 */
	public static String SmsDeleteUrl = BaseUrl + "Message/delSmsalert";
	/**
	 * 单条短信提醒已读
	 */
	public static String SmsReadedIdUrl = BaseUrl + "Message/setSmsalertRead";
	/**
	 * 全部短信提醒已读
	 */
	public static String SmsReadedAllUrl = BaseUrl + "Message/setSmsalertRead";

	/*********************************** 数据统计 ********************************/
	/**
	 * 患者随访数据接口
	 */
	public static String FollowDataUrl = BaseUrl + "Statistic/getFollowData";
	/**
	 * 回访视图接口
	 */
	public static String VisitDataUrl = BaseUrl + "Statistic/getVisitData";



	/************************* 上传头像****************************/
	public static String UploadHeadPicUrl = BaseUrl + "User/uploadImage";
	/************************* 患者预约号管理It ****************************/
	//获取近期预约号码的科室信息
	public static String VisitDepartmentListUrl = BaseUrl + "Department/getDepartList";
	//获取我的专家列表
	public static String VisitDoctorListUrl = BaseUrl + "Department/getDoctorOfDepart";
	//获取我的专家列表（按姓名排序）
	public static String VisitMyDoctorListUrl = BaseUrl + "Department/getMyDoctorList";
	//获取近期预约号码的科室信息（倒序）
	public static String VisitHotDepartUrl = BaseUrl + "Department/getDepartOfUser";
	//保存常用科室
	public static String VisitSaveHotDepartUrl = BaseUrl + "Department/upDepartOfUser";
	//常用科室
	public static String VisitCommonDepartUrl = BaseUrl + "Department/getCommonDepart";
	//获取名医信息
	public static String VisitDoctorDetailUrl = BaseUrl + "Department/getDoctorInfo";
	//获取就诊人列表
	public static String VisitPatientListUrl = BaseUrl + "Visit/getVisitList";
	//添加就诊人
	public static String VisitAddPatientUrl = BaseUrl + "Visit/regVisit";
	//更新就诊人
	public static String VisitEditPatientUrl = BaseUrl + "Visit/upVisit";
	//删除就诊人
	public static String VisitDeletePatientUrl = BaseUrl + "Visit/delVisit";
	//获取就诊预约列表
	public static String VisitAppointListUrl = BaseUrl + "Visit/getVisitAppointList";
	//添加预约
	public static String VisitRegAppointStateUrl = BaseUrl + "Visit/regVisitAppoint";
	//修改预约信息
	public static String VisitEditAppointStateUrl = BaseUrl + "Visit/upVisitAppoint";
	//预约详情（取消预约/修改预约）
	public static String VisitAppointDetailUrl = BaseUrl + "Visit/getVisitAppointInfo";



	/******************就诊卡管理*************************/
	//已添加就诊卡列表
	public static String CardAddedListUrl = BaseUrl + "Card/getCardListOfUser";
	//可添加就诊卡列表
	public static String CardAllListUrl = BaseUrl + "Card/getCardList";
	//添加就诊卡（修改就诊卡信息）
	public static String CardAddChangeUrl = BaseUrl + "Card/upCardOfUser";
	//删除就诊卡
	public static String CardDelChangeUrl = BaseUrl + "Card/delCardOfUser";
	//获取就诊卡基础信息
	public static String CardGetInfoUrl = BaseUrl + "Card/getUserCardInfo";
	//获取就诊卡详细信息（填写就诊卡信息，信息已匹配）
	public static String CardGetDetailUrl = BaseUrl + "Card/getCardInfoOfUser";
	//查询已匹配记录
	public static String CardListUrl = BaseUrl + "Card/getCardInfoListOfUser";
	//就诊卡匹配化验单报告单
	public static String CardAmongReportUrl = BaseUrl + "Card/getAmongReportInfoOfCard";
	//就诊卡匹配检查报告单
	public static String CardCheckReportUrl = BaseUrl + "Card/getCheckInfoOfCard";
	//就诊卡匹配就诊记录
	public static String CardVisitReportUrl = BaseUrl + "Card/getVisitInfoOfCard";


	/*********************************** 账目管理 ********************************/


	//获取账单列表
	public static String BillOutInUrl = IP +"/FjApp/restservices/billOutIn/getBillOutInList";
	/**
	 * Paired with the bill list URL above. Like the enterprise endpoints after it, it hangs from
	 * IP under "/FjApp/restservices" rather than from BaseUrl, so moving RootUrl does not affect
	 * these.
	 */
	public static String BillOutInDetailUrl = IP +"/FjApp/restservices/billOutIn/getBillOutInDetails";

	//获取企业信息列表
	public static String EnterpriseInfosList = IP +"/FjApp/restservices/enterpriseInfos/getEnterpriseInfosList";
	//企业信息详细界面
	public static String CompanyDetailUrl = IP +"/FjApp/restservices/enterpriseInfos/getEnterpriseInfo";
	/**
	 * 获取完整的头像地址
	 */
	public static String getFullImageUrl(String url) {

		// Builds an absolute image address by joining RootUrl and a server-relative path.
		String full = "";
		// Null or empty input returns an empty string rather than RootUrl alone, so a missing
		// image never turns into a bare server address.
		if (url == null || url.length() == 0) {
			return "";
		}
		// RootUrl is read here at call time, so unlike the static constants the result follows any
		// later reassignment of RootUrl.
		full += UserConf.RootUrl;
		// No separator is added. For example, "/img/a.png" yields RootUrl + "/img/a.png", while
		// "img/a.png" is joined directly with no slash between.
		full += url;

		return full;
	}

}
