/*
 * Shows a modal yes/no prompt and reports which button was pressed back to the caller, along with
 * the caller's own code. The icon, message and button labels come from the fragment's argument
 * bundle under the DIALOG_* keys. onCreateView reads the arguments, fills the views and wires both
 * buttons to onClick, which calls the listener and then dismisses. The dialog is not cancelable
 * and onResume blocks the back key, so the user can leave it only through a button. The caller
 * must set the arguments before showing it, and must either set a listener or show it from an
 * activity that implements AlertCustomDialogListener.
 */
package com.welnetia.media.naturesound.meditation.breathlite;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class AlertCustomDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Argument keys under which the caller puts values in the bundle passed to setArguments; the
     * DIALOG_CODE value comes back unchanged in resultAnwser, so one listener can tell several
     * prompts apart.
     */
    public static final String DIALOG_CODE = "DIALOG_CODE";
    public static final String DIALOG_ICON = "DIALOG_ICON";
    public static final String DIALOG_MSG = "DIALOG_MSG";
    public static final String DIALOG_BTN_TITLE_YES = "DIALOG_BTN_TITLE_YES";
    public static final String DIALOG_BTN_TITLE_NO = "DIALOG_BTN_TITLE_NO";

    Context context;
    int dialogCode;
    int dialogIcon;
    String dialogMessage;
    String dialogYesTitle;
    String dialogNoTitle;
    ImageView imgMessageIcon;
    TextView tvMessage;
    Button btnYes;
    Button btnNo;

    /**
     * Callback for the button result; dialCode is the DIALOG_CODE argument of the dialog that
     * answered.
     */
    public interface AlertCustomDialogListener {
        /**
         * @param anw true if user click button Yes, false if user click button No
         */
        void resultAnwser(int dialCode, boolean anw);
    }

    AlertCustomDialogListener listener;

    /**
     * Set before showing. A dialog that the system recreates, on rotation, falls back to the
     * activity that shows it.
     */
    public void setAlertCustomDialogListener(AlertCustomDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Empty public constructor, so the framework can recreate the fragment; all settings travel
     * through the argument bundle instead.
     */
    public AlertCustomDialog() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_alert_custom, container);
        context = view.getContext();
        // A listener set through the setter wins; otherwise the host activity must implement the
        // interface, or this cast throws ClassCastException.
        if (listener == null) listener = (AlertCustomDialogListener) getActivity();
        // Window features must be requested before the dialog's content is attached, which
        // DialogFragment does after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE); // Remove Dialog Title Bar
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        // getInt gives 0 and getString gives null for a missing key, so an omitted key shows as
        // code 0 or an empty label rather than an error; getArguments itself must not be null.
        dialogCode = this.getArguments().getInt(DIALOG_CODE);
        dialogIcon = this.getArguments().getInt(DIALOG_ICON);
        dialogMessage = this.getArguments().getString(DIALOG_MSG);
        dialogYesTitle = this.getArguments().getString(DIALOG_BTN_TITLE_YES);
        dialogNoTitle = this.getArguments().getString(DIALOG_BTN_TITLE_NO);

        imgMessageIcon = (ImageView) view.findViewById(R.id.imgMessageIcon);
        imgMessageIcon.setImageResource(dialogIcon);
        tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        tvMessage.setText(dialogMessage);

        btnYes = (Button) view.findViewById(R.id.btnYes);
        btnYes.setText(dialogYesTitle);
        btnYes.setOnClickListener(this);

        btnNo = (Button) view.findViewById(R.id.btnNo);
        btnNo.setText(dialogNoTitle);
        btnNo.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler and are told apart by view id; the listener hears the
        // result before dismiss, while the fields are still set.
        switch (v.getId()) {
            case R.id.btnYes:
                listener.resultAnwser(dialogCode, true);
                this.dismiss();
                break;
            case R.id.btnNo:
                listener.resultAnwser(dialogCode, false);
                this.dismiss();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Swallow the back key so the dialog can only be closed with its buttons
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes both the down and the up event of the back key; every
                // other key falls through to the default handling.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        return true;
                }
                return false;
            }
        });
    }

}
