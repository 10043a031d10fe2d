/*
 * Lets the user fill in a calendar event and sends it into the chat as a calendar message. A click
 * starts CalendarActivity with index as the request code. onActivityResult matches that code,
 * reads the event fields from the returned extras and, when the title and location are both
 * non-empty, builds the message and gives it to the SessionFragment found under R.id.list.
 * setFragmentIndex has to run before the click so that the launch and the result check use the
 * same code.
 */
package com.sankuai.xm.ui.sendpanel.plugins;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.activity.CalendarActivity;
import com.sankuai.xm.ui.session.SessionFragment;
import com.sankuai.xm.ui.util.IMKitMessageUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Plugin交互类，日历
 */
public class CalendarPluginInteractFragment extends AbstractPluginFragment {
    /**
     * Request code used both to start CalendarActivity and to recognise its result; set through
     * setFragmentIndex and 0 until then.
     */
    private int index;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getPluginName() {
        return getResources().getString(R.string.chat_app_plugin_calendar);
    }

    @Override
    public Drawable getPluginIcon() {
        return getResources().getDrawable(R.drawable.chat_ic_plugin_calendar_selector);
    }

    @Override
    public void onPluginClick() {
        Intent intent = new Intent(getActivity(), CalendarActivity.class);
        // The result comes back to this fragment's onActivityResult with requestCode equal to
        // index.
        startActivityForResult(intent, index);
    }

    @Override
    public void setFragmentIndex(int index) {
        this.index = index;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == index) {
            if (resultCode == Activity.RESULT_OK) {
                Map<String, String> payload = new HashMap<>();
                Bundle bundle = data.getExtras();
                long dtstart = bundle.getLong("dtstart");
                long dtend = bundle.getLong("dtend");
                String title = bundle.getString("title");
                String loc = bundle.getString("location");
                String remind = bundle.getString("remind");
                // Only the title and location are required here; remind is passed on whatever it
                // holds.
                if ((title.length() > 0) && (loc.length() > 0)) {
                    IMMessage message = IMKitMessageUtils.createCalendarMessage(dtstart, dtend, title, loc, remind);
                    // The session fragment is looked up by its container id; if none is found, the
                    // message is built but never sent.
                    SessionFragment fragment = (SessionFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.list);
                    if (fragment != null) {
                        fragment.sendMessage(message, false);
                    }
                } else {
                    // Only one toast is shown, so when both fields are empty only the title toast
                    // appears.
                    if (TextUtils.isEmpty(title)) {
                        Toast.makeText(getActivity(), "标题不能为空", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(loc)) {
                        Toast.makeText(getActivity(), "地点不能为空", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
