/*
 * Shows a list dialog with two recovery options and routes the tap to the SDK. showDialog replaces
 * any fragment already tagged "dialogFragment" with a fresh instance in one transaction. Each tap
 * calls the matching EPassportSDK method, then notifies the account-login hook if one is
 * registered, and finally closes the dialog.
 */
package com.meituan.epassport.dialog;

import com.meituan.epassport.base.BaseDialogFragment;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.R;
import com.meituan.epassport.plugins.callbacks.EpassportPlugins;

import java.util.Arrays;

public class FindAccountChoiceDialog extends BaseDialogFragment {
    /**
     * List order decides the action: index 0 goes to forgetAccount and index 1 to forgetAccAndPwd.
     * Reordering these entries means changing the click handler too.
     */
    private String[] choiceList = new String[]{"忘记密码", "忘记账号和密码"};

    public static void showDialog(FragmentManager fragmentManager) {
        FragmentTransaction mFragTransaction = fragmentManager.beginTransaction();
        // Removing the old fragment in the same transaction that shows the new one keeps a
        // repeated call from stacking two dialogs under this tag.
        Fragment fragment = fragmentManager.findFragmentByTag("dialogFragment");
        if (fragment != null) {
            mFragTransaction.remove(fragment);
        }
        newInstance("dialogFragment").show(mFragTransaction, "dialogFragment");
    }

    /**
     * Create a new instance of FindAccountChoiceDialog, providing "message"
     * as an argument.
     */
    public static FindAccountChoiceDialog newInstance(String message) {
        FindAccountChoiceDialog fragment = new FindAccountChoiceDialog();

        Bundle bundle = new Bundle();

        bundle.putString("message", message);

        fragment.setArguments(bundle);

        return fragment;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.biz_find_account_choice_dialog, null);

        ListView listView = (ListView) customView.findViewById(R.id.biz_find_account_listview);

        ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.biz_find_account_item, Arrays.asList(choiceList));

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The SDK call runs first, then the optional hook is told with the same activity.
                // The hook is looked up on every tap, so one registered after the dialog opened is
                // still reached.
                if (position == 0) {
                    EPassportSDK.getInstance().forgetAccount(getActivity());
                    if (EpassportPlugins.getInstance().getEpassportAccountLoginHook() != null) {
                        EpassportPlugins.getInstance().getEpassportAccountLoginHook().onAccountForgetClick(getActivity());
                    }
                }
                if (position == 1) {
                    EPassportSDK.getInstance().forgetAccAndPwd(getActivity());
                    if (EpassportPlugins.getInstance().getEpassportAccountLoginHook() != null) {
                        EpassportPlugins.getInstance().getEpassportAccountLoginHook().onPasswordForgetClick(getActivity());
                    }
                }

                // dismissAllowingStateLoss lets the dialog close even if the activity has already
                // saved its state after starting the recovery flow.
                dismissAllowingStateLoss();
            }
        });
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Only the custom list view is set, with no title or buttons. The user leaves by tapping
        // an item or by cancelling the dialog.
        builder.setView(customView);

        return builder.create();
    }


}
