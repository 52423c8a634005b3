/*
 * Confirm/cancel dialog with a message, an icon and two buttons, set up through a chain of
 * setters. createDialog stores the new dialog in a static field, and every setter returns that
 * static instance, so a chain that starts from createDialog stays on one dialog. setContent must
 * come first in the chain: it looks up the views and wires the button clicks. The later setters do
 * nothing while those views are still null.
 */
package com.renledex.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renledex.app.R;
import com.renledex.app.listener.OrderEnsureListener;

public class OrderPayDialog extends Dialog implements View.OnClickListener {
	private Context context;
	/**
	 * Shared by all instances and replaced by each createDialog call; setContent reads its views
	 * from this field rather than from this.
	 */
	private static OrderPayDialog orderPayDialog = null;

	private TextView centerTextView;
	private ImageView iconImageView;
	private Button ensureButton;
	private Button cancelButton;
	
	private OrderEnsureListener listener;
	
	public TextView getCenterTextView() {
		return centerTextView;
	}

	public ImageView getIconImageView() {
		return iconImageView;
	}

	public Button getEnsureButton() {
		return ensureButton;
	}

	protected OrderPayDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}
	
	public OrderPayDialog(Context context) {
		super(context);
		this.context = context;
	}

	public OrderPayDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public static OrderPayDialog createDialog(Context context) {
		// Uses the normalDialog theme and the dialog_cancel_ensure layout, and centres the window.
		orderPayDialog = new OrderPayDialog(context,R.style.normalDialog);
		orderPayDialog.setContentView(R.layout.dialog_cancel_ensure);
		orderPayDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return orderPayDialog;
	}

	public OrderPayDialog setContent(String content){
		
		centerTextView = (TextView) orderPayDialog.findViewById(R.id.center_textView);
		// Clicks from both buttons come back to onClick on this object, which routes them by view
		// id.
		orderPayDialog.findViewById(R.id.cancel_button).setOnClickListener(this);
		orderPayDialog.findViewById(R.id.ensure_button).setOnClickListener(this);
		iconImageView = (ImageView) orderPayDialog.findViewById(R.id.dialog_icon_imageView);
		ensureButton = (Button) orderPayDialog.findViewById(R.id.ensure_button);
		cancelButton = (Button) orderPayDialog.findViewById(R.id.cancel_button);
		
		if (centerTextView != null) {
			centerTextView.setText(content);
		}
		return orderPayDialog;
	}
	
	public OrderPayDialog setImageView(int drawable){
		
		if (iconImageView != null) {
			iconImageView.setBackgroundResource(drawable);
		}
		return orderPayDialog;
	}
	
	public OrderPayDialog setButtonContent(String content){
		
		if (ensureButton != null) {
			ensureButton.setText(content);
		}
		return orderPayDialog;
	}
	
	public OrderPayDialog setCancelButtonContent(String content){
		
		if (cancelButton != null) {
			cancelButton.setText(content);
		}
		return orderPayDialog;
	}
	
	/**
	 * Replaces any previous listener; with null, the confirm button does nothing.
	 */
	public OrderPayDialog setListener(OrderEnsureListener listener){
		
		this.listener = listener;
		return orderPayDialog;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_button:
			dismiss();
			break;
		// The confirm button does not dismiss the dialog, so the listener must do that if needed;
		// cancel dismisses without calling the listener.
		case R.id.ensure_button:
			if (listener != null) {
				listener.ensureAction();
			}
			break;
		default:
			break;
		}
	}
}
