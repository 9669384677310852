/*
 * Shows a titleless two-button dialog and hands the user's choice to a listener the host supplies.
 * The host must call setFbShareDialogListener before either button can be tapped, because onClick
 * calls the listener directly. After the callback returns, the dialog closes itself. Taps on any
 * other view id fall through the switch and do nothing.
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
 * Asks whether to share the app or invite friends on Facebook. Each button first reports to the
 * listener, then dismisses the dialog.
 */
public class FbShareDialog extends DialogFragment implements View.OnClickListener
{
	Button btnShare;
	Button btnInvite;
	FbShareDialogListener listener;

	public interface FbShareDialogListener
	{
		public void letShare();
		public void letInvite();
	}

	public void setFbShareDialogListener(FbShareDialogListener listener)
	{
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialog_fb_share, container);
		// requestFeature only takes effect before the dialog's content is set, so it has to run
		// here in onCreateView. It removes the title bar so only the inflated layout shows.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		btnShare = (Button) view.findViewById(R.id.btnShare);
		btnShare.setOnClickListener(this);

		btnInvite = (Button) view.findViewById(R.id.btnInvite);
		btnInvite.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnShare:
			// The callback runs before dismiss, so the host acts while the dialog is still
			// attached.
			listener.letShare();
			dismiss();
			break;
		case R.id.btnInvite:
			listener.letInvite();
			dismiss();
			break;
		}
	}
}
