/*
 * Declares the app's backend HTTP API as a Retrofit interface, and Retrofit generates the
 * implementation at runtime. Each method sends one POST to a path that is resolved against the
 * base URL set on the Retrofit builder. Form methods send every entry of the caller's map as a
 * url-encoded field, while the multipart methods send the given list of parts. Each call returns
 * an RxJava 1 Observable, so no request goes out until it is subscribed, and each subscription
 * sends a new request. Response bodies are converted into the bean type named in the signature,
 * except for the two methods that return a raw ResponseBody.
 */
package com.galretec.buckle.interfaces;

import com.galretec.buckle.beans.AddBankCardData;
import com.galretec.buckle.beans.AddGoodsAddressData;
import com.galretec.buckle.beans.AmountPayData;
import com.galretec.buckle.beans.ApplyWithdrawData;
import com.galretec.buckle.beans.AreasData;
import com.galretec.buckle.beans.BankCardData;
import com.galretec.buckle.beans.BankCardDelData;
import com.galretec.buckle.beans.BillItemDetailsData;
import com.galretec.buckle.beans.BillListData;
import com.galretec.buckle.beans.BuckleCoinData;
import com.galretec.buckle.beans.BuckleCoinDetailsData;
import com.galretec.buckle.beans.BuyCouponAlipayData;
import com.galretec.buckle.beans.BuyCouponWeChatData;
import com.galretec.buckle.beans.CityPickerData;
import com.galretec.buckle.beans.CollectMoneyData;
import com.galretec.buckle.beans.CollectMoneyDetailsData;
import com.galretec.buckle.beans.ConfigTypeData;
import com.galretec.buckle.beans.CreateCouponOrderData;
import com.galretec.buckle.beans.CreateMaterielOrderData;
import com.galretec.buckle.beans.CustomerServiceData;
import com.galretec.buckle.beans.HomeData;
import com.galretec.buckle.beans.HomePayCodeData;
import com.galretec.buckle.beans.ImgUploadData;
import com.galretec.buckle.beans.InviteImageData;
import com.galretec.buckle.beans.InviteLinkData;
import com.galretec.buckle.beans.JVerifyPhoneData;
import com.galretec.buckle.beans.LocationCityData;
import com.galretec.buckle.beans.LoginData;
import com.galretec.buckle.beans.MaterielData;
import com.galretec.buckle.beans.MaterielItemDetailsData;
import com.galretec.buckle.beans.MaterielOrderData;
import com.galretec.buckle.beans.MeMainData;
import com.galretec.buckle.beans.MessageData;
import com.galretec.buckle.beans.MessageItemDetailsData;
import com.galretec.buckle.beans.MessageMarkReadData;
import com.galretec.buckle.beans.ModifyPersonData;
import com.galretec.buckle.beans.ModifyShopperSettingData;
import com.galretec.buckle.beans.MyBillListData;
import com.galretec.buckle.beans.MyChartData;
import com.galretec.buckle.beans.MyCouponData;
import com.galretec.buckle.beans.MyCouponDetailsData;
import com.galretec.buckle.beans.MyGoodsAddressListData;
import com.galretec.buckle.beans.MyPopularizeData;
import com.galretec.buckle.beans.OneKeyLoginData;
import com.galretec.buckle.beans.Pay2SellerCouponData;
import com.galretec.buckle.beans.Pay2SellerScanData;
import com.galretec.buckle.beans.PayMethodData;
import com.galretec.buckle.beans.PersonalInfoData;
import com.galretec.buckle.beans.RecommendBankListData;
import com.galretec.buckle.beans.RegisterUserData;
import com.galretec.buckle.beans.SellerCenterEnterNetWorkData;
import com.galretec.buckle.beans.SellerCentreCollectMoneyData;
import com.galretec.buckle.beans.SellerCentreCouponDetailsData;
import com.galretec.buckle.beans.SellerCentreCouponEditStatusData;
import com.galretec.buckle.beans.SellerCentreCouponListData;
import com.galretec.buckle.beans.SellerCentreCouponPublishData;
import com.galretec.buckle.beans.SellerCentreDoCollectResultData;
import com.galretec.buckle.beans.SellerCentreDoCollectStatusData;
import com.galretec.buckle.beans.SellerCentreImageDelData;
import com.galretec.buckle.beans.SellerCentreImagesData;
import com.galretec.buckle.beans.SellerCentreIndexData;
import com.galretec.buckle.beans.SellerCentreMoneyQrData;
import com.galretec.buckle.beans.SellerCentreWithdrawData;
import com.galretec.buckle.beans.SellerShopDecorationData;
import com.galretec.buckle.beans.SellerStationConfigData;
import com.galretec.buckle.beans.SellerStationData;
import com.galretec.buckle.beans.SetPayPasswordData;
import com.galretec.buckle.beans.ShopListData;
import com.galretec.buckle.beans.SmsValidateCodeData;
import com.galretec.buckle.beans.StoreCouponDetailsData;
import com.galretec.buckle.beans.StoreItemDetailsData;
import com.galretec.buckle.beans.SubmitIDAuthData;
import com.galretec.buckle.beans.SystemNoticeData;
import com.galretec.buckle.beans.SystemNoticeDetailsData;
import com.galretec.buckle.beans.UniPayBankCardData;
import com.galretec.buckle.beans.UniPayBankNumberData;
import com.galretec.buckle.beans.UniPayCategoryData;
import com.galretec.buckle.beans.UniPayUploadImageData;
import com.galretec.buckle.beans.VerifyCouponData;
import com.galretec.buckle.beans.VerifyCouponResultData;
import com.galretec.buckle.beans.WithdrawIndexData;
import com.galretec.buckle.beans.WithdrawRecordData;
import com.galretec.buckle.beans.WithdrawRecordDetailsData;
import com.galretec.buckle.beans.WithdrawSmsData;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

/**
 * Some methods share one path and differ only in return type. For example, unipay/coupon_pay.html
 * is bound three times, to BuyCouponWeChatData, BuyCouponAlipayData and AmountPayData, and each of
 * those requests is built the same way. The caller must therefore choose the method whose result
 * type matches the reply it expects. The interface fixes no field names, so every parameter comes
 * from the caller's map, and Retrofit rejects a null key or value in a FieldMap. Using the
 * interface needs an RxJava 1 call adapter and a converter for these bean types registered on the
 * Retrofit instance.
 */
public interface RetrofitService {

    /*首页*/
    @FormUrlEncoded()
    @POST("index/index.html")
    Observable<HomeData> index(@FieldMap Map<String, String> map);

    /*首页客服*/
    @FormUrlEncoded()
    @POST("setting/service.html")
    Observable<CustomerServiceData> customerService(@FieldMap Map<String, String> map);
    /*我的优惠券列表*/
    @FormUrlEncoded()
    @POST("my/coupon.html")
    Observable<MyCouponData> myCouponList(@FieldMap Map<String, String> map);

    /*我的 优惠券明细*/
    @FormUrlEncoded()
    @POST("my/coupon_info.html")
    Observable<MyCouponDetailsData> myCouponDetails(@FieldMap Map<String, String> map);
    /*我的 优惠券退款*/
    @FormUrlEncoded()
    @POST("my/coupon_cancel.html")
    Observable<MyCouponDetailsData> myCouponItemRefund(@FieldMap Map<String, String> map);
    /*优惠券退款*/
    @FormUrlEncoded()
    @POST("unipay/coupon_cancel.html")
    Observable<MyCouponDetailsData> uniPayCouponCancel(@FieldMap Map<String, String> map);
    /*获取配置文件*/
    @FormUrlEncoded()
    @POST("index/config_type.html")
    Observable<ConfigTypeData> configType(@FieldMap Map<String, String> map);
    /*一键登陆*/
    @FormUrlEncoded()
    @POST("login/onekey.html")
    Observable<OneKeyLoginData> oneKeyLogin(@FieldMap Map<String, String> map);
    /*
    * 极光获取手机号
    * */
    @FormUrlEncoded()
    @POST("index/jverification.html")
    Observable<JVerifyPhoneData> getPhoneByJ(@FieldMap Map<String, String> map);
    /*获取城市*/
    @FormUrlEncoded()
    @POST("index/city.html")
    Observable<LocationCityData> getIndexCity(@FieldMap Map<String, String> map);
    /*获取地区*/
    @FormUrlEncoded()
    @POST("index/h5_areas.html")
    Observable<AreasData> areas(@FieldMap Map<String, String> map);
    /*管理地址 删除*/
    @FormUrlEncoded()
    @POST("address/del.html")
    Observable<AddGoodsAddressData> delGoodsAddress(@FieldMap Map<String, String> map);

    /*管理地址 修改*/
    @FormUrlEncoded()
    @POST("address/edit.html")
    Observable<AddGoodsAddressData> editGoodsAddress(@FieldMap Map<String, String> map);

    /*管理地址 查看*/
    @FormUrlEncoded()
    @POST("address/info.html")
    Observable<BankCardData> seeGoodsAddress(@FieldMap Map<String, String> map);

    /*管理地址 新增*/
    @FormUrlEncoded()
    @POST("address/add.html")
    Observable<AddGoodsAddressData> addGoodsAddress(@FieldMap Map<String, String> map);

    /*管理地址 列表*/
    @FormUrlEncoded()
    @POST("address/items.html")
    Observable<MyGoodsAddressListData> myGoodsAddressList(@FieldMap Map<String, String> map);

    /*银行卡列表*/
    @FormUrlEncoded()
    @POST("bank/items.html")
    Observable<BankCardData> bankCardList(@FieldMap Map<String, String> map);
    /*银行卡 获取验证码*/
    @FormUrlEncoded()
    @POST("bank/sms.html")
    Observable<SmsValidateCodeData> bankCardSms(@FieldMap Map<String, String> map);
    /*银行卡删除*/
    @FormUrlEncoded()
    @POST("bank/del.html")
    Observable<BankCardDelData> bankCardDel(@FieldMap Map<String, String> map);
    /*银行卡新增*/
    @FormUrlEncoded()
    @POST("bank/add.html")
    Observable<AddBankCardData> bankCardAdd(@FieldMap Map<String, String> map);
    /*银行卡修改*/
    @FormUrlEncoded()
    @POST("bank/edit.html")
    Observable<AddBankCardData> bankCardEdit(@FieldMap Map<String, String> map);
    /*商家 行业列表*/
    @FormUrlEncoded()
    @POST("shop/items.html")
    Observable<ShopListData> homeShopIndustry(@FieldMap Map<String, String> map);

    /*商家 附近列表*/
    @FormUrlEncoded()
    @POST("shop/near.html")
    Observable<ShopListData> homeShopNear(@FieldMap Map<String, String> map);
    /*商家 热门列表*/
    @FormUrlEncoded()
    @POST("shop/hot.html")
    Observable<ShopListData> homeShopHot(@FieldMap Map<String, String> map);
    /*商家 详情*/
    @FormUrlEncoded()
    @POST("shop/info.html")
    Observable<StoreItemDetailsData> storeItemDetails(@FieldMap Map<String, String> map);
    /*购买优惠券 微信*/
    @FormUrlEncoded()
    @POST("unipay/coupon_pay.html")
    Observable<BuyCouponWeChatData> buyCouponWeChat(@FieldMap Map<String, String> map);
    /*购买优惠券 支付宝*/
    @FormUrlEncoded()
    @POST("unipay/coupon_pay.html")
    Observable<BuyCouponAlipayData> buyCouponAlipay(@FieldMap Map<String, String> map);
    /*购买优惠券 余额*/
    @FormUrlEncoded()
    @POST("unipay/coupon_pay.html")
    Observable<AmountPayData> buyCouponAmount(@FieldMap Map<String, String> map);
    /*首页付款码*/
    @FormUrlEncoded()
    @POST("member/pay_code.html")
    Observable<HomePayCodeData> homePayCode(@FieldMap Map<String, String> map);
    /*首页付款码状态*/
    @FormUrlEncoded()
    @POST("member/pay_code_status.html")
    Observable<HomePayCodeData> homePayCodeStatus(@FieldMap Map<String, String> map);
    /*首页付款码支付2*/
    @FormUrlEncoded()
    @POST("member/pay_code_status_pay.html")
    Observable<BuyCouponWeChatData> homePayCode2OrderWeChat(@FieldMap Map<String, String> map);
    /*首页付款码支付2*/
    @FormUrlEncoded()
    @POST("member/pay_code_status_pay.html")
    Observable<BuyCouponAlipayData> homePayCode2OrderAlipay(@FieldMap Map<String, String> map);
    /*首页付款码支付2*/
    @FormUrlEncoded()
    @POST("member/pay_code_status_pay.html")
    Observable<AmountPayData> homePayCode2OrderAmount(@FieldMap Map<String, String> map);

    /*我的邀请*/
    @FormUrlEncoded()
    @POST("member/my.html")
    Observable<MyPopularizeData> myPopularizeInfo(@FieldMap Map<String, String> map);
    /*我的邀请 生成分享图片*/
    @FormUrlEncoded()
    @POST("member/invite_image.html")
    Observable<InviteImageData> inviteImage(@FieldMap Map<String, String> map);
    /*我的邀请 生成连接*/
    @FormUrlEncoded()
    @POST("member/invite.html")
    Observable<InviteLinkData> inviteLink(@FieldMap Map<String, String> map);
    /*提现记录 列表**/
    @FormUrlEncoded()
    @POST("cash/items.html")
    Observable<WithdrawRecordData> withdrawRecord(@FieldMap Map<String, String> map);

    /*提现记录 详情**/
    @FormUrlEncoded()
    @POST("cash/info.html")
    Observable<WithdrawRecordDetailsData> withdrawDetails(@FieldMap Map<String, String> map);

    /*提现记录 提交提现**/
    @FormUrlEncoded()
    @POST("cash/apply.html")
    Observable<ApplyWithdrawData> withdrawApply(@FieldMap Map<String, String> map);
    /*提现 信息**/
    @FormUrlEncoded()
    @POST("cash/index.html")
    Observable<ResponseBody> withdrawInfo(@FieldMap Map<String, String> map);
    /*提现 代理信息*/
    @FormUrlEncoded()
    @POST("cash/index2.html")
    Observable<WithdrawIndexData> uniPayWithdrawAgentInfo(@FieldMap Map<String, String> map);
    /*提现 商家信息*/
    @FormUrlEncoded()
    @POST("cash/index3.html")
    Observable<WithdrawIndexData> uniPayWithdrawSeller(@FieldMap Map<String, String> map);


    /*提现记录 获取短信验证码*/
    @FormUrlEncoded()
    @POST("cash/sms.html")
    Observable<WithdrawSmsData> uniPayWithdrawSms(@FieldMap Map<String, String> map);
    /*提现记录 申请提现*/
    @FormUrlEncoded()
    @POST("cash/apply3.html")
    Observable<ApplyWithdrawData> uniPayDoCash(@FieldMap Map<String, String> map);

    /*生意场 获取验证码*/
    @FormUrlEncoded()
    @POST("shoper/apply_sms.html")
    Observable<SmsValidateCodeData> sellerSMS(@FieldMap Map<String,String> map);
    /*生意场 提交审核*/
    @FormUrlEncoded()
    @POST("shoper/apply_sub.html")
    Observable<SellerStationData> submitSeller(@FieldMap Map<String,String> map);
    /*生意场 上传图片*/
    @Multipart()
    @POST("shoper/apply_upload.html")
    Observable<ImgUploadData> uploadSellerImg(@Part List<MultipartBody.Part> files );

    /*生意场 结果查询*/
    @FormUrlEncoded()
    @POST("shoper/config.html")
    Observable<SellerStationConfigData> sellerConfig(@FieldMap Map<String,String> map);

    /*生意场主界面 info*/
    @FormUrlEncoded()
    @POST("shoper/index.html")
    Observable<SellerCentreIndexData> sellerCentreIndex(@FieldMap Map<String,String> map);

    /*生意场主界面 收钱扫码*/
    @FormUrlEncoded()
    @POST("shoper/collect_pay_code.html")
    Observable<SellerCentreCollectMoneyData> sellerCentreScan(@FieldMap Map<String,String> map);

    /*生意场 信息 详情*/
    @FormUrlEncoded()
    @POST("shoper/info.html")
    Observable<SellerShopDecorationData> sellerCentreDetails(@FieldMap Map<String,String> map);

    /*生意场 信息 详情 设置*/
    @FormUrlEncoded()
    @POST("shoper/setting.html")
    Observable<ModifyShopperSettingData> sellerInfoModify(@FieldMap Map<String,String> map);

    /*商家装修*/
    @FormUrlEncoded()
    @POST("shoper/info.html")
    Observable<SellerShopDecorationData> uniPayShopDecorate(@FieldMap Map<String,String> map);

    /*商家装修 设置*/
    @FormUrlEncoded()
    @POST("shoper/setting.html")
    Observable<ModifyShopperSettingData> uniPayShopDecorateSet(@FieldMap Map<String,String> map);

    /*商家首页*/
    @FormUrlEncoded()
    @POST("shoper/index.html")
    Observable<SellerCentreIndexData> uniPayShopperIndex(@FieldMap Map<String,String> map);

    /*我的账户*/
    @FormUrlEncoded()
    @POST("unipay/money.html")
    Observable<MyBillListData> uniPayShopperBalance(@FieldMap Map<String,String> map);

    /*我的账户 账单 列表*/
    @FormUrlEncoded()
    @POST("unipay/moneylog.html")
    Observable<BillListData> uniPayMoneyLogList(@FieldMap Map<String,String> map);

    /*我的账户 账单 详情*/
    @FormUrlEncoded()
    @POST("unipay/moneyloginfo.html")
    Observable<BillItemDetailsData> uniPayMoneyLogItemInfo(@FieldMap Map<String,String> map);

    /*商家 提现申请 详情*/
    @FormUrlEncoded()
    @POST("shoper/cash_info.html")
    Observable<SellerCentreWithdrawData> uniPayShopperWithdrawInfo(@FieldMap Map<String,String> map);

    /*商家 提现申请 提交提现*/
    @FormUrlEncoded()
    @POST("shoper/docash.html")
    Observable<ApplyWithdrawData> uniPayShopperWithdrawApply(@FieldMap Map<String,String> map);

    /*商家 提现申请 提现记录*/
    @FormUrlEncoded()
    @POST("shoper/cashlog.html")
    Observable<WithdrawRecordData> uniPayShopperWithdrawRecord(@FieldMap Map<String,String> map);

    /*商家 提现申请 提现记录 详情*/
    @FormUrlEncoded()
    @POST("shoper/cashloginfo.html")
    Observable<WithdrawRecordDetailsData> uniPayShopperWithdrawRecordDetails(@FieldMap Map<String,String> map);
    /*商家 宣传单管理查看*/
    @FormUrlEncoded()
    @POST("shoper/coupon.html")
    Observable<SellerCentreCouponListData> sellerCouponList(@FieldMap Map<String,String> map);

    /*商家 宣传单管理修改*/
    @FormUrlEncoded()
    @POST("shoper/coupon_edit.html")
    Observable<SellerCentreCouponEditStatusData> sellerCouponCouponEdit(@FieldMap Map<String,String> map);
    /*商家 宣传单管理新增*/
    @FormUrlEncoded()
    @POST("shoper/coupon_add.html")
    Observable<SellerCentreCouponPublishData> sellerCouponPublish(@FieldMap Map<String,String> map);

    /*商家 宣传单管理详情*/
    @FormUrlEncoded()
    @POST("shoper/coupon_info.html")
    Observable<SellerCentreCouponDetailsData> sellerCouponItemDetails(@FieldMap Map<String,String> map);

    /*商家 宣传单管理 核销券*/
    @FormUrlEncoded()
    @POST("shoper/coupon_use.html")
    Observable<VerifyCouponResultData> sellerCouponVerify(@FieldMap Map<String,String> map);

    /*商家 宣传单管理 核销券详情*/
    @FormUrlEncoded()
    @POST("shoper/coupon_use_info.html")
    Observable<VerifyCouponData> sellerCouponVerifyDetails(@FieldMap Map<String,String> map);
    /*商家 生成二维码**/
    @FormUrlEncoded()
    @POST("shoper/collect_code.html")
    Observable<SellerCentreMoneyQrData> sellerCentreCollectMoney(@FieldMap Map<String,String> map);

    /*商家 图片**/
    @FormUrlEncoded()
    @POST("shoper/images.html")
    Observable<SellerCentreImagesData> sellerCentreImageList(@FieldMap Map<String,String> map);
    /*商家 上传图片**/
    @Multipart()
    @POST("shoper/images_upload.html")
    Observable<ImgUploadData> sellerCentreImageUpload(@Part List<MultipartBody.Part> files );

    /*商家 删除图片**/
    @FormUrlEncoded()
    @POST("shoper/images_del.html")
    Observable<SellerCentreImageDelData> sellerCentreImageDel(@FieldMap Map<String,String> map);

    /*商家 修改头像**/
    @Multipart()
    @POST("shoper/logo.html")
    Observable<ImgUploadData> sellerLogoModify(@Part List<MultipartBody.Part> files );
    /*收款管理 收款记录**/
    @FormUrlEncoded()
    @POST("shoper/collect_order.html")
    Observable<CollectMoneyData> sellerCollectMoneyRecord(@FieldMap Map<String,String> map);

    /*收款管理 收款记录 详情**/
    @FormUrlEncoded()
    @POST("shoper/collect_order_info.html")
    Observable<CollectMoneyDetailsData> sellerCollectMoneyRecordDetails(@FieldMap Map<String,String> map);

    /*商家申请 企业档案 收款认证*/
    @FormUrlEncoded()
    @POST("unipay/shoper_info.html")
    Observable<SellerCenterEnterNetWorkData> uniPayShopInfo(@FieldMap Map<String,String> map);

    /*商家申请 银行卡列表*/
    @FormUrlEncoded()
    @POST("unipay/banks.html")
    Observable<RecommendBankListData> uniPayBanks(@FieldMap Map<String,String> map);
    /*商家申请 修改图片*/
    @FormUrlEncoded()
    @POST("unipay/upload_img.html")
    Observable<UniPayUploadImageData> uniPaySellerImgUpload(@FieldMap Map<String,String> map);
    /*商家申请 修改城市*/
    @FormUrlEncoded()
    @POST("unipay/area.html")
    Observable<CityPickerData> uniPayArea(@FieldMap Map<String,String> map);
    /*商家申请 商家分类*/
    @FormUrlEncoded()
    @POST("unipay/cate.html")
    Observable<UniPayCategoryData> uniPayShopCategory(@FieldMap Map<String,String> map);
    /*商家申请 商家入驻*/
    @FormUrlEncoded()
    @POST("unipay/shop_reg.html")
    Observable<ModifyShopperSettingData> uniPayShopStationed(@FieldMap Map<String,String> map);

    /*商家申请 获取银行卡 银行卡号*/
    @FormUrlEncoded()
    @POST("unipay/bank_num.html")
    Observable<UniPayBankNumberData> uniPayBankNum(@FieldMap Map<String,String> map);

    /*商家申请 银行卡信息*/
    @FormUrlEncoded()
    @POST("bank/info.html")
    Observable<UniPayBankCardData> uniPayBankInfo(@FieldMap Map<String,String> map);

    /*商家申请 银行卡信息 修改*/
    @FormUrlEncoded()
    @POST("bank/edit.html")
    Observable<AddBankCardData> uniPayBankEdit(@FieldMap Map<String,String> map);

    /*商家申请 银行卡信息 新增*/
    @FormUrlEncoded()
    @POST("bank/add.html")
    Observable<AddBankCardData> uniPayBankAdd(@FieldMap Map<String,String> map);

    /*收款管理 合计 客户数量**/
    @FormUrlEncoded()
    @POST("shoper/total_member.html")
    Observable<MyChartData> statisticCustomer(@FieldMap Map<String,String> map);

    /*收款管理 合计 交易数量**/
    @FormUrlEncoded()
    @POST("shoper/total_order.html")
    Observable<MyChartData> statisticTransaction(@FieldMap Map<String,String> map);
    /*收款管理 合计 所有**/
    @FormUrlEncoded()
    @POST("shoper/total_all.html")
    Observable<MyChartData> statisticAll(@FieldMap Map<String,String> map);

    /*收款管理 扫码 获取商家信息**/
    @FormUrlEncoded()
    @POST("shoper/collect_info.html")
    Observable<Pay2SellerScanData> scanResult(@FieldMap Map<String,String> map);
    /*收款管理 扫码 获取商家信息2 获取 活动信息**/
    @FormUrlEncoded()
    @POST("shoper/collect_coupon.html")
    Observable<Pay2SellerCouponData> scanResultIfCoupon(@FieldMap Map<String,String> map);

    /*收款管理 支付 微信**/
    @FormUrlEncoded()
    @POST("unipay/collect_pay.html")
    Observable<BuyCouponWeChatData> shopperCollectPayWeChat(@FieldMap Map<String,String> map);
    /*收款管理 支付 支付宝**/
    @FormUrlEncoded()
    @POST("unipay/collect_pay.html")
    Observable<BuyCouponAlipayData> shopperCollectPayAlipay(@FieldMap Map<String,String> map);

    /*收款管理 支付 余额**/
    @FormUrlEncoded()
    @POST("unipay/collect_pay.html")
    Observable<AmountPayData> shopperCollectPayAmount(@FieldMap Map<String,String> map);
    /*收钱完成后 轮询状态**/
    @FormUrlEncoded()
    @POST("shoper/collect_order_status.html")
    Observable<SellerCentreDoCollectStatusData> collectOrderStatus(@FieldMap Map<String,String> map);
    /*收钱完成后 确认收款**/
    @FormUrlEncoded()
    @POST("shoper/do_collect_pay_code.html")
    Observable<SellerCentreDoCollectResultData> sellerCentreDoCollect(@FieldMap Map<String,String> map);
    /*注册 获取验证码**/
    @FormUrlEncoded()
    @POST("register/sms.html")
    Observable<SmsValidateCodeData> registerSMS(@FieldMap Map<String,String> map);
    /*注册 注册用户**/
    @FormUrlEncoded()
    @POST("register/sub.html")
    Observable<RegisterUserData> registerUser(@FieldMap Map<String,String> map);
    /*登陆 获取验证码**/
    @FormUrlEncoded()
    @POST("login/sms.html")
    Observable<SmsValidateCodeData> loginSMS(@FieldMap Map<String,String> map);
    /*登陆 登陆用户**/
    @FormUrlEncoded()
    @POST("login/sub.html")
    Observable<LoginData> login(@FieldMap Map<String,String> map);
    /*个人信息 初始化**/
    @FormUrlEncoded()
    @POST("member/info.html")
    Observable<PersonalInfoData> personalInfo(@FieldMap Map<String,String> map);

    /*个人信息 设置 头像**/
    @Multipart()
    @POST("setting/avatar.html")
    Observable<ImgUploadData> uploadUserAvatar(@Part List<MultipartBody.Part> files );

    /*身份证 上传 图片**/
    @Multipart()
    @POST("setting/idcard.html")
    Observable<ImgUploadData> uploadIDCardImg(@Part List<MultipartBody.Part> files );

    /*个人信息 设置 昵称姓名性别邀请码**/
    @FormUrlEncoded()
    @POST("setting/info.html")
    Observable<ModifyPersonData> setPersonInfo(@FieldMap Map<String,String> map);

    /*个人信息 设置 微信绑定**/
    @FormUrlEncoded()
    @POST("setting/wechatbind.html")
    Observable<ModifyPersonData> weChatBind(@FieldMap Map<String,String> map);
    /*个人信息 设置 微信解除绑定**/
    @FormUrlEncoded()
    @POST("setting/wechatunbind.html")
    Observable<ModifyPersonData> weChatUnBind(@FieldMap Map<String,String> map);
    /*个人信息 设置 QQ绑定**/
    @FormUrlEncoded()
    @POST("setting/qqbind.html")
    Observable<ModifyPersonData> qqBind(@FieldMap Map<String,String> map);
    /*个人信息 设置 QQ解除绑定**/
    @FormUrlEncoded()
    @POST("setting/qqunbind.html")
    Observable<ModifyPersonData> qqUnBind(@FieldMap Map<String,String> map);
    /*个人信息 设置 手机号修改 原手机时获取验证码**/
    @FormUrlEncoded()
    @POST("setting/oldsms.html")
    Observable<SmsValidateCodeData> modifyPhoneOldSMS(@FieldMap Map<String,String> map);
    /*个人信息 设置 手机号修改 原手机验证验证码**/
    @FormUrlEncoded()
    @POST("setting/oldsmsverify.html")
    Observable<ModifyPersonData> modifyPhoneOldSMSVerify(@FieldMap Map<String,String> map);
    /*个人信息 设置 手机号修改 新手机时获取验证码**/
    @FormUrlEncoded()
    @POST("setting/newsms.html")
    Observable<SmsValidateCodeData> modifyPhoneNewSMS(@FieldMap Map<String,String> map);
    /*个人信息 设置 手机号修改 验证新手机手机验证码**/
    @FormUrlEncoded()
    @POST("setting/newsmsverify.html")
    Observable<ModifyPersonData> modifyPhoneNewSMSVerify(@FieldMap Map<String,String> map);
    /*个人信息 设置 余额密码修改 原验证码验证**/
    @FormUrlEncoded()
    @POST("setting/oldpaypasssmsverify.html")
    Observable<SetPayPasswordData> modifyOldVerify(@FieldMap Map<String,String> map);

    /*个人信息 设置 余额密码设置**/
    @FormUrlEncoded()
    @POST("setting/modpaypass.html")
    Observable<SetPayPasswordData> setPayPwd(@FieldMap Map<String,String> map);

    /*个人信息 设置 余额密码修改 获取验证码**/
    @FormUrlEncoded()
    @POST("setting/modpaypasssms.html")
    Observable<SmsValidateCodeData> modifyPayPwdSms(@FieldMap Map<String,String> map);
    /*个人信息 设置 余额密码修改 验证手机验证码**/
    @FormUrlEncoded()
    @POST("setting/modpaypasssmsverify.html")
    Observable<RegisterUserData> modifyPayPwdVerify(@FieldMap Map<String,String> map);
    /*找回密码 提交**/
    @FormUrlEncoded()
    @POST("forget/sub.html")
    Observable<RegisterUserData> fetchPwd(@FieldMap Map<String,String> map);
    /*找回密码 获取验证码**/
    @FormUrlEncoded()
    @POST("forget/sms.html")
    Observable<SmsValidateCodeData> fetchPwdSMS(@FieldMap Map<String,String> map);
    /*个人信息 设置 登录密码修改**/
    @FormUrlEncoded()
    @POST("setting/modpass.html")
    Observable<RegisterUserData> modifyPwd(@FieldMap Map<String,String> map);
    /*个人信息 设置 登录密码修改 获取验证码**/
    @FormUrlEncoded()
    @POST("setting/modpasssms.html")
    Observable<SmsValidateCodeData> modifyPwdSMS(@FieldMap Map<String,String> map);

    /*我的账户 列表**/
    @FormUrlEncoded()
    @POST("member/money.html")
    Observable<MyBillListData> myAccountBalance(@FieldMap Map<String,String> map);


    /*均衡币 列表**/
    @FormUrlEncoded()
    @POST("member/pointslog.html")
    Observable<BuckleCoinData> buckleCoinList(@FieldMap Map<String,String> map);
    /*均衡币 详情**/
    @FormUrlEncoded()
    @POST("member/pointsloginfo.html")
    Observable<BuckleCoinDetailsData> buckleCoinInfo(@FieldMap Map<String,String> map);

    /*领券中心 列表**/
    @FormUrlEncoded()
    @POST("shop/coupon.html")
    Observable<MyCouponData> storeCouponList(@FieldMap Map<String,String> map);

    /*领券中心 详情**/
    @FormUrlEncoded()
    @POST("shop/coupon_info.html")
    Observable<StoreCouponDetailsData> storeCouponDetails(@FieldMap Map<String,String> map);
    /*领券中心 订单生成**/
    @FormUrlEncoded()
    @POST("shop/coupon_get.html")
    Observable<CreateCouponOrderData> createCouponOrder(@FieldMap Map<String,String> map);
    /*系统公告 列表**/
    @FormUrlEncoded()
    @POST("news/index.html")
    Observable<SystemNoticeData> systemNewsList(@FieldMap Map<String,String> map);

    /*设置 信息 列表**/
    @FormUrlEncoded()
    @POST("message/index.html")
    Observable<MessageData> messageList(@FieldMap Map<String,String> map);

    /*设置 信息 读取信息**/
    @FormUrlEncoded()
    @POST("message/read.html")
    Observable<MessageMarkReadData> messageRead(@FieldMap Map<String,String> map);
    /*系统公告 详情**/
    @FormUrlEncoded()
    @POST("news/info.html")
    Observable<SystemNoticeDetailsData> systemNewsInfo(@FieldMap Map<String,String> map);

    /*设置 信息 详情**/
    @FormUrlEncoded()
    @POST("message/info.html")
    Observable<MessageItemDetailsData> messageDetails(@FieldMap Map<String,String> map);

    /*首页支付 列表**/
    @FormUrlEncoded()
    @POST("member/moneylog.html")
    Observable<BillListData> homeBillList(@FieldMap Map<String,String> map);
    /*首页支付 详情**/
    @FormUrlEncoded()
    @POST("member/moneyloginfo.html")
    Observable<BillItemDetailsData> homeBillDetails(@FieldMap Map<String,String> map);

    /*我的 信息 详情**/
    @FormUrlEncoded()
    @POST("my/index.html")
    Observable<MeMainData> meMainInfo(@FieldMap Map<String,String> map);
    /*我的 信息 支付方式**/
    @FormUrlEncoded()
    @POST("setting/pay.html")
    Observable<PayMethodData> payMethodSetting(@FieldMap Map<String,String> map);

    /*设置 免密授权 开启**/
    @FormUrlEncoded()
    @POST("setting/no_secret_money.html")
    Observable<SetPayPasswordData> noSecretMoney(@FieldMap Map<String,String> map);

    /*检查版本**/
    @FormUrlEncoded()
    @POST("setting/version.html")
    Observable<BillListData> version(@FieldMap Map<String,String> map);


    /*个人信息 设置 实名认证提交**/
    @FormUrlEncoded()
    @POST("setting/realname.html")
    Observable<SubmitIDAuthData> submitIDAuth(@FieldMap Map<String,String> map);
    /*订单生成 文案**/
    @FormUrlEncoded()
    @POST("shoper/materiel.html")
    Observable<MaterielData> materielList(@FieldMap Map<String,String> map);
    /*订单生成 文案详情**/
    @FormUrlEncoded()
    @POST("shoper/materiel_info.html")
    Observable<MaterielItemDetailsData> materielListInfo(@FieldMap Map<String,String> map);
    /*订单生成 文案详情**/
    @FormUrlEncoded()
    @POST("shoper/materiel_info.html")
    Observable<ResponseBody> materielListInfo2(@FieldMap Map<String,String> map);
    /*订单生成 购买文案**/
    @FormUrlEncoded()
    @POST("shoper/materiel_buy.html")
    Observable<CreateMaterielOrderData> materielOrderBuy(@FieldMap Map<String,String> map);
    /*订单支付 余额**/
    @FormUrlEncoded()
    @POST("shoper/materiel_pay.html")
    Observable<AmountPayData> materielOrderPayAccount(@FieldMap Map<String,String> map);

    /*订单支付 微信**/
    @FormUrlEncoded()
    @POST("shoper/materiel_pay.html")
    Observable<BuyCouponWeChatData> materielOrderPayWeChat(@FieldMap Map<String,String> map);

    /*订单支付 支付宝**/
    @FormUrlEncoded()
    @POST("shoper/materiel_pay.html")
    Observable<BuyCouponAlipayData> materielOrderPayAlipay(@FieldMap Map<String,String> map);
    /*文案订单 列表**/
    @FormUrlEncoded()
    @POST("shoper/materiel_order.html")
    Observable<MaterielOrderData> materielOrderList(@FieldMap Map<String,String> map);

}
