/*
 * Shows a titleless rating prompt. Only the rate button calls the listener, so
 * setRateDialogListener must be called before that button can be tapped. Both buttons close the
 * dialog, and ids the switch doesn't name are ignored.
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
 * Asks the user to rate the app. Rate reports to the listener, then dismisses; no thanks only
 * dismisses.
 */
public class RateDialog extends DialogFragment implements View.OnClickListener
{
	Button btnRate;
	Button btnNothanks;
	RateDialogListener listener;

	public interface RateDialogListener
	{
		public void letRate();
	}

	public void setRateDialogListener(RateDialogListener listener)
	{
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialog_rate, container);
		// The title bar is dropped here, before the dialog's content is set, which is the only
		// point where requestFeature takes effect.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		btnRate = (Button) view.findViewById(R.id.btnRate);
		btnRate.setOnClickListener(this);

		btnNothanks = (Button) view.findViewById(R.id.btnNothanks);
		btnNothanks.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnRate:
			listener.letRate();
			dismiss();
			break;
		// Declining needs no listener, so it only dismisses.
		case R.id.btnNothanks:
			dismiss();
			break;
		}
	}
}
