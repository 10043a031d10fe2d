/*
 * Tags ImMessageData entries as NEW or REFRESH and builds such tagged lists from a list or an
 * array. It also joins the ids of messages whose status is 0 into one comma-separated string.
 */
package com.dianping.parrot.kit.commons.model;

import com.dianping.models.ImMessageData;

import java.util.ArrayList;
import java.util.List;

public class ImMessageDataWrapper {

 public ImMessageData messageData;
 public Type type;

 public ImMessageDataWrapper(Type type, ImMessageData messageData) {
  this.type = type;
  this.messageData = messageData;
 }

 /**
  * Every element gets the same type; the array overload below behaves the same way.
  */
 public static List<ImMessageDataWrapper> toImMessageDataWrapperList(List<ImMessageData> imMessageDataList, Type type) {
  List<ImMessageDataWrapper> imMessageDataWrapperList = new ArrayList<>();
  for (ImMessageData imMessageData : imMessageDataList) {
   imMessageDataWrapperList.add(new ImMessageDataWrapper(type, imMessageData));
  }
  return imMessageDataWrapperList;
 }

 public static List<ImMessageDataWrapper> toImMessageDataWrapperList(ImMessageData[] imMessageDataList, Type type) {
  List<ImMessageDataWrapper> imMessageDataWrapperList = new ArrayList<>();
  for (ImMessageData imMessageData : imMessageDataList) {
   imMessageDataWrapperList.add(new ImMessageDataWrapper(type, imMessageData));
  }
  return imMessageDataWrapperList;
 }

 /**
  * Only messages with messageStatus 0 are included. For example, ids a (status 0), b (status 1)
  * and c (status 0) give "a,c". An empty array, or one with no status-0 message, yields "".
  */
 public static String getImMessageDataListsId(ImMessageData[] lists) {
  String messageIds = "";
  if (lists.length > 0) {
   StringBuilder sb = new StringBuilder();
   for (ImMessageData message : lists) {
    if (message.messageStatus == 0) {
     sb.append(message.messageId).append(",");
    }
   }
   // drop the trailing comma
   if (sb.length() > 0) {
    messageIds = sb.substring(0, sb.length() - 1);
   }
  }
  return messageIds;
 }

 /**
  * Messages tagged NEW count as received; REFRESH messages do not.
  */
 public boolean isReceiveMessage() {
  return type == ImMessageDataWrapper.Type.NEW;
 }

 public boolean isRefreshMessage() {
  return type == Type.REFRESH;
 }

 public enum Type {NEW, REFRESH}
}
