/*
 * Connects the app's screens to the server through static calls. Each method takes the calling
 * Activity and reads what it needs from stored preferences or device info. It then builds a
 * request to an endpoint named by a FConstants.getServerUrl key, sends it, and turns the text
 * response into a model object. Some reads go through the Application's getEQCache().getEQ;
 * others, and most writes, go straight to UrlUtil.postUrlResponse, often with form fields in a
 * POST body. The preferences user.uid, user.username and user.token supply the shared identity,
 * and getParams turns them into a common query suffix; passwords travel only through postPass.
 */
package com.norvivel.flycat.service;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.norvivel.core.exception.NoNetworkAvailableRE;
import com.norvivel.core.model.Page;
import com.norvivel.core.util.AppUtil;
import com.norvivel.core.util.DateUtil;
import com.norvivel.core.util.GeoUtil;
import com.norvivel.core.util.InfoUtil;
import com.norvivel.core.util.Lists;
import com.norvivel.core.util.Logger;
import com.norvivel.core.util.Maps;
import com.norvivel.core.util.NetUtil;
import com.norvivel.core.util.StrUtil;
import com.norvivel.core.util.UrlUtil;
import com.norvivel.flycat.Application;
import com.norvivel.flycat.FConstants;
import com.norvivel.flycat.model.CartItem;
import com.norvivel.flycat.model.HbOpen;
import com.norvivel.flycat.model.Mcomment;
import com.norvivel.flycat.model.Merchant;
import com.norvivel.flycat.model.Order;
import com.norvivel.flycat.model.Product;
import com.norvivel.flycat.model.Receiver;
import com.norvivel.flycat.model.RespDeposit;
import com.norvivel.flycat.model.RespIndex;
import com.norvivel.flycat.model.RespLogon;
import com.norvivel.flycat.model.RespMerchantComments;
import com.norvivel.flycat.model.RespOrderConfim;
import com.norvivel.flycat.model.RespOrderCountdown;
import com.norvivel.flycat.model.RespOrderSubmit;
import com.norvivel.flycat.model.RespPayment;
import com.norvivel.flycat.model.RespProduct;
import com.norvivel.flycat.model.Result;
import com.norvivel.flycat.model.TryAgainOrder;
import com.norvivel.flycat.model.User;
import com.norvivel.flycat.model.UserPoint;
import com.norvivel.flycat.model.Vouchers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import static com.norvivel.core.util.StrUtil.str;

/**
 * 接口总操作类
 */
public class ApiMgr {
	//红包接口
	public static HbOpen hbPd(Activity c,String city) throws Exception {
		final String pn = InfoUtil.getPackageName(c);
		String loc = "";
		Double[] d = GeoUtil.getGPSX(c);
		if(d != null){
			loc = str("&lat=", d[0]+"","&lng=", d[1]+"");
		}
		// The red-packet check sends only the city; the package name, GPS position and loc built
		// above are not added to this request.
		String url = FConstants.getServerUrl("checkRedPacket");
		String checkUrl = str(url,"&city=",city);
		// The fetch goes through the Application's EQ cache helper with true as its flag, the same
		// path several read-only calls below use instead of a direct post.
		String result = ((Application)c.getApplication()).getEQCache().getEQ(c,checkUrl,true);
		return HbOpen.parseTyped(result);
	}

	// 验证登录或注册
	public static RespLogon loginVerify(Activity c, String username,
			String password) throws Exception {
		final String pn = InfoUtil.getPackageName(c);
		String loc = "";
		// GeoUtil.getGPSX may return null when no position is known; then loc stays empty and the
		// login URL simply ends at the timestamp. With a position such as {31.2, 121.4}, loc
		// becomes "&lat=31.2&lng=121.4" and is appended last.
		Double[] d = GeoUtil.getGPSX(c);
		if(d != null){
			loc = str("&lat=", d[0]+"","&lng=", d[1]+"");
		}
		// The login URL carries device and app details (IMEI, version code and name, model, OS
		// release, screen size, package name) plus the current local time as yyyy-MM-dd HH:mm:ss,
		// but never the password.
		String loginurl = str(FConstants.getServerUrl("login"),
				"&from=android","&username=", username, "&imei=",InfoUtil.getMIEI(c),
				"&vcode=", InfoUtil.getVersionCode(c, pn)+"", "&ver=", InfoUtil.getVersion(c, pn), "&m=", android.os.Build.MODEL
				,"&mver=", android.os.Build.VERSION.RELEASE, "&pix=", InfoUtil.getPixelstr(c), "&type=", "android", "&pn="+pn, "&dt=",
				DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"),loc);
		// The password goes in the POST body under the field name password; the reply is parsed
		// whether login succeeded or not, so callers must inspect the returned RespLogon.
		String result = postPass(c, loginurl, "password", password);

		return RespLogon.parseTyped(result);
	}
	// 注册获取验证码,及密码找回验证码
	public static Result getVerifyCode(Activity c, String phone,String type) throws Exception {
		// type is used directly as the getServerUrl key, so one method serves both the
		// registration code and the password-recovery code, depending on the key the caller
		// passes; the phone is sent as username.
		String url = str(FConstants.getServerUrl(type),
				"&from=android", "&username=", phone,"&imei=",
				InfoUtil.getMIEI(c));
		Logger.i(url);
		final String result = UrlUtil.postUrlResponse(url);
		Logger.i(result);
		return Result.parse(result);
	}
	// 注册用户
	public static RespLogon register(Activity c, final String username,
									 final String pass, final String phone,String verifyCode) throws Exception {
		String url = str(FConstants.getServerUrl("register"),
				"&from=android","&username=", username,"&imei=",
				InfoUtil.getMIEI(c));
		// Phone and verification code are optional: each is appended only when not blank, so a
		// registration with neither sends just username and IMEI in the URL.
		if(StrUtil.isNotBlank(phone)){
			url = str(url,"&phone=", phone);
		}
		if(StrUtil.isNotBlank(verifyCode)){
			url = str(url,"&phoneCode=",verifyCode);
		}
		// As in login, the password is the only body field, and a failed registration still comes
		// back as a parsed RespLogon.
		String result = postPass(c, url, "password", pass);

		return RespLogon.parseTyped(result);
	}
	// 忘记密码
	public static RespLogon uptUserPass(Activity c, String userName, String newPass,String verifyCode) throws Exception {
		// The same userName is sent as both phone and username, so callers must pass the phone
		// number here; the code from getVerifyCode goes in phoneCode.
		String url = str(FConstants.getServerUrl("findAndModifyPass"),
				"&from=android","&phoneCode=", verifyCode, "&phone=", userName,"&username=",userName,"&imei=",
				InfoUtil.getMIEI(c));

		// The new password is posted under newpass, not password as in login and register.
		String result = postPass(c, url, "newpass", newPass);

		return RespLogon.parseTyped(result);
	}

	//获取余额
	public static Result getAccountOver(Activity c, final String username,
			final String token) throws Exception {
		// This endpoint's query begins with "?a=surplus" instead of "&". The user is identified by
		// the username argument sent as uid plus the given token, not by the stored preferences.
		String url = str(FConstants.getServerUrl("accountOver"),
				"?a=surplus&from=android","&uid=", username, "&token=", token,"&imei=",
				InfoUtil.getMIEI(c));
		String result = ((Application)c.getApplication()).getEQCache().getEQ(c,url,true);
		return Result.parse(result);
	}
	//获取积分
	public static UserPoint getIntegral(Activity c) throws Exception{
		// The stored uid is read as a Long; if nothing is stored and null comes back, uid+"" sends
		// the literal text null rather than failing here.
		Long uid = ((Long)AppUtil.getPreference(c, "user.uid", "L"));
		String url = str(FConstants.getServerUrl("getPoint"),
				"&uid=",uid+"");
		String result = ((Application)c.getApplication()).getEQCache().getEQ(c,url,true);
		return UserPoint.parse(result);
	}
	//修改密码
	public static Result uptUserPass(Activity c, final String username, final String token,final String oldp,final String newp) throws Exception {
		// The two literals are joined at compile time into "?a=change_password&from=android", so
		// this query also starts with "?".
		String url = str(FConstants.getServerUrl("userPass"), "?a=change_password" +
				"&from=android","&uid=", username, "&token=", token,"&imei=",
				InfoUtil.getMIEI(c));
		// The old and new passwords are posted as the two fields old and new, keeping them out of
		// the URL.
		String result = postPass(c, url, "old", oldp, "new", newp);
		return Result.parse(result);
	}
	// 密码放在 POST 请求体中提交，不进 URL 和请求缓存；无网络时与 EQCache 一样抛出 NoNetworkAvailableRE
	private static String postPass(Activity c, String url, String... namesAndValues) {
		// The network check runs before any request is built, so an offline device fails fast with
		// NoNetworkAvailableRE.
		if (!NetUtil.isNetworkAvailable(c)) {
			throw new NoNetworkAvailableRE("no net.", null);
		}
		List<NameValuePair> nvs = new ArrayList<NameValuePair>();
		// namesAndValues must alternate name, value, name, value; an odd count makes
		// namesAndValues[i + 1] run past the end. For ("old","a","new","b") the loop runs with i =
		// 0 and 2 and yields two pairs.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			nvs.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		return UrlUtil.postUrlResponse(url, nvs);
	}
	//拼装头部信息
	public static String getParams(Activity c){
		//头部
		Long uid = ((Long)AppUtil.getPreference(c, "user.uid", "L"));
		// Values come straight from preferences; a missing uid, username or token ends up as the
		// text null in the suffix, e.g. "&fcuid=null".
		String username = (String)AppUtil.getPreference(c, "user.username","S");
		String token = (String)AppUtil.getPreference(c, "user.token","S");
		// Every piece starts with "&", so the result can only follow a URL that already has a
		// query part. The fc-prefixed names keep it apart from an endpoint's own uid or username
		// parameters.
		return str("&ffrom=Android", "&fcuid="+uid, "&fcusername="+username, "&fctoken="+token,"&fcimei=",InfoUtil.getMIEI(c));
	}
	//获取主页数据
	public static RespIndex getIndexData(Activity c,String province,String city)
			throws Exception {
		//拼装url

		String url = str(FConstants.getServerUrl("index"),
				"&from=android", "&province=", province , "&city=" , city);
		url += getParams(c);
		Log.i("getIndexData-->", url);
		// The whole body is mapped onto RespIndex with no status check first, so a server error
		// text surfaces as a parse problem here.
		String result = ((Application)c.getApplication()).getEQCache().getEQ(c,url,true);
		Logger.i("getIndexData[result]-->" + result);
		return JSON.parseObject(result, RespIndex.class);
	}

	//点击签到
	public static String getqd(Activity c,String qdkeys,String city)
			throws Exception {

		// The check-in URL sends qdkeys and the stored uid but no getParams suffix, and the raw
		// response text is returned unparsed for the caller to interpret.
		Long uid = ((Long)AppUtil.getPreference(c, "user.uid", "L"));
		//拼装url
		String url = str(FConstants.getServerUrl("checkin"),
				"&keys=", qdkeys , "&uid=" , uid+"");
		Log.i("getIndexData-->", url);
		String result = ((Application)c.getApplication()).getEQCache().getEQ(c,url,true);
		Logger.i("getIndexData[result]-->" + result);
		return result;
	}
	//删除订单
		public static String delOrder(Activity c,String id)
				throws Exception {

			//拼装url
			String url = str(FConstants.getServerUrl("delOrder"),
					"&id=", id);
			Log.i("getIndexData-->", url);
			// Only the order id is sent, with no identity suffix, and the raw response string goes
			// back to the caller.
			String result = ((Application)c.getApplication()).getEQCache().getEQ(c,url,true);
			Logger.i("getIndexData[result]-->" + result);
			return result;
		}

	//获取商家数据
	public static Page<Merchant> getMerchantData(Activity c,int pageNo,String category,String city,String aregion,String region,String subtype,String order,String oderBy
			,String latitude,String longitude)
			throws Exception {
		// In this overload all filter values go into the URL verbatim. pageNo is turned into text
		// by pageNo + "", so page 2 becomes "&mpage.pageNo=2", while order and oderBy are sent as
		// mpage.order and mpage.orderBy.
		String url = str(FConstants.getServerUrl("merchants")+"&from=android","&filter_EQS_category=", category,
				"&filter_EQS_city=",city,
				"&filter_EQS_region=",region,
				"&filter_EQS_aregion=",aregion,
				"&filter_EQS_subtype=",subtype,
				"&mpage.order=",order,
				"&mpage.pageNo=",pageNo + "",
				"&mpage.orderBy=",oderBy,
				"&latitude=",latitude,
				"&longitude=",longitude);
		url += getParams(c);
		Logger.i("getMerchant-->"+url);
		String result = ((Application)c.getApplication()).getEQCache().getEQ(c,url,true);
		Logger.i("getIndexData[result]-->"+result);
		// The anonymous TypeReference subclass keeps the generic Page<Merchant> type, so fastjson
		// builds Merchant elements instead of plain maps.
		return JSON.parseObject(result, new TypeReference<Page<Merchant>>(){});
	}
	//获取收藏商品家数据
	public static List<Merchant> getMerchantFavData(Activity c,Long uid)
			throws Exception {
		// The uid argument is sent as uid, while getParams adds fcuid read from the stored
		// preference, so the two can differ.
		String url = str(FConstants.getServerUrl("getMerchantFav")+"&from=android",
				"&uid=",uid+"");
		url += getParams(c);
		Logger.i("getMerchantFavData-->"+url);
		String result = ((Application)c.getApplication()).getEQCache().getEQ(c,url,true);
		Logger.i("getMerchantFavData[result]-->"+result);
		// The response is expected to be a JSON array and is parsed straight into a list of
		// Merchant.
		return JSON.parseArray(result, Merchant.class);
	}
	//获取商品数据
	public static RespProduct getProductData(Activity c, Merchant merchant) {
		// merchant must be non-null because its id is read. Unlike the merchant list calls, this
		// one posts directly through UrlUtil rather than the EQ cache helper.
		String url = str(FConstants.getServerUrl("getProducts")+"&from=android",
				"&id=", merchant.getId()+""
				);
		url += getParams(c);
		Logger.i("getProductData-->"+url);
		String result = UrlUtil.postUrlResponse(url);
		Logger.i("getProductData[result]-->"+result);
		return JSON.parseObject(result, RespProduct.class);
	}
	//获取商家数据--根据关键字
	public static Page<Merchant> getMerchantData(Activity c,Page<Merchant> page,String city,String key) throws Exception{
		// The keyword overload reuses the merchants endpoint with a LIKE filter on name plus the
		// city only. It takes the page number from the passed Page and sends no sorting fields.
		String url = str(FConstants.getServerUrl("merchants")+"&from=android",
				"&filter_EQS_city=",city,
				"&filter_LIKES_name=",key,
				"&mpage.pageNo=",page.getPageNo() + "");
		url += getParams(c);
		Logger.i("getMerchant-->"+url);
		String result = ((Application)c.getApplication()).getEQCache().getEQ(c,url,true);
		Logger.i("getIndexData[result]-->"+result);
		return JSON.parseObject(result, new TypeReference<Page<Merchant>>(){});
	}
	//获取商家评论
	public static RespMerchantComments getMerchantComments(Activity c,Long uid,Long mid,int pageNo,
			String order,String oderBy) throws IOException {
		// The merchant id is sent twice, as mid and as the filter_EQL_mid filter, and comment
		// paging uses the mcpage prefix.
		String url = str(FConstants.getServerUrl("merchantComment")+"&from=android",
				"&uid=",uid+"",
				"&mid=",mid+"",
				"&filter_EQL_mid=",mid+"",
				"&mcpage.order=",order,
				"&mcpage.pageNo=",pageNo + "",
				"&mcpage.orderBy=",oderBy);
		url += getParams(c);
		Logger.i("getMerchantCommints-->"+url);
		String result = UrlUtil.postUrlResponse(url);
		Logger.i("getMerchantCommints[result]-->"+result);

		return RespMerchantComments.parseTyped(result);
	}
	//用户商家收藏
	public static Result merchantFav(Activity c,Long uid, Long mid,boolean isDelete)
			throws Exception {
		// isDelete becomes the text true or false in delFav, so the one endpoint both adds and
		// removes a favorite.
		String url = str(FConstants.getServerUrl("merchantFav")+"&from=android",
				"&mid=", mid+"","&delFav=",isDelete+"","&uid=", uid+"");
		url += getParams(c);
		Logger.i("merchantFav-->"+url);
		String result =  UrlUtil.postUrlResponse(url);
		Logger.i("merchantFav[result]-->"+result);
		return Result.parse(result);
	}
	//获取收货地址数据
	public static RespOrderConfim getReceiverData(Activity c,String mid,String ptype) throws Exception {
		Long uid = ((Long)AppUtil.getPreference(c, "user.uid", "L"));
		// mid is passed through unchanged as merchantIds and ptype as type, with the stored uid as
		// the member filter.
		String url = str(FConstants.getServerUrl("getCostsAndReceivers")+"&from=android",
				"&filter_EQL_member.id=",uid+"",
				"&merchantIds=",mid,
				"&type=",ptype);
		url += getParams(c);
		Logger.i("getReceiverData-->"+url);
		String result = UrlUtil.postUrlResponse(url);
		Logger.i("getReceiverData[result]-->"+result);
		RespOrderConfim rc = RespOrderConfim.parseTyped(result);
		Logger.i("getReceiverData[RC]-->"+rc);
		return rc;
	}
	//获得订单跑腿费  和  收货地址
	public static RespOrderConfim getReceiverAndRunnerFeeData(Activity c,String orderjson,String type,String city,String longitude,String latitude) throws Exception{
		Long uid = ((Long)AppUtil.getPreference(c, "user.uid", "L"));
		// orderjson is placed in the URL as given, next to city and coordinates, on the V2
		// endpoint; unlike getReceiverData, nothing is logged before parsing.
		String url = str(FConstants.getServerUrl("getCostsAndReceiversV2")+"&from=android",
				"&filter_EQL_member.id=",uid+"",
				"&city=",city,
				"&longitude=",longitude,
				"&latitude=",latitude,
				"&json=",orderjson,
				"&type=",type);
		url += getParams(c);
		String result = UrlUtil.postUrlResponse(url);
		return RespOrderConfim.parseTyped(result);
	}
	//获取收货地址列表
	public static List<Receiver> getReceiver(Activity c,Long uid,int pageNo,String order,String orderBy){
		// Receiver paging uses the rpage prefix, and the response is parsed as a JSON array of
		// Receiver rather than a Page.
		String url = str(FConstants.getServerUrl("getReceiver")+"&from=android",
				"&filter_EQL_member.id=",uid+"",
				"&rpage.order=",order,
				"&rpage.pageNo=",pageNo + "",
				"&rpage.orderBy=",orderBy);
		url += getParams(c);
		Logger.i("getReceiver-->"+url);
		String result = UrlUtil.postUrlResponse(url);
		Log.i("getReceiver[result]-->",result);
		return JSON.parseArray(result, Receiver.class);
	}
	//保存收货地址
	public static Result saveReceiver(Activity c,final Receiver receiver,final Long uid) throws IOException {

		// The whole Receiver is serialized by fastjson into the json field and posted in the body
		// with uid and IMEI. The URL is the bare mergeReceiver endpoint with no identity suffix.
		final List<NameValuePair> nvs = new ArrayList<NameValuePair>();
		final String json = JSON.toJSONString(receiver);
		nvs.add(new BasicNameValuePair("json", json));
		nvs.add(new BasicNameValuePair("uid", uid+""));
		nvs.add(new BasicNameValuePair("imei", InfoUtil.getMIEI(c)));
		Log.i("saveReceiver json-->",json);
		final String result = UrlUtil.postUrlResponse(FConstants.getServerUrl("mergeReceiver"),nvs);
		return Result.parse(result);
	}
	//删除收货地址
	public static Result delReceiver(Activity c,Long rid) throws IOException{
		// Deleting sends only the receiver id and IMEI, without the stored uid or token.
		String url = str(FConstants.getServerUrl("delReceiver")+"&from=android",
				"&rid=", rid+"",
				"&imei=",InfoUtil.getMIEI(c));
		Logger.i("delReceiver-->"+url);
		String result = UrlUtil.postUrlResponse(url);
		Logger.i("delReceiver[result]-->"+result);
		return Result.parse(result);
	}
	
	//提交订单--有优惠券
	public static RespOrderSubmit submitOrder(Activity c , Order order, HashMap<Long, List<Long>> select) throws Exception {
		// uid is read before the branch but sent only when select is non-null; with select null
		// the body holds just json and imei.
		Long uid = ((Long)AppUtil.getPreference(c, "user.uid", "L"));
		final List<NameValuePair> nvs = new ArrayList<NameValuePair>();
		nvs.add(new BasicNameValuePair("json", JSON.toJSONString(order)));
		if(select != null){//有优惠券
			// select maps a Long key to a list of Long ids and is serialized as one JSON object in
			// selectJson.
			nvs.add(new BasicNameValuePair("selectJson",  JSON.toJSONString(select)));
			nvs.add(new BasicNameValuePair("uid",  uid.toString()));
			nvs.add(new BasicNameValuePair("from",  "android"));
		}
	
		nvs.add(new BasicNameValuePair("imei", InfoUtil.getMIEI(c)));
		String resultOrder = UrlUtil.postUrlResponse(FConstants.getServerUrl("submitOrder"),nvs);
		return RespOrderSubmit.parseTyped(resultOrder);
	}
	
	//提交订单--没有优惠券
	public static RespOrderSubmit submitOrder(Activity c , Order order ) throws Exception {
		// uid.toString() needs a stored uid: unlike uid+"" elsewhere, it throws
		// NullPointerException when the preference yields null.
		Long uid = ((Long)AppUtil.getPreference(c, "user.uid", "L"));
		final List<NameValuePair> nvs = new ArrayList<NameValuePair>();
		nvs.add(new BasicNameValuePair("json", JSON.toJSONString(order)));
			nvs.add(new BasicNameValuePair("uid",  uid.toString()));
			nvs.add(new BasicNameValuePair("imei", InfoUtil.getMIEI(c)));
			nvs.add(new BasicNameValuePair("from",  "android"));
	
		// This posts to the same submitOrder endpoint as the overload above, but uid and from are
		// always sent here.
		String resultOrder = UrlUtil.postUrlResponse(FConstants.getServerUrl("submitOrder"),nvs);
		Logger.i("submitOrder[result]-->"+resultOrder);
		return RespOrderSubmit.parseTyped(resultOrder);
	}
	//获取订单列表
	public static Page<Order> getOrderData(Activity c,Page<Order> page){
		Long uid = ((Long)AppUtil.getPreference(c, "user.uid", "L"));
		// Order paging uses the opage prefix, and the list is posted directly rather than through
		// the EQ cache helper.
		String url = str(FConstants.getServerUrl("getOrders")+"&from=android",
				"&uid=",uid+"",
				"&opage.pageNo=",page.getPageNo() + "");
		url += getParams(c);
		Logger.i("getOrderData-->"+url);
		String result = UrlUtil.postUrlResponse(url);
		return JSON.parseObject(result, new TypeReference<Page<Order>>(){});
	}
	
	
	//再来一单
	public static TryAgainOrder againOrderData(Activity c,String orderId) throws IOException {
		Long uid = ((Long)AppUtil.getPreference(c, "user.uid", "L"));
		// The endpoint key is used as written; only the order id and the identity suffix are sent.
		String url = str(FConstants.getServerUrl("copyOrde")+"&from=android",
				"&orderId=", orderId
				);
		url += getParams(c);
		Logger.i("getOrderData-->"+url);
		String result = UrlUtil.postUrlResponse(url);
		return TryAgainOrder.parse(result);
	}
	
	
	
	//获取优惠劵
	public static Page<Vouchers> getVouchersData(Activity c,Page<Vouchers> page,String valid){
		Long uid = ((Long)AppUtil.getPreference(c, "user.uid", "L"));
		// Vouchers share the opage paging prefix with orders; valid is forwarded as type.
		String url = str(FConstants.getServerUrl("getCoupon")+"&from=android",
				"&uid=",uid+"",
				"&opage.pageNo=",page.getPageNo() + "",
				"&type=", valid);
		url += getParams(c);
		Log.i("我的优惠劵url-->",url);
		String result = UrlUtil.postUrlResponse(url);
		return JSON.parseObject(result, new TypeReference<Page<Vouchers>>(){});
	}
	//兑换优惠劵
	public static Result getVouchers(Activity c,String vounumber) throws IOException{
		// Redeeming posts uid and code in the body with no IMEI or token.
		final List<NameValuePair> nvs = new ArrayList<NameValuePair>();
		Long uid = ((Long)AppUtil.getPreference(c, "user.uid", "L"));
		nvs.add(new BasicNameValuePair("uid", uid+""));
		nvs.add(new BasicNameValuePair("code", vounumber));
		String result = UrlUtil.postUrlResponse(FConstants.getServerUrl("exchange"),nvs);
		return Result.parse(result);
	}
	//获取购物车列表
	public static Page<CartItem> getCartData(Activity c,Page<CartItem> page){
		Long uid = ((Long)AppUtil.getPreference(c, "user.uid", "L"));
		// Cart paging uses the cipage prefix.
		String url = str(FConstants.getServerUrl("getCart")+"&from=android",
				"&uid=",uid+"",
				"&cipage.pageNo=",page.getPageNo() + "");
		url += getParams(c);
		Logger.i("getCartData-->"+url);
		String result = UrlUtil.postUrlResponse(url);
		return JSON.parseObject(result, new TypeReference<Page<CartItem>>(){});
	}
	//删除购物车商品
	public static Page<CartItem> delCart(Activity c,Map<Long, List<Long>> pmid) throws IOException{
		Long uid = ((Long)AppUtil.getPreference(c, "user.uid", "L"));
		// pmid is serialized to JSON and placed in the URL as selectJson; the reply is parsed as a
		// fresh cart Page.
		String url = str(FConstants.getServerUrl("delCart")+"&from=android",
				"&uid=",uid+"",
				"&selectJson=",JSON.toJSONString(pmid)+"");
		url += getParams(c);
		Logger.i("delCart-->"+url);
		String result = UrlUtil.postUrlResponse(url);
		return JSON.parseObject(result, new TypeReference<Page<CartItem>>(){});
	}
	//清空购物车
	public static Result clearCart(Activity c) throws IOException{
		Long uid = ((Long)AppUtil.getPreference(c, "user.uid", "L"));
		// This uses the same delCart endpoint as delCart, differing only by leaving out
		// selectJson; the reply is parsed as a plain Result instead of a Page.
		String url = str(FConstants.getServerUrl("delCart")+"&from=android",
				"&uid=",uid+"");
		url += getParams(c);
		Logger.i("delCart-->"+url);
		String result = UrlUtil.postUrlResponse(url);
		return Result.parse(result);
	}
	//获取订单倒计时
	public static RespOrderCountdown getOrdeCountdown(Activity c,Long orderId) throws Exception{
		String url = str(FConstants.getServerUrl("getOrdeCountdown")+"&from=android",
				"&id=",orderId+"");
		url += getParams(c);
		Logger.i("RespOrderCountdown-->"+url);
		String result = UrlUtil.postUrlResponse(url);
		Logger.i("RespOrderCountdown[result]-->"+result);
		return RespOrderCountdown.parseTyped(result);
	}
	//获取商家数据
	public static Merchant getMerchant(Activity c,String merchantId) throws Exception{
		// merchantId is already a String, so merchantId+"" only turns null into the text null.
		String url = str(FConstants.getServerUrl("getMerchant")+"&from=android",
				"&id=",merchantId+"");
		url += getParams(c);
		Logger.i("RespOrderCountdown-->"+url);
		String result = UrlUtil.postUrlResponse(url);
		Logger.i("RespOrderCountdown[result]-->"+result);
		return Merchant.parse(result);
	}
	//购物车
	public static Result addCart(Activity c,Merchant merchant) throws Exception{
		Long uid = ((Long)AppUtil.getPreference(c, "user.uid", "L"));
		Map<String, Object> map = null;
		// Each product becomes a LinkedHashMap, so its keys serialize in insertion order: id,
		// name, num, diyDesc, noDeliverFee.
		List<Map<String,Object>> list = Lists.newArrayList();
		int num = 0;
		for(Product p : merchant.getListItems()){
			map = Maps.newLinkedHashMap();
			map.put("id", p.getId());
			map.put("name", p.getName());
			map.put("num", p.getNum());
			map.put("diyDesc", p.getDiyDesc());
			map.put("noDeliverFee", p.getNoDeliverFee());
			// num sums the quantities: products with num 2 and 3 give a posted num of "5". An
			// empty item list posts pjson as [] and num as 0.
			num += p.getNum();
			list.add(map);
		}
		List<NameValuePair> nvs = new ArrayList<NameValuePair>();
		String json = JSON.toJSONString(list);
		nvs.add(new BasicNameValuePair("pjson", json));
		nvs.add(new BasicNameValuePair("imei", InfoUtil.getMIEI(c)));
		nvs.add(new BasicNameValuePair("uid", uid+""));
		nvs.add(new BasicNameValuePair("num", num + ""));
		nvs.add(new BasicNameValuePair("mid",merchant.getId()+""));
		Logger.d("json-->"+json);
		String resultOrder =  UrlUtil.postUrlResponse(FConstants.getServerUrl("addCart"), nvs);
		Logger.i("addCart[result]-->"+resultOrder);
		return Result.parse(resultOrder);
	}
	//取消订单
	public static Result cancelOrder(Activity c, String orderId) throws Exception{
		// The order identifier is sent under the name orderSn.
		String url = str(FConstants.getServerUrl("cancelOrder")+"&from=android",
				"&orderSn=",orderId+"");
		url += getParams(c);
		Logger.i("getCancelOrder-->"+url);
		String result = UrlUtil.postUrlResponse(url);
		Logger.i("getCancelOrder[result]-->"+result);
		return Result.parse(result);
	}
	//评论商家
	public static Result commentMerchant(Activity c,Mcomment comment,User user) throws Exception{
		// The passed comment is changed in place: uid, username and token from user are written
		// into it before serialization, and the caller's object keeps them afterwards.
		comment.setUid(user.getUid());
		comment.setUsername(user.getUsername());
		comment.setToken(user.getToken());
		List<NameValuePair> nvs = new ArrayList<NameValuePair>();
		nvs.add(new BasicNameValuePair("json", JSON.toJSONString(comment)));
		// The token travels inside the json body field rather than the URL.
		String resultOrder = UrlUtil.postUrlResponse(FConstants.getServerUrl("comment"), nvs);
		Logger.i("comment[result]-->"+resultOrder);
		return Result.parse(resultOrder);
	}
	//评论订单
	public static Result commentService(Activity c,
			float rate1,float rate2,Long orderId,User user) throws Exception{
		// A new Mcomment is tied to orderId, with rate1 as score and rate2 as score1; user
		// credentials are copied as in commentMerchant.
		Mcomment comment = new Mcomment();
		comment.setUid(user.getUid());
		comment.setUsername(user.getUsername());
		comment.setToken(user.getToken());
		comment.setScore(rate1);
		comment.setScore1(rate2);
		comment.setOrderId(orderId);
		List<NameValuePair> nvs = new ArrayList<NameValuePair>();
		nvs.add(new BasicNameValuePair("json", JSON.toJSONString(comment)));
		String result = UrlUtil.postUrlResponse(FConstants.getServerUrl("commentService"), nvs);
		Logger.i("commentService[result]-->"+result);
		return Result.parse(result);
	}

	//获取保证金
	public static RespDeposit getDeposit(Activity c) throws IOException{
		Long uid = ((Long)AppUtil.getPreference(c, "user.uid", "L"));
		// The uid goes in the query and again as fcuid through getParams.
		String url = str(FConstants.getServerUrl("getDeposit")+"&from=android",
				"&uid=",uid+"");
		url += getParams(c);
		Logger.i("RespDeposit-->"+url);
		String result = UrlUtil.postUrlResponse(url);
		Logger.i("RespDeposit[result]-->"+result);
		return RespDeposit.parseTyped(result);
	}
	//支付
	public static RespPayment gateway(Activity c,Long orderId,String paymentName,String online,String deposit,boolean useDeposit,String vouchersId) throws IOException{
		// The endpoint depends on paymentName: only when it equals the exact literal below does
		// apiName become gatewayWX; any other name keeps gateway.
		String apiName = "gateway";
		if(StrUtil.equals("微信支付", paymentName)){
			apiName = "gatewayWX";
		}
		Long uid = ((Long)AppUtil.getPreference(c, "user.uid", "L"));
		// useDeposit is sent as true or false, while online, deposit and vouchersId go in as the
		// given strings, followed by the IMEI.
		String url = str(FConstants.getServerUrl(apiName)+"&from=android",
				"&uid=",uid+"",
				"&id=",orderId+"",
				"&paymentName=", paymentName,
				"&online=", online,
				"&deposit=", deposit,
				"&useDeposit=", useDeposit+"",
				"&vouchersId=", vouchersId,
				"&imei=", InfoUtil.getMIEI(c));
		// apiName doubles as the log tag, so the log shows which gateway endpoint handled the
		// request.
		Log.i(apiName+"-->",url);
		String result = UrlUtil.postUrlResponse(url);
		Log.i(apiName+"[result]-->",result);
		return RespPayment.parseTyped(result);
	}
	
	/**
	 * Posts the stored uid, paymentSn and IMEI to the alipayReturn endpoint and parses the reply
	 * as a Result; like gateway, it sends IMEI instead of the getParams identity suffix.
	 */
	public static Result alipayReturn(Activity c,String paymentSn) throws IOException{
		Long uid = ((Long)AppUtil.getPreference(c, "user.uid", "L"));
		String url = str(FConstants.getServerUrl("alipayReturn")+"&from=android",
				"&uid=",uid+"",
				"&paymentSn=",paymentSn,
				"&imei=", InfoUtil.getMIEI(c));
		Logger.i("alipayReturn-->"+url);
		String result = UrlUtil.postUrlResponse(url);
		Logger.i("alipayReturn[result]-->"+result);
		return Result.parse(result);
	}

}
