/*
 * Shows a title-less message dialog built from arguments (a code, an icon resource, a message and
 * an OK label). The user cannot dismiss it by touching outside, cancelling or pressing back.
 * Pressing OK reports the code to the listener and then closes the dialog.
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

/**
 * A message dialog that can only be closed with its OK button. It needs arguments set before it is
 * shown, and a listener, or an activity that is one.
 */
public class InfoCustomDialog extends DialogFragment implements View.OnClickListener
{
	/**
	 * Set by the caller before show; filled in from the host activity in onCreateView if still
	 * null.
	 */
	InfoCustomDialogListener listener;
	public void setInfoCustomDialogListener(InfoCustomDialogListener listener) {
		this.listener = listener;
	}

	public interface InfoCustomDialogListener
	{
		public void anwserOk(int dialogCode);
	}
	
	Context context;
	ImageView imgMessageIcon;
	TextView tvMessage;
	Button btnOk; 
	
	public static final String DIALOG_CODE = "DIALOG_CODE";
	int dialogCode;
	
	public static final String DIALOG_ICON = "DIALOG_ICON";
	int dialogIcon;
	
	public static final String DIALOG_MSG = "DIALOG_MSG";
	String dialogMessage;
	
	public static final String DIALOG_BTN_TITLE_OK = "DIALOG_BTN_TITLE_OK";
	String dialogOkTitle;
	
	String dialogNoTitle;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_info_custom, container);
		
		context = view.getContext();
		// A dialog that the system recreates, on rotation, has lost its listener: the activity
		// that shows it is one.
		if (listener == null) listener = (InfoCustomDialogListener) getActivity();
		
		// The title feature is requested here, before the dialog's content is set, which
		// Window.requestFeature requires.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCancelable(false);
		getDialog().setCanceledOnTouchOutside(false);	
		
		// getArguments() must be non-null, so setArguments has to be called before show.
		dialogCode = getArguments().getInt(DIALOG_CODE);
		dialogIcon = getArguments().getInt(DIALOG_ICON);
		dialogMessage = getArguments().getString(DIALOG_MSG);
		dialogOkTitle = getArguments().getString(DIALOG_BTN_TITLE_OK);
		
		imgMessageIcon = (ImageView)view.findViewById(R.id.imgMessageIcon);
		imgMessageIcon.setImageResource(dialogIcon);
		
		tvMessage  = (TextView)view.findViewById(R.id.tvMessage);
		tvMessage.setText(dialogMessage);
		
		btnOk = (Button)view.findViewById(R.id.btnOk);
		btnOk.setText(dialogOkTitle);
		btnOk.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:
			// The listener is called before dismiss, so it runs while the dialog is still
			// attached.
			listener.anwserOk(dialogCode);
			dismiss();
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Returning true for the back key consumes it before the dialog can handle it, in addition
		// to setCancelable(false).
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() 
		{
		    @Override
		    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
		    {
		        if (keyCode == KeyEvent.KEYCODE_BACK)
		        {
		            return true; 
		        }
		        return false; // pass on to be processed as normal
		    }
		});
	}	
}
