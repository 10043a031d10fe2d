/*
 * Shows a list of exception names and, when a row is tapped, throws the matching exception on
 * purpose so the app's crash handling can be exercised. onCreate copies the names from list into
 * crashList, passes them to DebugLibAdapter for display and registers the activity as the row
 * click listener. onItemClick then picks a mock method by row position alone, so the array order
 * and the switch cases must stay in step.
 */
package com.dianping.debug.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.debug.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DebugMockCrashActivity extends MerchantActivity implements OnItemClickListener {
    List<String> crashList = new ArrayList<>();
    /**
     * Index order is significant: NullPointerException at 0 through NoSuchMethodError at 5 must
     * line up with the case numbers in onItemClick.
     */
    String[] list = {"NullPointerException", "IndexOutOfBoundsException", "ClassCastException", "NoClassDefFoundError", "NoSuchFieldError", "NoSuchMethodError"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        crashList.addAll(Arrays.asList(list));

        ListView listView = new ListView(this);

        // The adapter copies crashList into its own list, so later changes to crashList do not
        // reach the ListView.
        ListAdapter libadapter = new DebugLibAdapter(crashList);
        listView.setAdapter(libadapter);

        listView.setOnItemClickListener(this);

        setContentView(listView);

    }

    public void mockNullPointerException() {
        throw new NullPointerException("模拟空指针异常");
    }

    public void mockIndexOutOfBoundsException() {
        throw new IndexOutOfBoundsException("模拟下标越界异常");
    }

    public void mockClassCastException() {
        throw new ClassCastException("模拟类型转换异常");
    }

    public void mockNoClassDefFoundError() {
        throw new NoClassDefFoundError("模拟未找到对应类异常");
    }

    public void mockNoSuchFieldError() {
        throw new NoSuchFieldError("模拟未找到对应变量异常");
    }

    public void mockNoSuchMethodError() {
        throw new NoSuchMethodError("模拟未找到对应方法异常");
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every mock method always throws, so the break statements are never reached; position 5,
        // and any position above 4, lands in default and throws NoSuchMethodError.
        switch (position) {
            case 0:
                mockNullPointerException();
                break;
            case 1:
                mockIndexOutOfBoundsException();
                break;
            case 2:
                mockClassCastException();
                break;
            case 3:
                mockNoClassDefFoundError();
                break;
            case 4:
                mockNoSuchFieldError();
                break;
            default:
                mockNoSuchMethodError();
                break;
        }
    }

    /**
     * A non-static inner class, so getView can call the enclosing activity's getApplicationContext
     * to inflate rows.
     */
    class DebugLibAdapter extends BaseAdapter {
        private List<String> libversions = new ArrayList<String>();

        public DebugLibAdapter(List<String> libversions) {
            this.libversions.clear();
            this.libversions.addAll(libversions);
        }

        @Override
        public int getCount() {
            return libversions.size();
        }

        @Override
        public Object getItem(int position) {
            return libversions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just the positions, e.g. row 2 has id 2.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // A recycled row is reused as is and only its text is reset; new rows are inflated
            // with attachToRoot false because the ListView adds them itself.
            if (convertView == null) {
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.debug_lib_version_item, parent, false);
            } else {
                view = convertView;
            }
            TextView info = (TextView) view.findViewById(R.id.debug_lib_version_text);
            info.setText(libversions.get(position));
            return view;
        }
    }

}
