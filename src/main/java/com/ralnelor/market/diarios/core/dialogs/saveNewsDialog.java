/*
 * A dialog fragment that inflates its own layout and wires its button once the activity exists.
 * Pressing the button closes the dialog when the name field is non-empty, and otherwise shows a
 * long invalid-data message while the dialog stays open.
 */
package com.ralnelor.market.diarios.core.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.utils.MessageBox;

public class saveNewsDialog extends DialogFragment {
    private String group;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.save_news_dialog, container, false);
    }

    /**
     * Stores the group string on the instance; it must be called before the fragment is shown for
     * the value to be set.
     */
    public void create(String group){
        this.group=group;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView because getView() returns the
        // inflated layout only after onCreateView has returned.
        final EditText name = (EditText) getView().findViewById( R.id.suggest_name );
        final EditText text = (EditText) getView().findViewById( R.id.suggest_url );
        final Button okButton = (Button) getView().findViewById(R.id.bt_suggest);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validData(name.getText().toString())){
                    dismiss();
                }else{
                    MessageBox.showLongTime( getActivity(), getActivity().getString(R.string.suggest_invalid_data));
                }
            }
        });

    }

    /**
     * Any non-empty text is accepted, including whitespace only, such as " ".
     */
    private boolean validData(String name) {
        boolean valid = false;
        if(name.length() == 0){
        }else{
            valid = true;
        }
        return valid;
    }
}
