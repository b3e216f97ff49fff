/*
 * Builds dialogs whose layouts, style and view ids are resolved by name through ResourceHelper. A
 * caller sets a layout name, a message and DialogInterface listeners on a Builder, then calls one
 * factory method. create uses a fixed warning layout and one-shot OK and cancel handlers.
 * createCommon uses the caller's layout and cannot be cancelled. createServiceDialog turns two
 * bracketed titles into links. The separate click-listener classes read the Builder's public
 * fields when a button is tapped, so listeners must be set before the factory method runs.
 */
package com.solnomex.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.melredor.sdk.utils.NavigationBarUtil;
import com.melredor.sdk.utils.ResourceHelper;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialog(Context context) {
        super(context);
    }
    /**
     * Runs NavigationBarUtil.focusNotAle on the window before super.show(), and runs
     * hideNavigationBar and then clearFocusNotAle after it, once the window is showing.
     */
    @Override
    public void show() {
    	Window window = getWindow();
        NavigationBarUtil.focusNotAle(window);
    	super.show();
        NavigationBarUtil.hideNavigationBar(window);
        NavigationBarUtil.clearFocusNotAle(window);
	}

    /**
     * Each factory method overwrites dialog, contentView and the button fields. If one Builder
     * builds a second dialog, the listeners of the first dialog then read the new dialog and
     * buttons.
     */
    public static class Builder {

        public Context context;
        public String message = "";
        public TextView okButton,cancelButton,closeButton;
        public TextView messageView;
        public CustomDialog dialog;
        public View contentView;
        
        public String layoutName;
        
        /**
         * Called with the dialog and a BUTTON_ constant. If one is null, its button gets no click
         * handler from the factory methods.
         */
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        
        /**
         * Receive taps on the two title links in createServiceDialog and must be non-null if those
         * links can be tapped.
         */
        public DialogInterface.OnClickListener serviceListener;
        public DialogInterface.OnClickListener privacyListener;
        public Builder(Context context) {
            this.context = context;
           
        }

        /**
         * Hides the navigation bar at once and installs a listener for later visibility changes.
         * Each time the visibility changes, the listener re-applies the immersive sticky
         * full-screen flags on KitKat and later, or the low-profile set on older devices. A null
         * dialog is ignored.
         */
        public void setFullDialog(final Dialog dialog){  
            if(null == dialog)
                return;
            final int flags =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            final int uiOptions =flags | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
            final int legacyUiOptions = flags | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                    (new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            int newUiOptions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?uiOptions:legacyUiOptions;
                            dialog.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
                        }
                    });
        }

        /**
         * Sets the layout name that createCommon inflates and the message that create and
         * createCommon show.
         */
        public Builder(Context context, String layoutName,String message) {
            this.context = context;
            this.layoutName =layoutName;
            this.message = message;
           
        }
        public Builder setLayoutAndMessage(String layoutName,String message)
        {
        	this.layoutName = layoutName;
        	this.message = message;
        	return this;
        }

        /**
         * Writes the same positiveListener field as setPositiveButton, so whichever of the two is
         * called last decides the OK handler.
         */
        public Builder setListener(DialogInterface.OnClickListener serviceListener,DialogInterface.OnClickListener privacyListener,DialogInterface.OnClickListener okListener) {
            this.serviceListener = serviceListener;
            this.privacyListener = privacyListener;
            this.positiveListener = okListener;

            return this;
        }
        public Builder setPositiveButton(int id,DialogInterface.OnClickListener okListener,DialogInterface.OnClickListener cancelListener) {
            this.positiveListener = okListener;
            this.negativeListener = cancelListener;
            return this;
        }

        /**
         * Inflates the fixed ml_tt_warn layout. message replaces the layout's own text only when
         * it is non-empty. Exceptions from resource lookup or inflation are printed and not
         * rethrown.
         */
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            try {
                dialog = new CustomDialog(context,ResourceHelper.getIdentifier(context,"R.style.Dialog_tt"));
                              
                contentView = inflater.inflate(ResourceHelper.getIdentifier(context,"R.layout.ml_tt_warn"), null);
                dialog.addContentView(contentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                okButton = contentView.findViewById(ResourceHelper.getIdentifier(context,"R.id.btn_ok"));
                cancelButton = contentView.findViewById(ResourceHelper.getIdentifier(context,"R.id.btn_cancel"));
                messageView = contentView.findViewById(ResourceHelper.getIdentifier(context,"R.id.message"));
                
                if (message != null && message.length() > 0) {
                	messageView.setText(message);
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (positiveListener != null) {
            	okButton.setOnClickListener(new OkClickListener(this));
            }
            if (negativeListener != null) {
                cancelButton.setOnClickListener(new CancelClickListener(this));
            }

            // create the dialog with the custom alertdiaog layout, return it
            dialog.setCanceledOnTouchOutside(false);
            // Runs before the dialog is shown, so the visibility listener is already in place when
            // show() is called.
            setFullDialog(dialog);
            dialog.setContentView(contentView);
            return dialog;
        }
        
        /**
         * Follows the same steps as create, with three differences: it inflates the layout named
         * by layoutName, wires PositiveClickListener and NegativeClickListener, and makes the
         * dialog ignore both back and outside taps. layoutName must be set, through the
         * three-argument constructor or setLayoutAndMessage, before this runs.
         */
        public CustomDialog createCommon() {
        	
        	 LayoutInflater inflater = (LayoutInflater) context
                     .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             try {
                 dialog = new CustomDialog(context,ResourceHelper.getIdentifier(context,"R.style.Dialog_tt"));
                               
                 contentView = inflater.inflate(ResourceHelper.getIdentifier(context,layoutName), null);
                 dialog.addContentView(contentView, new ViewGroup.LayoutParams(
                         ViewGroup.LayoutParams.MATCH_PARENT,
                         ViewGroup.LayoutParams.WRAP_CONTENT));
                 okButton = contentView.findViewById(ResourceHelper.getIdentifier(context,"R.id.btn_ok"));
                 cancelButton = contentView.findViewById(ResourceHelper.getIdentifier(context,"R.id.btn_cancel"));
                 messageView = contentView.findViewById(ResourceHelper.getIdentifier(context,"R.id.message"));
                 
                 if (message != "" && message.length() > 0) {
                 	messageView.setText(message);
                 }
                 
             } catch (Exception e) {
                 e.printStackTrace();
             }
             if (positiveListener != null) {
             	okButton.setOnClickListener(new PositiveClickListener(this));
             }
             if (negativeListener != null) {
                 cancelButton.setOnClickListener(new NegativeClickListener(this));
             }
          
             // Neither back nor an outside tap closes this dialog. The button listeners receive
             // the dialog and have to dismiss it themselves.
             dialog.setCancelable(false);
             dialog.setCanceledOnTouchOutside(false);
			 

             setFullDialog(dialog);
             // create the dialog with the custom alertdiaog layout, return it
             dialog.setContentView(contentView);
             return dialog;
         }

        /**
         * Shows the ml_tt_service_tips layout with an OK button and an optional close button.
         * Unlike the other two factory methods, it can be closed by back or by an outside tap, and
         * it never calls setFullDialog.
         */
        public CustomDialog createServiceDialog() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            try {
                dialog = new CustomDialog(context,ResourceHelper.getIdentifier(context,"R.style.Dialog_tt"));

                contentView = inflater.inflate(ResourceHelper.getIdentifier(context,"R.layout.ml_tt_service_tips"), null);
                dialog.addContentView(contentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                okButton = contentView.findViewById(ResourceHelper.getIdentifier(context,"R.id.btn_ok"));
                closeButton = contentView.findViewById(ResourceHelper.getIdentifier(context,"R.id.ml_btn_close"));
                messageView = contentView.findViewById(ResourceHelper.getIdentifier(context,"R.id.message"));
                // The builder's message is not shown here. The text already in the layout is read
                // back and stored in message.
                String content = messageView.getText().toString();
                message = content;
                if (content != null && content.length() > 0) {
                    // Links are added only when the text contains the service title. Otherwise the
                    // text is shown plain.
                    if(content.contains("《服务协议》")){
                        SpannableStringBuilder spannable = new SpannableStringBuilder();
                        spannable.append(content);

                        // Both spans pass the dialog and BUTTON_POSITIVE, so the two listeners can
                        // be told apart only by which one is called. updateDrawState turns off the
                        // default link underline.
                        ClickableSpan userProtocol = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                serviceListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setUnderlineText(false);
                            }
                        };
                        ClickableSpan policyProtocol = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                               privacyListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setUnderlineText(false);
                            }
                        };
                        // The first 《 starts the service title and the last 《 starts the second
                        // title. Each span is six characters long, the length of 《服务协议》. For
                        // example, with titles at index 10 and 17 the spans cover 10 to 16 and 17
                        // to 23.
                        int userStart = content.indexOf("《");

                        int policyStart = content.lastIndexOf("《");
                        spannable.setSpan(userProtocol, userStart, userStart+6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(
                                new StyleSpan(android.graphics.Typeface.BOLD),
                                userStart,
                                userStart+6,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        spannable.setSpan(policyProtocol, policyStart, policyStart+6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(
                                new StyleSpan(android.graphics.Typeface.BOLD),
                                policyStart,
                                policyStart+6,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // The colour spans are added after this call, and the setText call below
                        // shows the text with them.
                        messageView.setText(spannable);
                        spannable.setSpan(
                                new ForegroundColorSpan(Color.parseColor("#ffff8800")),
                                userStart,
                                userStart+6,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(
                                new ForegroundColorSpan(Color.parseColor("#ffff8800")),
                                policyStart,
                                policyStart+6,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // LinkMovementMethod sends taps to the ClickableSpans, and without it the
                        // titles would not respond. The transparent highlight hides the tap
                        // highlight on the links.
                        messageView.setMovementMethod(LinkMovementMethod.getInstance());
                        messageView.setText(spannable);
                        messageView.setHighlightColor(Color.TRANSPARENT);
                    }


                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The close button dismisses the dialog directly and calls no builder listener. It is
            // skipped if the layout has no such view.
            if(closeButton != null){
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      dialog.dismiss();
                    }
                });
            }
            // No cancel handler is wired in this dialog, even if negativeListener is set.
            if (positiveListener != null) {
                okButton.setOnClickListener(new OkClickListener(this));
            }

            // create the dialog with the custom alertdiaog layout, return it
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(contentView);
            return dialog;
        }

        /**
         * Sets the OK and cancel handlers. Either may be null, and then that button gets no
         * handler.
         */
        public Builder setPositiveButton(DialogInterface.OnClickListener okListener,DialogInterface.OnClickListener cancelListener) {
            this.positiveListener = okListener;
            this.negativeListener = cancelListener;

            return this;
        }

    }
}
