/*
 * Renders calendar chat messages and lets the user copy one into the device calendar.
 * getContentView builds or reuses a ChatCalendarMsgView and tags it with the message. The add
 * button stores that message in the static mCurrentAddInfo, goes through the calendar permission
 * check, then asks for confirmation. Confirming runs CalenderInsertTask, which looks for a
 * matching event in the background and otherwise inserts one, with a reminder when the trigger
 * matches a known duration. The outcome is shown on the main thread as a toast or dialog, and
 * onRequestPermissionsResult reopens the confirmation once permission is granted.
 */
package com.sankuai.xm.ui.messagefragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.view.BaseChatMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatCalendarMsgView;
import com.sankuai.xm.im.message.bean.CalendarMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.action.ActionManager;
import com.sankuai.xm.ui.action.actionInterface.MessageClickListener;
import com.sankuai.xm.ui.adapter.SessionAdapter;
import com.sankuai.xm.ui.adapter.UIConst;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.util.ChatKitTransfer;

public class CalendarMessageFragment extends MessageFragment implements MessageInterface, ChatCalendarMsgView
        .OnCalendarAddBtnClickListener
{
    /**
     * Type code returned by getMessageTypeCode and written into each view's tag.
     */
    public static int TYPE = 5;
    /**
     * Static, so it is shared by all instances and outlives the fragment. It holds the message
     * whose add button was pressed last and is read by createAskCalendarDialog, including the call
     * from the permission callback.
     */
    private static CalendarMessage mCurrentAddInfo;
    /**
     * Calendar provider content URIs, parsed on each query or insert.
     */
    public static final String EVENT_URL = "content://com.android.calendar/events";
    public static final String CALENDAR_URL = "content://com.android.calendar/calendars";
    public static final String REMINDER_URL = "content://com.android.calendar/reminders";

    public static final String PERMISSIONS[] = new String[]{
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
    };

    @Override
    public int getMessageTypeCode()
    {
        return TYPE;
    }

    @Override
    public View getContentView(final BaseAdapter adapter, View view, final int pos, final IMMessage msg)
    {
        ChatKitMessage chatKitMessage = ChatKitTransfer.uiMessageToChatKitMessage(msg, null);

        // Messages sent by the current user use the right-hand style; all others use the left-hand
        // style.
        boolean isMy = false;
        if (msg.getFromUid() == MessageTransferManager.getInstance().getCurrentUid()) isMy = true;

        int style = BaseChatMsgView.CHAT_MSG_STYLE_LEFT;
        if (isMy)
        {
            style = BaseChatMsgView.CHAT_MSG_STYLE_RIGHT;
        }

        ChatCalendarMsgView chatCalendarMsgView;
        // A recycled view is reused only if it was built for the same side; otherwise a new view
        // is made with the needed style.
        if (view instanceof ChatCalendarMsgView
                && style == ((ChatCalendarMsgView) view).style)
        {
            chatCalendarMsgView = (ChatCalendarMsgView) view;
        }
        else
        {
            chatCalendarMsgView = new ChatCalendarMsgView(getActivity(), style);
        }

        chatCalendarMsgView.setMessage(chatKitMessage);

        dealMessageBase(chatCalendarMsgView, isMy);

        dealTime(chatCalendarMsgView, msg, pos, adapter);

        chatCalendarMsgView.setOnCalendarAddBtnClickListener(this);

        // The tag carries the message so the click and add-button handlers can read it back from
        // the view.
        SessionAdapter.CalendarView calendarView = new SessionAdapter.CalendarView();
        calendarView.chatCalendarMsgView = chatCalendarMsgView;
        calendarView.imMessage = msg;
        calendarView.type = TYPE;
        chatCalendarMsgView.setTag(calendarView);
        dealSenderView(chatCalendarMsgView, msg);
        return chatCalendarMsgView;
    }

    @Override
    public void onMsgLongClick(View view)
    {
        if (view instanceof ChatCalendarMsgView)
        {
            IMMessage imMessage = ((SessionAdapter.ViewHolder) view.getTag()).imMessage;

            msgLongClick(imMessage, TYPE);
        }
    }

    @Override
    public void onMsgClick(View view)
    {
        if (view instanceof ChatCalendarMsgView)
        {
            IMMessage imMessage = ((SessionAdapter.ViewHolder) view.getTag()).imMessage;

            boolean res = false;
            // Clicks are routed to the listener registered for the message's channel; with none
            // registered, the click does nothing.
            MessageClickListener listener = ActionManager.getInstance()
                    .getMessageClickListeners(imMessage.getChannel());
            if (null != listener)
            {
                res = listener.onClick(getActivity(), imMessage);
            }
        }
    }

    @Override
    public void onAddBtnClick(View view)
    {
        if (view instanceof ChatCalendarMsgView)
        {
            // Stored before the permission check because the grant callback later opens the dialog
            // from this field.
            mCurrentAddInfo = (CalendarMessage) (((SessionAdapter.CalendarView) view.getTag()).imMessage);
            // The confirmation dialog is the action given for the calendar permissions; when a
            // system request is made instead, onRequestPermissionsResult opens the dialog after a
            // grant.
            handlePermission(UIConst.PermissionCode.REQUEST_CODE_CALENDAR_PERMISSION, PERMISSIONS, "添加到日历功能需要您开启日历权限。",
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            createAskCalendarDialog();
                        }
                    });
        }
    }

    public void createAskCalendarDialog()
    {
        // Nothing is shown until an add button has set mCurrentAddInfo.
        if (mCurrentAddInfo != null)
        {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.calendar_save)
                    .setPositiveButton(R.string.btn_add, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Each confirmation starts a new task so the provider queries and
                            // inserts run off the main thread.
                            CalenderInsertTask calenderInsertTask = new CalenderInsertTask();
                            calenderInsertTask.execute(mCurrentAddInfo);
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, null)
                    .create()
                    .show();
        }
    }

    private Result insertCalender(CalendarMessage calendarMessage)
    {
        try
        {
            // The two arrays are parallel: the trigger is matched against the duration strings,
            // and the minute value at the same index is used. For example, a match at index 2
            // gives reminderMinutes[2]. With no match, minutes stays -1 and saveCalendar adds no
            // reminder.
            String[] reminderDurations = getActivity().getResources().getStringArray(R.array
                    .reminder_minutes_duration_values);
            int[] reminderMinutes = getActivity().getResources().getIntArray(R.array.reminder_minutes_values);
            int minutes = -1;
            for (int i = 0; i < reminderDurations.length; i++)
            {
                if (TextUtils.equals(calendarMessage.getTrigger(), reminderDurations[i]))
                {
                    minutes = reminderMinutes[i];
                    break;
                }
            }
            // No time zone is passed, so saveCalendar uses the device's current zone. A negative
            // id means saveCalendar caught an error.
            long eventId = saveCalendar(calendarMessage.getLocation(), null, calendarMessage.getDateStart(), calendarMessage
                    .getDateEnd(), minutes, calendarMessage.getSummary());
            if (eventId < 0)
            {
                return Result.FAIL;
            }
            return Result.SUCCESS;
        }
        catch (Exception e)
        {
            // Any exception, including a NullPointerException from getActivity() returning null
            // after detach, is reported as FAIL.
            return Result.FAIL;
        }
    }

    private boolean hasCalenda(CalendarMessage calendarMessage)
    {
        ContentResolver resolver = getActivity().getContentResolver();
        // An event counts as existing only if title, start, end and location all match as strings.
        // String.valueOf turns a null summary or location into the text "null". A null cursor is
        // treated as no match.
        Cursor cursor = resolver.query(Uri.parse(EVENT_URL), null, Events.TITLE + " = ? and " + Events.DTSTART + " " +
                "= ? and " + Events.DTEND + " = ? and " + Events.EVENT_LOCATION + " = ?", new String[]{String
                .valueOf(calendarMessage.getSummary()), String.valueOf(calendarMessage.getDateStart()), String
                .valueOf(calendarMessage.getDateEnd()), String.valueOf(calendarMessage.getLocation())}, null);
        if (cursor != null)
        {
            boolean hasCalendar = cursor.getCount() > 0;
            cursor.close();
            return hasCalendar;
        }
        else
        {
            return false;
        }
    }

    private long saveCalendar(String location, String timeZoneId, long startMillis, long endMillis, int minutes,
                              String eventName)
    {
        try
        {
            // The first row the provider returns supplies the calendar id; with no rows, calId
            // stays null and is still put into the event values.
            String calId = null;
            ContentResolver resolver = getActivity().getContentResolver();
            Cursor calendarCursor = resolver.query(Uri.parse(CALENDAR_URL), null, null, null, null);
            if (calendarCursor != null)
            {
                try
                {
                    if (calendarCursor.moveToFirst())
                    {
                        calId = calendarCursor.getString(calendarCursor.getColumnIndex(Calendars._ID));
                    }
                } finally
                {
                    calendarCursor.close();
                }
            }
            ContentValues cv = new ContentValues();

            // Title and location are written only when non-empty, so empty values leave those
            // columns unset.
            if (!TextUtils.isEmpty(eventName))
            {
                cv.put(Events.TITLE, eventName);//标题内容
            }
            if (!TextUtils.isEmpty(location))
            {
                cv.put(Events.EVENT_LOCATION, location);//地点
            }
            cv.put(Events.EVENT_TIMEZONE, TextUtils.isEmpty(timeZoneId) ? Time
                    .getCurrentTimezone() : timeZoneId);
            cv.put(Events.DTSTART, startMillis);//开始时间点
            cv.put(Events.DTEND, endMillis);//结束时间点
            cv.put(Events.CALENDAR_ID, calId);//前面查询到的Calendar的ID

            // A minutes value of -1 from insertCalender means no reminder, and HAS_ALARM records
            // that choice on the event.
            boolean hasReminder = minutes >= 0;
            cv.put(Events.HAS_ALARM, hasReminder ? 1 : 0);
            Uri newEvent = getActivity().getContentResolver().insert(Uri.parse(EVENT_URL), cv);
            // The event id is the last path segment of the returned URI; a null URI or a
            // non-numeric segment throws and ends in -1.
            long id = Long.parseLong(newEvent.getLastPathSegment());

            // The reminder is inserted after the event because it needs the new event id.
            if (hasReminder)
            {
                ContentValues values = new ContentValues();
                values.put(Reminders.EVENT_ID, id);
                values.put(Reminders.MINUTES, minutes);
                values.put(Reminders.METHOD, Reminders.METHOD_ALERT);
                getActivity().getContentResolver().insert(Uri.parse(REMINDER_URL), values);
            }
            return id;
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    private class CalenderInsertTask extends AsyncTask<CalendarMessage, Integer, Result>
    {
        @Override
        protected Result doInBackground(CalendarMessage... params)
        {
            // Only the first parameter is used; createAskCalendarDialog passes exactly one.
            CalendarMessage calendarMessage = params[0];
            boolean hasExist = hasCalenda(calendarMessage);
            if (hasExist)
            {
                return Result.HAS_INSERTED;
            }
            else
            {
                return insertCalender(calendarMessage);
            }
        }

        @Override
        protected void onPostExecute(Result result)
        {
            super.onPostExecute(result);
            // The fragment may have been detached while the task ran, so no UI is shown without an
            // activity.
            if (getActivity() == null)
            {
                return;
            }
            if (result == Result.SUCCESS)
            {
                Toast.makeText(getActivity(), R.string.calendar_save_success, Toast.LENGTH_SHORT).show();
            }
            else if (result == Result.HAS_INSERTED)
            {
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.calendar_has_been_saved)
                        .setNeutralButton(R.string.calendar_btn_neutral, null)
                        .create()
                        .show();
            }
            else
            {
                Toast.makeText(getActivity(), R.string.calendar_save_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * HAS_INSERTED comes from the duplicate check, SUCCESS from a non-negative event id, and FAIL
     * from any error or a negative id.
     */
    private enum Result
    {
        HAS_INSERTED, SUCCESS, FAIL
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case UIConst.PermissionCode.REQUEST_CODE_CALENDAR_PERMISSION:
                // Only the first grant result is checked, although both calendar permissions are
                // requested.
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED)
                {
                    createAskCalendarDialog();
                }
                else
                {
                    // Permission Denied
                    if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0]))
                    {
                        // When a denied permission no longer allows a rationale, the user has
                        // chosen not to be asked again, so they are sent toward system settings
                        // instead of getting a toast.
                        showNeverRequestMessage("添加到日历功能需要您开启日历权限。您已经勾选了不再显示，如果需要，请点击设置，进入系统设置界面->权限，设置日历权限，然后点击两次后退，可以回到应用。");
                    }
                    else
                    {
                        Toast.makeText(getActivity(), "Calendar Permission Denied", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                // Other request codes are left to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
