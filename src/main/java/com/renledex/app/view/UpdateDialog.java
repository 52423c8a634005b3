/*
 * Version-update prompt with a message and update/cancel buttons, created and set up through
 * chained calls on one static instance. createDialog builds it, and setContent wires both buttons
 * and sets the text. setListener supplies the action for the confirm button. A forced update hides
 * the cancel button, which leaves only the confirm choice on screen.
 */
package com.renledex.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.renledex.app.R;
import com.renledex.app.listener.UpdateListener;

public class UpdateDialog extends Dialog implements View.OnClickListener {
	private Context context;
	/**
	 * Replaced by each createDialog call; setContent and the cancel branch of onClick act on this
	 * instance, which is not necessarily this.
	 */
	private static UpdateDialog updateDialog = null;

	private TextView centerTextView;

	private UpdateListener listener;
	
	protected UpdateDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}
	
	public UpdateDialog(Context context) {
		super(context);
		this.context = context;
	}

	public UpdateDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public static UpdateDialog createDialog(Context context) {
		updateDialog = new UpdateDialog(context,R.style.normalDialog);
		updateDialog.setContentView(R.layout.dialog_version_update);
		updateDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return updateDialog;
	}

	public UpdateDialog setContent(String content,boolean isForce){
		
		centerTextView = (TextView) updateDialog.findViewById(R.id.content_textView);
		updateDialog.findViewById(R.id.cancel_button).setOnClickListener(this);
		updateDialog.findViewById(R.id.ensure_button).setOnClickListener(this);
		
		if (centerTextView != null) {
			centerTextView.setText(content);
		}
		
		// Cancel is only ever hidden, never shown again, so a dialog reused with isForce false
		// after true keeps it hidden.
		if (isForce) {
			updateDialog.findViewById(R.id.cancel_button).setVisibility(View.GONE);
		}
		
		return updateDialog;
	}
	
	public UpdateDialog setListener(UpdateListener listener){
		
		this.listener = listener;
		return updateDialog;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_button:
			updateDialog.dismiss();
			break;
		case R.id.ensure_button:
			// Confirm does not dismiss the dialog; the listener decides what happens next.
			if (listener != null) {
				listener.ensureUpdate();
			}
			break;
		default:
			break;
		}
	}
}
