/*
 * Shows a full-screen loading dialog whose layout image plays a frame animation. It is built
 * either directly or through Builder. The first show runs onCreate, which inflates the layout,
 * caches the image view and its AnimationDrawable, applies the cancelable flag and stretches the
 * window. show then starts the animation and dismiss stops it, so it runs only while the dialog is
 * visible.
 */
package com.melredor.sdk.wechat;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melredor.sdk.utils.CustomDialogShow;
import com.melredor.sdk.utils.ResourceHelper;

/**
 * 启动弹出框
 */
public class WeChatPayLoading extends CustomDialogShow {
		public Context context;
		/**
		 * Defaults to false; initViews reapplies it in onCreate, so a value set before the first
		 * show is the one the dialog ends up with.
		 */
		public boolean cancelable = false;
		/**
		 * Null until onCreate has run, which is why show and dismiss test it first.
		 */
		public AnimationDrawable animation;
		public ImageView imageView;

		public WeChatPayLoading(Context context) {
			// The theme id is looked up by name at runtime; it is the same style Builder.create
			// passes to the two-argument constructor.
			super(context, ResourceHelper.getIdentifier(context, "R.style.Dialog_tt"));
			this.context=context;
		}

		/* (non-Javadoc)
		 * @see android.app.Dialog#dismiss()
		 */
		@Override
		public void dismiss() {
             if(animation!=null && animation.isRunning()){
                 animation.stop();
             }
			super.dismiss();
		}
		
		

		/* (non-Javadoc)
		 * @see android.app.Dialog#onCreate(android.os.Bundle)
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			initViews();
			initWindow();
		}

		/**
		 * 设置能否取消dialog
		 */
		public void setDialogCancelable(boolean cancelable){
			// Stored as well as applied, because initViews calls setCancelable(cancelable) again
			// on the first show and would otherwise undo this call.
			this.cancelable = cancelable;
			this.setCancelable(cancelable);
		}
		
		public final void initWindow(){
			Window dialogWindow = getWindow();
			if(dialogWindow!=null){
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			  lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			  lp.gravity = Gravity.CENTER;
				dialogWindow.setAttributes(lp);
			}
		}
		
		/* (non-Javadoc)
		 * @see android.app.Dialog#show()
		 */
		@Override
		public void show() {
			super.show();
			// super.show triggers onCreate on the first show, so animation is set by now; the
			// start is posted to the image view's queue so it runs after the view is attached.
			if(animation!=null && !animation.isRunning()) {
				imageView.post(new Runnable() {
					@Override
					public void run() {
						animation.start();
					}
				});	
			}
		}

		public final void initViews() {
	       this.setContentView(ResourceHelper.getIdentifier(context, "R.layout.ml_wx_loading_layout"));
			
            imageView = (ImageView) this.findViewById(ResourceHelper.getIdentifier(context, "R.id.ml_wx_payloading_img"));
            // The layout image's drawable must be an AnimationDrawable, otherwise this cast
            // throws.
            animation = (AnimationDrawable) imageView.getDrawable();
			
			this.setCancelable(cancelable);// 触摸屏幕或点击返回键不可取消，true可取消
			this.setCanceledOnTouchOutside(false);// 点击外面不可以取消
		}
		
		public WeChatPayLoading(Context context, int theme) {
			super(context, theme);
			this.context=context;
		}
		
		public static class Builder{
			
			public Context context;
			public boolean cancelable;
			
	        public Builder(Context context) {
			  this.context = context;
			}

			/**
			 * 设置是否能够取消对话框   true 能取消，false 不能取消
			 */
			public Builder setCancelable(boolean cancelable){
				this.cancelable =cancelable;
				return this;
			}
			
		    public WeChatPayLoading create() {
	  	      WeChatPayLoading dialog = new WeChatPayLoading(context, ResourceHelper.getIdentifier(context,"R.style.Dialog_tt"));
		      dialog.setDialogCancelable(cancelable);
		      return dialog;
		    }
			
		}
		
		
}
