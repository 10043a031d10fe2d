package com.dianping.share.enums;

/**
 * share type
 * 
 */

public enum ShareType {

   /**
    * Constant names are used exactly as written, mixed case included, by name() and valueOf().
    */
   SHOP,     //店铺
   DEAL,     //团购
   WEB,      //web页
   APP,      //App下载
   Pay,      //支付成功
   LuckyMoney,  //领取红包
   HotelProd,   //平台产品分享
   FEED,     //动态
   MultiShare;  //通用分享弹出新样式
}
