package com.dianping.parrot.parrotlib;

import com.dianping.apimodel.Shop_businesscardBin;
import com.dianping.apimodel.Shop_chatbriefBin;
import com.dianping.apimodel.Shop_chatlistBin;
import com.dianping.apimodel.Shop_chatlist_configBin;
import com.dianping.apimodel.Shop_desposit_permissionBin;
import com.dianping.apimodel.Shop_msgread_updateBin;
import com.dianping.apimodel.Shop_queryunitsBin;
import com.dianping.apimodel.Shop_quickreply_deleteBin;
import com.dianping.apimodel.Shop_quickreply_insertBin;
import com.dianping.apimodel.Shop_quickreply_queryBin;
import com.dianping.apimodel.Shop_quickreply_updateBin;
import com.dianping.apimodel.Shop_updatechatstatusBin;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelArrayRequestHandler;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.dianping.models.BusinessCardDO;
import com.dianping.models.IMSettingResult;
import com.dianping.models.ImOrderPermissionDO;
import com.dianping.models.ImSendGroupDo;
import com.dianping.models.ImShopMessage;
import com.dianping.models.ImUserChatConfig;
import com.dianping.models.ImUserChatItem;
import com.dianping.models.QuickReplyListDo;
import com.dianping.models.QuickReplyOperateResultDo;
import com.dianping.parrot.parrotlib.callback.InitChatFunctionCallBack;
import com.dianping.parrot.parrotlib.callback.ReceiveCallBack;
import com.dianping.parrot.parrotlib.callback.ReceiveCallBackWithStatus;
import com.dianping.parrot.parrotlib.callback.SendCallBack;
import com.dianping.parrot.parrotlib.interfaces.IDataRepository;
import com.dianping.parrot.parrotlib.interfaces.IPullMessage;
import com.dianping.parrot.parrotlib.interfaces.ISendMessage;

public class DataRepository implements IDataRepository {

    @Override
    public void sendMessage(ISendMessage senderMessage, SendCallBack callBack) {
        senderMessage.sendMessage(callBack);
    }

    @Override
    public void pullMessage(IPullMessage pullMessage, ReceiveCallBackWithStatus callBack) {
        pullMessage.sendPull(callBack);
    }

    @Override
    public void pullUserChatList(final ReceiveCallBack callBack) {
        Shop_chatlistBin shop_chatlistBin = new Shop_chatlistBin();
        shop_chatlistBin.cacheType = CacheType.DISABLED;  /* 可以根据需求进行配置 */
        ParrotLib.getInstance().service().exec(shop_chatlistBin.getRequest(), new ModelArrayRequestHandler<ImUserChatItem>() {
            @Override
            public void onRequestFinish(MApiRequest<ImUserChatItem> req,
                                        ImUserChatItem[] result) {
                ParrotLib.getInstance().cacheFactory().put("pull_user_chat_list", result);
                if (callBack != null) {
                    callBack.onReceive(result);
                }
            }

            @Override
            public void onRequestFailed(MApiRequest<ImUserChatItem> req,
                                        SimpleMsg error) {
                // fall back to the last cached list when the request fails
                ImUserChatItem[] result = (ImUserChatItem[]) ParrotLib.getInstance().cacheFactory().get("pull_user_chat_list");
                if (result != null && callBack != null) {
                    callBack.onReceive(result);
                } else if (callBack != null) {
                    callBack.onReceiveError(error.content());
                }
            }
        });
    }

    @Override
    public void userChatListConfig(final ReceiveCallBack callBack) {
        Shop_chatlist_configBin shop_chatlist_configBin = new Shop_chatlist_configBin();
        shop_chatlist_configBin.cacheType = CacheType.DISABLED;
        ParrotLib.getInstance().service().exec(shop_chatlist_configBin.getRequest(), new ModelRequestHandler<ImUserChatConfig>() {
            @Override
            public void onRequestFinish(MApiRequest<ImUserChatConfig> req, ImUserChatConfig result) {
                if (callBack != null) {
                    callBack.onReceive(result);
                }
            }

            @Override
            public void onRequestFailed(MApiRequest<ImUserChatConfig> req, SimpleMsg error) {
                if (callBack != null) {
                    callBack.onReceiveError(error.content());
                }
            }
        });
    }


    @Override
    public void getUnReadMessageStatus(final ReceiveCallBack callBack) {
        Shop_chatbriefBin chatlistDescribeBin = new Shop_chatbriefBin();
        chatlistDescribeBin.cacheType = CacheType.DISABLED;
        ParrotLib.getInstance().service().exec(chatlistDescribeBin.getRequest(), new ModelRequestHandler<ImShopMessage>() {
            @Override
            public void onRequestFinish(MApiRequest<ImShopMessage> req, ImShopMessage result) {

                if (callBack != null) {
                    callBack.onReceive(result);
                }
            }

            @Override
            public void onRequestFailed(MApiRequest<ImShopMessage> req, SimpleMsg error) {
                if (callBack != null) {
                    callBack.onReceiveError(error.content());
                }
            }
        });
    }

    @Override
    public void doGetOnlineChatFunctions(String shopId, String userId, final InitChatFunctionCallBack chatFunctionCallBack) {
        Shop_queryunitsBin chatFunctionsBin = new Shop_queryunitsBin();
        chatFunctionsBin.cacheType = CacheType.DISABLED;
        chatFunctionsBin.shopid = shopId;
        chatFunctionsBin.userid = userId;
        MApiRequest<ImSendGroupDo> mPullListRequest = chatFunctionsBin.getRequest();
        ParrotLib.getInstance().service().exec(mPullListRequest, new ModelArrayRequestHandler<ImSendGroupDo>() {

            @Override
            public void onRequestFinish(MApiRequest<ImSendGroupDo> req,
                                        ImSendGroupDo[] result) {
                if (chatFunctionCallBack != null) {
                    chatFunctionCallBack.onSuccess(result);
                }
            }

            @Override
            public void onRequestFailed(MApiRequest<ImSendGroupDo> req, SimpleMsg error) {
                if (chatFunctionCallBack != null) {
                    chatFunctionCallBack.onFailure();
                }
            }
        });
    }

    @Override
    public void updateChatStatus(String shopId, String userId, int chatType) {
        Shop_updatechatstatusBin bin = new Shop_updatechatstatusBin();
        bin.cacheType = CacheType.DISABLED;
        bin.shopid = shopId;
        bin.userid =userId;
        bin.chattype = chatType;
        ParrotLib.getInstance().service().exec(bin.getRequest(), new ModelRequestHandler<SimpleMsg>() {
            @Override
            public void onRequestFinish(MApiRequest<SimpleMsg> req, SimpleMsg result) {
                ReceiveCallBack unReadMessageCallBack = ParrotLib.getInstance().unReadMessageCallBack();
                if (unReadMessageCallBack != null) {
                    getUnReadMessageStatus(unReadMessageCallBack);
                }
            }

            @Override
            public void onRequestFailed(MApiRequest<SimpleMsg> req, SimpleMsg error) {
                ReceiveCallBack unReadMessageCallBack = ParrotLib.getInstance().unReadMessageCallBack();
                if (unReadMessageCallBack != null) {
                    getUnReadMessageStatus(unReadMessageCallBack);
                }
            }
        });
    }

    @Override
    public void getBusinessCard(String shopId, final ReceiveCallBack callBack) {
        Shop_businesscardBin bin = new Shop_businesscardBin();
        bin.shopid = shopId;
        bin.cacheType = CacheType.DISABLED;
        MApiRequest<BusinessCardDO> mApiRequest = bin.getRequest();
        ParrotLib.getInstance().service().exec(mApiRequest, new ModelRequestHandler<BusinessCardDO>() {
            @Override
            public void onRequestFinish(MApiRequest<BusinessCardDO> req, BusinessCardDO result) {
                if (callBack != null) {
                    callBack.onReceive(result);
                }
            }

            @Override
            public void onRequestFailed(MApiRequest<BusinessCardDO> req, SimpleMsg error) {
                if (callBack != null) {
                    callBack.onReceiveError(error.content());
                }
            }
        });
    }

    @Override
    public void queryQuickReply(boolean isForce, final ReceiveCallBack callBack) {
        Shop_quickreply_queryBin bin = new Shop_quickreply_queryBin();
        if (isForce) {
            bin.cacheType = CacheType.DISABLED;
        } else {
            bin.cacheType = CacheType.NORMAL;
        }
        MApiRequest<QuickReplyListDo> mApiRequest = bin.getRequest();
        ParrotLib.getInstance().service().exec(mApiRequest, new ModelRequestHandler<QuickReplyListDo>() {
            @Override
            public void onRequestFinish(MApiRequest<QuickReplyListDo> req, QuickReplyListDo result) {
                if (callBack != null) {
                    callBack.onReceive(result);
                }
            }

            @Override
            public void onRequestFailed(MApiRequest<QuickReplyListDo> req, SimpleMsg error) {
                if (callBack != null) {
                    callBack.onReceiveError(error.content());
                }
            }
        });
    }

    @Override
    public void updateQuickReply(int quickReplyId, String quickReplyName, final ReceiveCallBack callBack) {
        Shop_quickreply_updateBin bin = new Shop_quickreply_updateBin();
        bin.cacheType = CacheType.DISABLED;
        bin.quickreplyid = quickReplyId;
        bin.quickreplyname = quickReplyName;
        MApiRequest<QuickReplyOperateResultDo> mApiRequest = bin.getRequest();
        ParrotLib.getInstance().service().exec(mApiRequest, new ModelRequestHandler<QuickReplyOperateResultDo>() {
            @Override
            public void onRequestFinish(MApiRequest<QuickReplyOperateResultDo> req, QuickReplyOperateResultDo result) {
                if (callBack != null) {
                    callBack.onReceive(result);
                }
            }

            @Override
            public void onRequestFailed(MApiRequest<QuickReplyOperateResultDo> req, SimpleMsg error) {
                if (callBack != null) {
                    callBack.onReceiveError(error.content());
                }
            }
        });
    }

    @Override
    public void deleteQuickReplay(int quickReplyId, final ReceiveCallBack callBack) {
        Shop_quickreply_deleteBin bin = new Shop_quickreply_deleteBin();
        bin.cacheType = CacheType.DISABLED;
        bin.quickreplyid = quickReplyId;
        MApiRequest<QuickReplyOperateResultDo> apiRequest = bin.getRequest();
        ParrotLib.getInstance().service().exec(apiRequest, new ModelRequestHandler<QuickReplyOperateResultDo>() {
            @Override
            public void onRequestFinish(MApiRequest<QuickReplyOperateResultDo> req, QuickReplyOperateResultDo result) {
                if (callBack != null) {
                    callBack.onReceive(result);
                }
            }

            @Override
            public void onRequestFailed(MApiRequest<QuickReplyOperateResultDo> req, SimpleMsg error) {
                if (callBack != null) {
                    callBack.onReceiveError(error.content());
                }
            }
        });
    }

    @Override
    public void insertQuickReplay(String quickReplyName, final ReceiveCallBack callBack) {
        Shop_quickreply_insertBin bin = new Shop_quickreply_insertBin();
        bin.quickreplyname = quickReplyName;
        MApiRequest<QuickReplyOperateResultDo> mApiRequest = bin.getRequest();
        ParrotLib.getInstance().service().exec(mApiRequest, new ModelRequestHandler<QuickReplyOperateResultDo>() {
            @Override
            public void onRequestFinish(MApiRequest<QuickReplyOperateResultDo> req, QuickReplyOperateResultDo result) {
                if (callBack != null) {
                    callBack.onReceive(result);
                }
            }

            @Override
            public void onRequestFailed(MApiRequest<QuickReplyOperateResultDo> req, SimpleMsg error) {
                if (callBack != null) {
                    callBack.onReceiveError(error.content());
                }
            }
        });
    }

    @Override
    public void despositPermission(String shopId, final ReceiveCallBack callBack) {
        Shop_desposit_permissionBin bin = new Shop_desposit_permissionBin();
        bin.cacheType = CacheType.DISABLED;
        bin.shopId = shopId;
        MApiRequest<ImOrderPermissionDO> mApiRequest = bin.getRequest();
        ParrotLib.getInstance().service().exec(mApiRequest, new ModelRequestHandler<ImOrderPermissionDO>() {
            @Override
            public void onRequestFinish(MApiRequest<ImOrderPermissionDO> req, ImOrderPermissionDO result) {
                if (callBack != null) {
                    callBack.onReceive(result);
                }
            }

            @Override
            public void onRequestFailed(MApiRequest<ImOrderPermissionDO> req, SimpleMsg error) {
                if (callBack != null) {
                    callBack.onReceiveError(error.content());
                }
            }
        });
    }

    @Override
    public void updateUnReadStatus(String shopId, String userId, String messageIds, final ReceiveCallBack callBack) {
        Shop_msgread_updateBin bin = new Shop_msgread_updateBin();
        bin.cacheType = CacheType.DISABLED;
        bin.messageids = messageIds;
        bin.shopid = shopId;
        bin.userid = userId;
        MApiRequest<IMSettingResult> mApiRequest = bin.getRequest();
        ParrotLib.getInstance().service().exec(mApiRequest, new ModelRequestHandler<IMSettingResult>() {
            @Override
            public void onRequestFinish(MApiRequest<IMSettingResult> req, IMSettingResult result) {
                if (callBack != null) {
                    callBack.onReceive(result);
                }
            }

            @Override
            public void onRequestFailed(MApiRequest<IMSettingResult> req, SimpleMsg error) {
                if (callBack != null) {
                    callBack.onReceiveError(error.content());
                }
            }
        });
    }

}
