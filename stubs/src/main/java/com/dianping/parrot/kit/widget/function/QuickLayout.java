// Stand-in for the chat kit's input panels: the quick-reply panel.
package com.dianping.parrot.kit.widget.function;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dianping.models.QuickReplyDo;
import com.dianping.parrot.kit.R;
import com.dianping.parrot.kit.widget.ChatInputView;
import com.dianping.parrot.kit.widget.fragment.AddQuickFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The quick-reply panel: the shop's quick replies; a tap puts the reply into the chat input, the
 * add entry opens AddQuickFragment (its result goes to the chat window, which saves it).
 */
public class QuickLayout extends LinearLayout {

    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public QuickLayout(Context context) {
        this(context, null);
    }

    public QuickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.layout_quick, this);
        ListView listView = (ListView) findViewById(R.id.quickList);
        adapter = new ArrayAdapter<>(context, R.layout.item_quick_text, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EditText input = findInput();
                if (input != null && position < names.size()) {
                    input.setText(names.get(position));
                    input.setSelection(input.getText().length());
                }
            }
        });
        findViewById(R.id.quickAdd).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof FragmentActivity) {
                    new AddQuickFragment().show(((FragmentActivity) getContext()).getSupportFragmentManager()
                            .beginTransaction(), "addQuick");
                }
            }
        });
    }

    public int getLayoutHeight() {
        ViewGroup.LayoutParams params = getLayoutParams();
        return params != null && params.height > 0 ? params.height : getHeight();
    }

    public void setDatas(List<QuickReplyDo> datas) {
        names.clear();
        if (datas != null) {
            for (QuickReplyDo quickReplyDo : datas) {
                if (quickReplyDo != null && quickReplyDo.quickReplyName != null) {
                    names.add(quickReplyDo.quickReplyName);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private EditText findInput() {
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof ChatInputView)) {
            parent = parent.getParent();
        }
        return parent != null ? ((ChatInputView) parent).getEditView() : null;
    }
}
