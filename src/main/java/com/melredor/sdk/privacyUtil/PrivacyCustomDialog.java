/*
 * Builds a modal privacy-consent dialog. A Builder collects text and click listeners. Then create
 * or createCommon inflates a layout by resource name, wires the buttons and returns a
 * non-cancelable PrivacyCustomDialog, or null if setup throws. createCommon also turns the message
 * into a SpannableStringBuilder in which the bracketed service, privacy and child-guide titles
 * become bold, colored, clickable spans. Every callback receives the built dialog and
 * BUTTON_POSITIVE, so callers tell actions apart by which listener fires, not by the button
 * argument. The Builder's public view and dialog fields are filled only by the create methods, so
 * anything reading them must run after one of those calls.
 */
package com.melredor.sdk.privacyUtil;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melredor.sdk.utils.ResourceHelper;
import com.melredor.sdk.utils.CustomDialogShow;
import com.melredor.sdk.utils.StringUtils;

public class PrivacyCustomDialog extends CustomDialogShow {
    public PrivacyCustomDialog(Context context) {
        super(context);
    }

    public PrivacyCustomDialog(Context context, int themeResId) {
        super(context, themeResId);

    }

    @Override
    public void setFullDialog(Dialog dialog) {
        super.setFullDialog(dialog);
    }

    /**
     * Holds the inputs for one dialog and, after create or createCommon, the views and dialog
     * built from them; calling a create method again overwrites all of those fields.
     */
    public static class Builder {
        public Context context;
        public String title;
        public String subtitle = "";
        /**
         * Empty by default rather than null, so createCommon treats an unset message as a request
         * for the default string resource.
         */
        public String message = "";
        public TextView titleView;
        public TextView okButton;
        public TextView cancelButton;
        public TextView privacyText;
        public TextView serviceText;
        public View contentView;
        public DialogInterface.OnClickListener okListener;
        public DialogInterface.OnClickListener cancelListener;
        public DialogInterface.OnClickListener serviceListener;
        public DialogInterface.OnClickListener privacyListener;
        public DialogInterface.OnClickListener childPrivacyListener;
        /**
         * Assigned at the start of each create call; the click handlers read this field only when
         * clicked, so they always pass the most recently built dialog.
         */
        public PrivacyCustomDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Context context, String title, String subtitle, String message) {
            this.context = context;
            this.title = title;
            this.subtitle = subtitle;
            this.message = message;
        }
        /**
         * The overloads differ only in which listeners they store; the four-listener forms leave
         * childPrivacyListener as it was, which is null on a fresh Builder.
         */
        public Builder setPositiveButton(int isChild,DialogInterface.OnClickListener okListener
                , DialogInterface.OnClickListener cancelListener
                , DialogInterface.OnClickListener serviceListener
                , DialogInterface.OnClickListener privacyListener  ) {

            this.okListener = okListener;
            this.cancelListener = cancelListener;
            this.serviceListener = serviceListener;
            this.privacyListener = privacyListener;
            return this;
        }
        public Builder setPositiveButton(  DialogInterface.OnClickListener okListener
                , DialogInterface.OnClickListener cancelListener
                , DialogInterface.OnClickListener serviceListener
                , DialogInterface.OnClickListener privacyListener ) {

            this.okListener = okListener;
            this.cancelListener = cancelListener;
            this.serviceListener = serviceListener;
            this.privacyListener = privacyListener;

            return this;
        }

        public Builder setPositiveButton(  DialogInterface.OnClickListener okListener
                , DialogInterface.OnClickListener cancelListener
                , DialogInterface.OnClickListener serviceListener
                , DialogInterface.OnClickListener privacyListener
                , DialogInterface.OnClickListener childPrivacyListener) {

            this.okListener = okListener;
            this.cancelListener = cancelListener;
            this.serviceListener = serviceListener;
            this.privacyListener = privacyListener;
            this.childPrivacyListener = childPrivacyListener;
            return this;
        }

        /**
         * Builds the plain permission dialog from ml_permission_dialog and wires only ok and
         * cancel; title, message and the span listeners are not used here. Any exception during
         * lookup, inflation or casting is printed and null is returned, so callers must
         * null-check.
         */
        public PrivacyCustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(context.LAYOUT_INFLATER_SERVICE);
            try {
                dialog = new PrivacyCustomDialog(this.context, ResourceHelper.getIdentifier(context,"R.style.Dialog_tt"));
                contentView = inflater.inflate(ResourceHelper.getIdentifier(context,"R.layout.ml_permission_dialog"), null);
                dialog.addContentView(contentView,new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                okButton = (TextView) contentView.findViewById(ResourceHelper.getIdentifier(context,"R.id.btn_ok"));
                cancelButton = (TextView) contentView.findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_cancel"));
                // The cancel label is set in code, replacing whatever text the layout defines.
                cancelButton.setText("取消");
                // A null listener leaves the button with no click handler, so tapping it has no
                // effect from this class.
                if (okListener != null) {
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clickability is turned off before the callback, so the button
                            // ignores further touches and the ok callback fires at most once
                            // unless something re-enables it.
                            okButton.setClickable(false);
                            okListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
                if (cancelListener != null) {
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelButton.setClickable(false);
                            cancelListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
                // Neither the back key nor a tap outside dismisses the dialog, so the user can
                // only leave through a wired button.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.setContentView(contentView);
                return dialog;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        /**
         * 普通对话框
         */
        public PrivacyCustomDialog createCommon() {
            // Builds the service or consent dialog from ml_service_dialog. It wires the same two
            // buttons as create, and also styles the message with clickable titles and wording
            // that depends on phrases found in the message.
            LayoutInflater inflater 						= (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            try {
                dialog 				                        = new PrivacyCustomDialog(this.context, ResourceHelper.getIdentifier(context,"R.style.Dialog_tt"));
                LinearLayout.LayoutParams layoutParams 		= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                contentView 								= inflater.inflate(ResourceHelper.getIdentifier(context,"R.layout.ml_service_dialog"), null);
                layoutParams.setMargins(20, 0, 20, 0);
                contentView.setLayoutParams(layoutParams);
                dialog.addContentView(contentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                okButton 									= (TextView) contentView.findViewById(ResourceHelper.getIdentifier(context,"R.id.btn_ok"));
                cancelButton 								= (TextView) contentView.findViewById(ResourceHelper.getIdentifier(context,"R.id.btn_cancel"));
                serviceText                                 = (TextView) contentView.findViewById(ResourceHelper.getIdentifier(context,"R.id.btn_textService"));
                privacyText 								= (TextView) contentView.findViewById(ResourceHelper.getIdentifier(context,"R.id.btn_textPrivacy"));
                titleView 								    = (TextView)contentView.findViewById(ResourceHelper.getIdentifier(context,"R.id.title")) ;
                // This inner try isolates the message styling: if it throws, the error is printed
                // and the method still wires the buttons and returns the dialog.
                try {
                    String strMessage;
                    // A null or empty message falls back to the ml_custom_privacy_text1 string
                    // resource.
                    if(StringUtils.isNullorEmpty(this.message)) {
                        strMessage = context.getResources().getString(ResourceHelper.getIdentifier(context,"R.string.ml_custom_privacy_text1"));
                    } else {
                        strMessage = this.message;
                    }
                    // 用户服务协议 和 用户隐私协议
                    if (!TextUtils.isEmpty(strMessage)) {
                        TextView messageText = (TextView) contentView.findViewById(ResourceHelper.getIdentifier(context, "R.id.textMessage_text"));
                        SpannableStringBuilder style = new SpannableStringBuilder();
                        style.append(strMessage);
                        //服务条款:点击触发监听回调,不设置下划线
                        ClickableSpan  clickableSpanService         = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // There is no null check here, so serviceListener must be set
                                // whenever the message contains both titles, or tapping the span
                                // throws.
                                serviceListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            }
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // This override does not call super, which also skips
                                // ClickableSpan's default link coloring; the visible color comes
                                // from the ForegroundColorSpans added below.
                                ds.setUnderlineText(false);
                            }
                        };

                        // 隐私条款:点击触发监听回调,不设置下划线
                        ClickableSpan  clickableSpanPrivacy       = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // Like the service span, this calls its listener unchecked, so
                                // privacyListener must be non-null whenever both titles are
                                // present.
                                privacyListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            }
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                //不设置下划线
                                ds.setUnderlineText(false);
                            }
                        };
                        // 儿童保护声明:点击触发监听回调(监听可为空),不设置下划线
                        ClickableSpan clickableSpanChildPrivacy       = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                if (childPrivacyListener != null) {
                                    childPrivacyListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            }
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                //不设置下划线
                                ds.setUnderlineText(false);
                            }
                        };
                        // 包含部分协议名称
                        String serviceName = "《服务协议》";
                        // Worked example: for the message 请阅读《服务协议》和《隐私政策》, serviceStart is 3 and
                        // privacyStart is 10. Each six-character title then gets spans 3–9 and
                        // 10–16, with the end index exclusive.
                        int serviceStart = strMessage.indexOf(serviceName);

                        String privacyName = "《隐私政策》";
                        int privacyStart = strMessage.indexOf(privacyName);

                        // Both titles must be present; if only one appears, neither title gets a
                        // clickable, bold or colored span.
                        if (serviceStart != -1 &&  privacyStart != -1){
                            style.setSpan(clickableSpanService, serviceStart, ( serviceStart + serviceName.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            StyleSpan serviceBold = new StyleSpan(android.graphics.Typeface.BOLD);
                            style.setSpan(serviceBold,  serviceStart, serviceStart+serviceName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            style.setSpan(clickableSpanPrivacy, privacyStart, ( privacyStart + privacyName.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            StyleSpan privacyBold = new StyleSpan(android.graphics.Typeface.BOLD);
                            style.setSpan(privacyBold,  privacyStart, privacyStart+privacyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            // This first setText shows the text before the colors are added; the
                            // setText near the end of the block displays the final version,
                            // including the colors added next.
                            messageText.setText(style);
                            // SPAN_EXCLUSIVE_EXCLUSIVE keeps each span from growing if text is
                            // later inserted at its edges.
                            style.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF8800")), serviceStart , ( serviceStart + serviceName.length()),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            style.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF8800")), privacyStart , ( privacyStart + privacyName.length()),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        }

                        // The child-guide span depends only on its own bracketed title, not on the
                        // two-title rule above. The 12-character title starting at index k is made
                        // clickable, bold and colored over k to k+12.
                        if (strMessage.contains("儿童个人信息保护指引")){
                            String childGuideName = "《儿童个人信息保护指引》";
                            int childGuideStart = strMessage.indexOf(childGuideName);
                            if (childGuideStart != -1){
                                ForegroundColorSpan childGuideColor = new ForegroundColorSpan(Color.parseColor("#FFFF8800"));
                                style.setSpan(clickableSpanChildPrivacy, childGuideStart, (childGuideStart + childGuideName.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                StyleSpan childGuideBold = new StyleSpan(android.graphics.Typeface.BOLD);
                                style.setSpan(childGuideBold, childGuideStart, childGuideStart + childGuideName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                style.setSpan(childGuideColor, childGuideStart, (childGuideStart + childGuideName.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                        // Colors the permission list in #FF708090. It starts 9 characters after
                        // the first 权限和信息包括： (one past that 8-character label) and runs to the end
                        // of the message unless cut short below.
                        if (strMessage.contains("权限和信息包括")) {
                            int length = strMessage.length();
                            // 若含硬件序列号说明,着色只到 "2." 为止
                            if (strMessage.contains("硬件序列号IMEI/IMSI/OAID") && strMessage.indexOf("2.", strMessage.indexOf("权限和信息包括")) != -1) {
                                // Example: with the label at index 10 and the first following "2."
                                // at index 40, the gray span covers indices 19 to 40 and stops
                                // just before "2.".
                                length = strMessage.indexOf("2.", strMessage.indexOf("权限和信息包括"));
                            }
                            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FF708090"));
                            style.setSpan(foregroundColorSpan, strMessage.indexOf("权限和信息包括：") + 9, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        // This phrase switches the dialog to its revoke-consent wording: smaller
                        // message text (15 sp by the default unit) and new cancel, ok and title
                        // labels.
                        if (strMessage.contains("隐私政策及数据权限的声明")) {
                            messageText.setTextSize(15);
                            // 取消按钮文本设置
                            cancelButton.setText("取消授权");
                            okButton.setText("我再想想");
                            titleView.setText("温馨提示");
                        }
                        messageText.setMovementMethod(LinkMovementMethod.getInstance());//用于使ClickableSpan显示点击后效果
                        // The text is set again so the view shows the spans added after the
                        // earlier setText; when the two titles are absent, this is the only
                        // setText.
                        messageText.setText(style);
                        messageText.setHighlightColor(Color.TRANSPARENT);   //点击后的背景颜色
                    }
                }catch (Exception e){
                    System.out.println("errrrrrr:"+e.getMessage());
                    e.printStackTrace();
                }
                // Unlike create, these handlers leave the buttons clickable, so every tap calls
                // the listener again and the caller decides when to dismiss.
                if (okListener != null) {
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            okButton.setClickable(true);
                            okListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
                if (cancelListener != null) {
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelButton.setClickable(true);
                            cancelListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(contentView);
                return dialog;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }
}
