/*
 * A Toast whose view is an inflated custom layout; its single text view carries the message, and a
 * small integer code places the toast on screen.
 */
package app.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.login.db.ResourceHelper;

public class CustomToast extends Toast {

	private TextView mTxtmessage;

	@SuppressLint("ShowToast")
	public CustomToast(Context context) {
		super(context);

		// Inflate the layout
		LayoutInflater inflater = LayoutInflater.from(context);
		@SuppressLint("InflateParams")
		View layout = inflater.inflate(ResourceHelper.getInstance().getLayoutId(context,"huanyu_app_toast"), null);
		mTxtmessage = layout.findViewById(ResourceHelper.getInstance().getViewId(context,"huanyu_app_toast_tv"));

		setView(layout);
	}

	/**
	 * Position codes: 1 is top with a 120 px downward offset, 2 is centre, and 3 is bottom with a
	 * 120 px upward offset. Any other value keeps the toast's default gravity. Duration is always
	 * short.
	 */
	public void showMessage(final String message,int position) {
		setMessage(message);
		setDuration(Toast.LENGTH_SHORT);
		if(position == 1){
			//顶部
			setGravity(Gravity.TOP, 0, 120);
		}else if(position ==2){
			//居中
			setGravity(Gravity.CENTER, 0, 0);
		}else if(position ==3){
			setGravity(Gravity.BOTTOM, 0, 120);
		}

		show();
	}

	public void setMessage(String message) {
		mTxtmessage.setText(message);
	}

}
