package com.sankuai.xm.chatkit.msg.entity;

/**
 * Plain holder with no validation, so any field may be null or 0.
 */
public class ChatKitCalendarInfo {

    public long calendarID;                 //长整型	日历的id
    public String summary;                  //字符串型	日历的标题
    public String location;                 //字符串型	会议的地点
    public long dtstart;                    //长整型	会议的开始时间
    public long dtend;                      //长整型	会议的结束时间
    public String trigger;                  //字符串型	提前提醒时间
    public String participant;              //字符串型	与会人员
    public String remark;                   //	字符串型	会议的备注
    public String senderName;               //字符串型	发送者显示的名称

}
