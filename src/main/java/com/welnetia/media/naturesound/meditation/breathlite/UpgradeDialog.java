/*
 * Shows an untitled upgrade prompt with two buttons. Each tap calls the matching method on the
 * listener and then dismisses the dialog. setUpgradeDialogListener must be called before either
 * button is tapped, because onClick calls the listener without a check.
 */
package com.welnetia.media.naturesound.meditation.breathlite;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

public class UpgradeDialog extends DialogFragment implements View.OnClickListener
{
	Button btnNothanks;
	Button btnUpgrade;
	/**
	 * Receives the user's choice; it is set only through setUpgradeDialogListener.
	 */
	UpgradeDialogListener listener;
	Context context;
	
	// class phai implements interface nay de nhan ve du lieu sau khi nguoi dung chon tren dialog
	public interface UpgradeDialogListener
	{
		public void noThanks();
		public void letUpgrade();
	}

	public void setUpgradeDialogListener(UpgradeDialogListener listener)
	{
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialog_upgrade, container);
		
		context = view.getContext();
		
		// The no-title window feature is requested here, while the view is being created, before
		// the dialog's content is shown.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		btnUpgrade = (Button) view.findViewById(R.id.btnUpgrade);
		btnUpgrade.setOnClickListener(this);
		
		btnNothanks = (Button) view.findViewById(R.id.btnNothanks);
		btnNothanks.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnNothanks:
			// The listener is called before dismiss, so it runs while the dialog is still
			// attached.
			listener.noThanks();
			dismiss();
			break;
		case R.id.btnUpgrade:
			listener.letUpgrade();
			dismiss();
			break;
		}

	}
}
