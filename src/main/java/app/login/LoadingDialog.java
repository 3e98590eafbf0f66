/*
 * Shows a fullscreen progress dialog with a text message, finding its style, layout and text view
 * by name at runtime through getIdentifier. The constructor picks the style and hides the system
 * bars. onCreate then inflates the layout, fills in the message and makes the window background
 * transparent.
 */
package app.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class LoadingDialog extends Dialog {
	private String message;
	private Context context;

	public LoadingDialog(Context context, String message) {
		// getIdentifier returns 0 when the package has no style of that name, and the dialog then
		// uses the default dialog theme.
		super(context, context.getResources().getIdentifier("HYGame_Loading_Dialog", "style",
				context.getPackageName()));
		this.message = message;
		this.context = context;
		applyFullscreenFlags();
	}

	@SuppressLint("NewApi")
	protected void applyFullscreenFlags() {
		// Immersive fullscreen, navigation bar hidden
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bar flags are set here as well as in the constructor, so they are in place each time
		// the dialog is created.
		applyFullscreenFlags();
		setContentView(context.getResources().getIdentifier("huanyu_progressbar",
				"layout", context.getPackageName()));
		TextView msgView = this.findViewById(context.getResources()
				.getIdentifier("huanyu_progress_text", "id",
						context.getPackageName()));
		msgView.setText(message);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
