/*
 * Turns a push payload given as JSON text into an ImMessageData by copying each known key into its
 * field; a field is left at its default when its key is absent. Nested send-unit objects go
 * through parse, and the message tip goes through parseMessageTip. No error reaches the caller:
 * from logs the exception and returns whatever fields were filled before it, and the two helpers
 * silently keep their partial results.
 */
package com.dianping.parrot.parrotlib.utils;

import android.util.Log;

import com.dianping.models.ImMessageData;
import com.dianping.models.ImMessageTipDo;
import com.dianping.models.ImSendUnitDo;

import org.json.JSONObject;

public class PushMessageParseUtil {

    public static ImMessageData from(String jsonStr) {
        ImMessageData imMessageData = new ImMessageData();

        try {
            // Malformed text fails here, so the caller gets only the defaults that ImMessageData
            // itself provides plus nothing parsed.
            JSONObject jsonMessage = new JSONObject(jsonStr);

            // Keys are case-sensitive and mix spelling styles (msgID, ShopTel, MsgContentType), so
            // a payload must match each spelling exactly or that field stays unset.
            if (jsonMessage.has("msgID")) {
                imMessageData.messageId = jsonMessage.getInt("msgID");
            } else {
                // Only three keys get an explicit fallback: messageId becomes 0, userName becomes
                // a fixed placeholder name and messageRead becomes 1; all other absent keys leave
                // their fields as they were.
                imMessageData.messageId = 0;
            }
            if (jsonMessage.has("userID")) {
                imMessageData.userId = jsonMessage.getString("userID");
            }
            if (jsonMessage.has("userName")) {
                imMessageData.userName = jsonMessage.getString("userName");
            } else {
                imMessageData.userName = "未登录用户";
            }

            if (jsonMessage.has("shopID")) {
                imMessageData.shopId = jsonMessage.getString("shopID");
            }
            if (jsonMessage.has("shopName")) {
                imMessageData.shopName = jsonMessage.getString("shopName");
            }
            if (jsonMessage.has("shopBranchName")) {
                imMessageData.branchName = jsonMessage.getString("shopBranchName");
            }
            if (jsonMessage.has("userLogo")) {
                imMessageData.userFace = jsonMessage.getString("userLogo");
            }
            if (jsonMessage.has("shopLogo")) {
                imMessageData.shopLogo = jsonMessage.getString("shopLogo");
            }
            if (jsonMessage.has("messageRead")) {
                imMessageData.messageRead = jsonMessage.getInt("messageRead");
            } else {
                imMessageData.messageRead = 1;
            }
            if (jsonMessage.has("ShopTel")) {
                imMessageData.telNo = jsonMessage.getString("ShopTel");
            }
            if (jsonMessage.has("msgStatus")) {
                // msgStatus is read as a string and parsed separately, so a non-numeric value sets
                // 0 instead of aborting the keys that follow.
                try {
                    imMessageData.messageStatus = Integer.parseInt(jsonMessage.getString("msgStatus"));
                } catch (Exception ignore) {
                    imMessageData.messageStatus = 0;
                }
            }
            if (jsonMessage.has("MsgContentType")) {
                // getInt throws on a value that is not a number, which jumps to the outer catch
                // and leaves every later key unread; the same holds for each get call in this
                // method, including getBoolean for userFirst.
                imMessageData.messageType = jsonMessage.getInt("MsgContentType");
            }
            if (jsonMessage.has("MsgContent")) {
                imMessageData.message = jsonMessage.getString("MsgContent");
            }
            if (jsonMessage.has("msgFormatTime")) {
                imMessageData.msgFormatTime = jsonMessage.getString("msgFormatTime");
            }
            if (jsonMessage.has("smallPic")) {
                imMessageData.smallImage = jsonMessage.getString("smallPic");
            }
            if (jsonMessage.has("largePic")) {
                imMessageData.largeImage = jsonMessage.getString("largePic");
            }
            if (jsonMessage.has("userFirst")) {
                imMessageData.userFirst = jsonMessage.getBoolean("userFirst");
            }
            if (jsonMessage.has("prefixText")) {
                imMessageData.prefixText = jsonMessage.getString("prefixText");
            }
            if (jsonMessage.has("postText")) {
                imMessageData.postText = jsonMessage.getString("postText");
            }
            if (jsonMessage.has("preSendUnit")) {
                // getJSONObject requires a nested object here; any other value throws and stops
                // parsing, unlike ImMessageTip below, which is handled as text.
                JSONObject tmp = jsonMessage.getJSONObject("preSendUnit");
                imMessageData.preSendUnit = parse(tmp);

            }
            if (jsonMessage.has("imSendUnit")) {
                JSONObject tmp = jsonMessage.getJSONObject("imSendUnit");
                imMessageData.imSendUnit = parse(tmp);
            }
            if (jsonMessage.has("jsName")) {
                imMessageData.jsName = jsonMessage.getString("jsName");
            }
            if (jsonMessage.has("picassoData")) {
                imMessageData.picassoData = jsonMessage.getString("picassoData");
            }
            if (jsonMessage.has("jsVcName")) {
                imMessageData.jsVcName = jsonMessage.getString("jsVcName");
            }
            if (jsonMessage.has("tipStatus")) {
                // optInt gives 0 for a non-numeric value instead of throwing, so tipStatus cannot
                // abort parsing.
                imMessageData.tipStatus = jsonMessage.optInt("tipStatus");
            }
            if (jsonMessage.has("ImMessageTip")) {
                // The tip is read as text and then parsed again as its own JSON object, so a
                // payload may carry it as an encoded string; invalid text there still ends parsing
                // through the outer catch.
                final String messageTip = jsonMessage.getString("ImMessageTip");
                JSONObject tmp = new JSONObject(messageTip);
                imMessageData.imMessageTip = parseMessageTip(tmp);
            }
        } catch (Exception ex) {
            Log.i("imMessageData", ex.toString());
        }
        return imMessageData;
    }

    /**
     * Each key is checked with has and then read with opt calls, so a value of the wrong type does
     * not throw, and the tip object is returned with whatever fields were present.
     */
    private static ImMessageTipDo parseMessageTip(JSONObject imMessageTip) {
        ImMessageTipDo imMessageTipDo = new ImMessageTipDo();
        try {
            if (imMessageTip.has("tipStatus")) {
                imMessageTipDo.tipStatus = imMessageTip.optInt("tipStatus");
            }
            if (imMessageTip.has("tipIconUrl")) {
                imMessageTipDo.tipIconUrl = imMessageTip.optString("tipIconUrl");
            }
            if (imMessageTip.has("tipTitle")) {
                imMessageTipDo.tipTitle = imMessageTip.optString("tipTitle");
            }
        } catch (Exception ignore) {

        }
        return imMessageTipDo;
    }

    /**
     * Fills an ImSendUnitDo from a nested object. Each get call throws on a value of the wrong
     * type, and the catch then returns the unit with only the fields read before that key; fields
     * whose keys are missing keep their ImSendUnitDo defaults.
     */
    public static ImSendUnitDo parse(JSONObject object) {
        ImSendUnitDo sendUnitDo = new ImSendUnitDo();
        try {
            if (object.has("bizId")) {
                sendUnitDo.bizId = object.getString("bizId");
            }
            if (object.has("title")) {
                sendUnitDo.title = object.getString("title");
            }
            if (object.has("imageUrl")) {
                sendUnitDo.imageUrl = object.getString("imageUrl");
            }
            if (object.has("salePrice")) {
                // Prices are read as doubles, and getDouble also accepts an integer JSON number,
                // so 12 and 12.0 both work.
                sendUnitDo.salePrice = object.getDouble("salePrice");
            }
            if (object.has("marketPrice")) {
                sendUnitDo.marketPrice = object.getDouble("marketPrice");
            }
            if (object.has("desc")) {
                sendUnitDo.desc = object.getString("desc");
            }
            if (object.has("imSendUnitType")) {
                sendUnitDo.imSendUnitType = object.getInt("imSendUnitType");
            }
            if (object.has("shopType")) {
                sendUnitDo.shopType = object.getInt("shopType");
            }
            if (object.has("unitName")) {
                sendUnitDo.unitName = object.getString("unitName");
            }
            if (object.has("extraData")) {
                sendUnitDo.extraData = object.getString("extraData");
            }
        } catch (Exception ignore) {

        }
        return sendUnitDo;
    }
}
