/*
 * Shows a titleless dialog that offers another app. Only the go button reaches the listener, so
 * setNewAppDialogListener must be called before that button can be tapped. Either button ends by
 * closing the dialog.
 */
package com.welnetia.media.naturesound.meditation.breathlite;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

/**
 * Offers the maker's new app. Go reports to the listener, then dismisses; no thanks only
 * dismisses.
 */
public class NewAppDialog extends DialogFragment implements View.OnClickListener
{
	Button btnNewApp;
	Button btnNothanks;
	NewAppDialogListener listener;

	public interface NewAppDialogListener
	{
		public void letGoNewApp();
	}

	public void setNewAppDialogListener(NewAppDialogListener listener)
	{
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialog_new_app, container);
		// Like any window feature, this must be requested before content is set; here it drops the
		// title bar.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		btnNewApp = (Button) view.findViewById(R.id.btnNewApp);
		btnNewApp.setOnClickListener(this);

		btnNothanks = (Button) view.findViewById(R.id.btnNothanks);
		btnNothanks.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnNewApp:
			listener.letGoNewApp();
			dismiss();
			break;
		// No thanks never touches the listener, so this path works even when no listener was set.
		case R.id.btnNothanks:
			dismiss();
			break;
		}
	}
}
