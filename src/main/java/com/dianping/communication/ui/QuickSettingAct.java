/*
 * Screen for managing quick-reply texts. It shows their names in a list, offers edit and delete on
 * long press, and opens AddQuickFragment to add or edit. The fragment reports back through
 * QuickAddListener's doClickAdd and doClickEdit, which call the data repository. Every successful
 * add, edit or delete reloads the whole list from the repository instead of patching it locally.
 * The position of the last long press, kept in index, tells edit and delete which reply they act
 * on.
 */
package com.dianping.communication.ui;

import android.support.v4.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.models.QuickReplyDo;
import com.dianping.models.QuickReplyListDo;
import com.dianping.models.QuickReplyOperateResultDo;
import com.dianping.parrot.kit.widget.fragment.AddQuickFragment;
import com.dianping.parrot.parrotlib.DataRepository;
import com.dianping.parrot.parrotlib.callback.ReceiveCallBack;
import com.dianping.parrot.parrotlib.interfaces.IDataRepository;

import java.util.ArrayList;
import java.util.List;

public class QuickSettingAct extends MerchantActivity implements AddQuickFragment.QuickAddListener {

    ListView listView;
    /**
     * Display names shown by the adapter; kept in the same order as quickReplyDoList, so one
     * position means the same reply in both.
     */
    List<String> list = new ArrayList<>();
    ArrayAdapter adapter;
    IDataRepository data;
    AlertDialog dialog;
    /**
     * Set on each long press and read later by the dialog actions, which run after the press has
     * ended.
     */
    int index = 0;
    /**
     * Full reply objects, needed for the ids that update and delete send to the repository.
     */
    List<QuickReplyDo> quickReplyDoList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = new DataRepository();
        setContentView(com.dianping.parrot.kit.R.layout.layout_quick);
        listView = (ListView) findViewById(com.dianping.parrot.kit.R.id.quickList);
        findViewById(com.dianping.parrot.kit.R.id.quickAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddQuickFragment fragment = new AddQuickFragment();
                // The tag "addQuick" is how doClickAdd finds this dialog again to dismiss it after
                // a successful insert.
                fragment.show(getSupportFragmentManager().beginTransaction(),"addQuick");
            }
        });
        // The dialog is built before the long-press listener is set; the listener skips showing it
        // while it is null.
        createListDialog();
        adapter = new ArrayAdapter(this, com.dianping.parrot.kit.R.layout.item_quick_text, list);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if(dialog != null){
                    index = position;
                    dialog.show();
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        getQuickList();
    }


    private void getQuickList(){
        data.queryQuickReply(true, new ReceiveCallBack<QuickReplyListDo>() {
            @Override
            public void onReceive(QuickReplyListDo quickReplyListDo) {
                if(quickReplyListDo != null){
                    // Both lists are cleared and refilled together so their positions stay
                    // aligned; a null result leaves the current list untouched.
                    list.clear();
                    quickReplyDoList.clear();
                    // A null reply array is treated as empty, so the screen shows no rows rather
                    // than failing.
                    for(QuickReplyDo quickReplyDo : quickReplyListDo.quickReplyDoList != null ? quickReplyListDo.quickReplyDoList : new QuickReplyDo[0]){
                        quickReplyDoList.add(quickReplyDo);
                        list.add(quickReplyDo.quickReplyName);
                    }
                    if(adapter != null){
                        // The adapter holds the same list object, so only a change notification is
                        // needed, not a new adapter.
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onReceiveError(String errorMsg) {
            }
        });
    }

    private void createListDialog() {
        // Item order matters: the switch below maps position 0 to edit and 1 to delete.
        final String items[] = {"编辑", "删除"};
        AlertDialog.Builder listDialog =
                new AlertDialog.Builder(this);
        listDialog.setTitle("请选择");
        listDialog.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        doEditQuick();
                        break;
                    case 1:
                        doDeleteQuick();
                        break;
                    default:
                        break;
                }
            }
        });
        dialog = listDialog.create();
    }

    private void doDeleteQuick(){
        // Acts on the reply at the last long-pressed position, and only when the list has entries.
        if(quickReplyDoList != null && quickReplyDoList.size() > 0 && quickReplyDoList.get(index) != null){
            final QuickReplyDo quickReplyDo = quickReplyDoList.get(index);
            data.deleteQuickReplay(quickReplyDo.quickReplyId, new ReceiveCallBack<QuickReplyOperateResultDo>() {
                @Override
                public void onReceive(QuickReplyOperateResultDo quickReplyOperateResultDo) {
                    // The list is reloaded instead of removing the row locally, so both lists and
                    // the adapter come from one fresh query.
                    getQuickList();
                }

                @Override
                public void onReceiveError(String errorMsg) {
                }
            });
        }
    }

    private void doEditQuick(){
        Bundle bundle = new Bundle();
        bundle.putString("title", "编辑快捷回复");
        // The current name is passed as "content" so the fragment can start from it; the
        // "editQuick" tag lets doClickEdit dismiss it later.
        bundle.putString("content", list.get(index));
        AddQuickFragment fragment = new AddQuickFragment();
        fragment.setArguments(bundle);
        fragment.show(getSupportFragmentManager().beginTransaction(),"editQuick");
    }

    @Override
    public void doClickAdd(String content) {
        // Called by AddQuickFragment when the user confirms a new reply.
        data.insertQuickReplay(content, new ReceiveCallBack<QuickReplyOperateResultDo>() {
            @Override
            public void onReceive(QuickReplyOperateResultDo quickReplyOperateResultDo) {
                getQuickList();
                // The dialog is closed only after a successful insert, so on failure it stays open
                // with the typed text and a toast is shown.
                DialogFragment dialogFragment = (DialogFragment)getSupportFragmentManager().findFragmentByTag("addQuick");
                if(dialogFragment != null){
                    dialogFragment.dismiss();
                }
            }

            @Override
            public void onReceiveError(String errorMsg) {
                showToast("添加失败");
            }
        });
    }

    @Override
    public void doClickEdit(String content) {
        // Uses the same index as the long press that opened the edit dialog, so the update goes to
        // that reply's id.
        if(quickReplyDoList != null && quickReplyDoList.size() > 0 && quickReplyDoList.get(index) != null){
            QuickReplyDo quickReplyDo = quickReplyDoList.get(index);
            data.updateQuickReply(quickReplyDo.quickReplyId, content, new ReceiveCallBack<QuickReplyOperateResultDo>() {
                @Override
                public void onReceive(QuickReplyOperateResultDo quickReplyOperateResultDo) {
                    getQuickList();
                    // Looked up by the tag used in doEditQuick; on failure the dialog stays open
                    // and a toast is shown instead.
                    DialogFragment dialogFragment = (DialogFragment)getSupportFragmentManager().findFragmentByTag("editQuick");
                    if(dialogFragment != null){
                        dialogFragment.dismiss();
                    }
                }

                @Override
                public void onReceiveError(String errorMsg) {
                    showToast("编辑失败");
                }
            });
        }
    }
}
