/*
 * Displays a loading dialog that shows a message and a progress view, both taken from one layout
 * inflated by the builder. The builder stores the message, progress visibility, cancel flags and
 * that view. create() builds the dialog, applies the cancel flags, looks up the text and progress
 * children, and links itself to the dialog. Each show call runs init, which writes the builder's
 * current message and visibility into the view before display. The dialog's setters forward to its
 * builder, so they and show() need create() to have linked one first.
 */
package wifi.soft.com.wifiassistant.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import wifi.soft.com.wifiassistant.R;

public class LoadingDialog extends Dialog {

	/**
	 * Null until setBuilder; every setter and show() dereference it, so a dialog is usable only
	 * after create() links it.
	 */
	private Builder mBuilder = null;

	private LoadingDialog(Context context) {
		super(context);
	}

	private LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setBuilder(Builder mBuilder) {
		this.mBuilder = mBuilder;
	}

	public LoadingDialog setMessage(CharSequence text) {
		mBuilder.setMessage(text);
		return this;
	}
	
	public LoadingDialog setMessage(int resid) {
		mBuilder.setMessage(resid);
		return this;
	}
	
	public LoadingDialog setProgressVisibility(int visibility) {
		mBuilder.setProgressVisibility(visibility);
		return this;
	}

	/**
	 * init rebinds the shared view with the builder's current message and visibility before
	 * super.show displays it.
	 */
	public void show() {
		mBuilder.init(this);
		super.show();
	}
	
	public void show(String msg) {
		setMessage(msg);
		show();
	}
	
	public void show(int msgId) {
		setMessage(msgId);
		show();
	}
	
	public static class Builder {

		private int mTheme;
		private CharSequence mMessage;
		private View mProgress;
		private TextView mTextView;
		/**
		 * Defaults to 0, which equals View.VISIBLE, so the progress view shows unless changed.
		 */
		private int mProgressVisibility;
		private Context mContext;
		private LayoutInflater mInflater;
		private View view;
		
		private boolean keybackCancel = false;
		private boolean cancel = false;
		
		public Builder(Context context, int theme) {
			mTheme = theme;
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			// Inflated once per builder; every dialog this builder creates shares this one view.
			view = mInflater.inflate(R.layout.widget_loading_bar, null);
		}
		
		public Builder(Context context) {
			this(context, R.style.ShareDialog);
		}

		public Builder setMessage(int messageId) {
			this.mMessage = mContext.getText(messageId);
			return this;
		}
		
		public Builder setMessage(CharSequence text) {
			this.mMessage = text;
			return this;
		}
		
		public Builder setProgressVisibility(int progressVisibility) {
			mProgressVisibility = progressVisibility;
			return this;
		}
		
		public View getView() {
			return view;
		}

		/**
		 * 设置点击外部是否可以取消
		 */
		public Builder setCancel(boolean cancel) {
			this.cancel = cancel;
			return this;
		}
		
		/**
		 * 设置返回键是否可以取消
		 */
		public Builder setKeybackCancel(boolean cancel) {
			this.keybackCancel = cancel;
			return this;
		}
		
		/**
		 * Called from create; until then mTextView and mProgress stay null and init skips them.
		 */
		private void findView() {
			mTextView = findTV(R.id.text);
			mProgress = findV(R.id.progress);
		}
		
		private View findV(int resId) {
			return view.findViewById(resId);
		}
		
		private TextView findTV(int resId) {
			return (TextView) findV(resId);
		}
		
		public void init(Dialog dialog) {
			if (mTextView != null) {
				mTextView.setText(mMessage);
			}
			if (mProgress != null) {
				mProgress.setVisibility(mProgressVisibility);
			}
			// The one view may still sit in an earlier dialog built by this builder.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			// Wrap-content sizing makes the dialog window fit the inflated layout.
			dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ));
		}
		
		public LoadingDialog create() {
			final LoadingDialog dialog = new LoadingDialog(mContext, mTheme);
			// Both flags default to false, so by default neither the back key nor an outside touch
			// cancels the dialog.
			dialog.setCancelable(keybackCancel);
			dialog.setCanceledOnTouchOutside(cancel);
			findView();
			dialog.setBuilder(this);
			return dialog;
		}
		
		/**
		 * init runs here and again inside dialog.show(); the second pass detaches the view from
		 * the first setContentView before attaching it again.
		 */
		public LoadingDialog show() {
			LoadingDialog dialog = create();
			init(dialog);
			dialog.show();
			return dialog;
		}
	}

}
