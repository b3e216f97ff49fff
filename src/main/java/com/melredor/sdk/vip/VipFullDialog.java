/*
 * Builds a VIP notice dialog that cannot be cancelled, with its layout, style and view ids looked
 * up by name through ResourceHelper. The Builder collects texts, a QR image URL, a link and two
 * listeners. create inflates the layout and fills each view only when its text is non-empty. It
 * also loads the image with Picasso and wires the confirm button and close area to the listeners.
 * It returns null if any step throws.
 */
package com.melredor.sdk.vip;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnomex.utils.MLSdkUtils;
import com.melredor.sdk.utils.CustomDialogShow;
import com.melredor.sdk.utils.ResourceHelper;
import com.melredor.sdk.utils.StringUtils;
import com.squareup.picasso.Picasso;

public class VipFullDialog extends CustomDialogShow {

    public VipFullDialog(Context context) {
        super(context);
    }

    public VipFullDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setFullDialog(Dialog dialog) {
        super.setFullDialog(dialog);
    }


    /**
     * Fields are public and each create call overwrites dialog and the view references.
     */
    public static class Builder {
        public Context context;
        public View rootView;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public VipFullDialog dialog;
        public LinearLayout closeLayout;
        public TextView titleView, subtitleView, contentView;
        public ImageView imageView;
        public Button confirmButton;
        public String title, subTitle, content, buttonText, qrCodeUrl, linkUrl;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Context context, String qrCodeUrl, String linkUrl, String title, String subTitle, String content, String buttonText) {
            this.context = context;
            this.qrCodeUrl = qrCodeUrl;
            this.linkUrl = linkUrl;
            this.title = title;
            this.subTitle = subTitle;
            this.content = content;
            this.buttonText = buttonText;
        }


        /**
         * One call sets both listeners: the first for the confirm button, the second for the close
         * area.
         */
        public VipFullDialog.Builder setPositiveButton(DialogInterface.OnClickListener listener, DialogInterface.OnClickListener negativeListener) {
            this.positiveListener = listener;
            this.negativeListener = negativeListener;
            return this;
        }

        public VipFullDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            try {
                // The theme id is resolved by resource name, so a missing style makes create
                // return null.
                dialog = new VipFullDialog(context, ResourceHelper.getIdentifier(context, "R.style.Dialog_tt"));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                rootView = inflater.inflate(ResourceHelper.getIdentifier(context, "R.layout.ml_showkf_layout"), null);
                // setMargins takes pixels, so these 20-pixel side margins are not scaled by screen
                // density.
                lp.setMargins(20, 0, 20, 0);
                rootView.setLayoutParams(lp);
                dialog.addContentView(rootView, lp);
                closeLayout = rootView.findViewById(ResourceHelper.getIdentifier(context, "R.id.ml_notice_vip_layout_close"));
                titleView = rootView.findViewById(ResourceHelper.getIdentifier(context, "R.id.ml_notice_vip_title"));
                subtitleView = rootView.findViewById(ResourceHelper.getIdentifier(context, "R.id.ml_notice_vip_subtitle"));
                contentView = rootView.findViewById(ResourceHelper.getIdentifier(context, "R.id.ml_notice_vip_content"));
                imageView = rootView.findViewById(ResourceHelper.getIdentifier(context, "R.id.ml_notice_vip_image"));
                confirmButton = rootView.findViewById(ResourceHelper.getIdentifier(context, "R.id.ml_notice_vip_get_btn"));
                // Picasso loads asynchronously, and errors starting the load are caught so the
                // texts below are still set.
                try {
                    if (!StringUtils.isNullorEmpty(qrCodeUrl))
                        Picasso.get().load(qrCodeUrl).into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Lets links inside the content text respond to taps.
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
                // Empty or null texts leave the layout's default text in place.
                if (!StringUtils.isNullorEmpty(title))
                    titleView.setText(title);
                if (!StringUtils.isNullorEmpty(subTitle))
                    subtitleView.setText(subTitle);
                if (!StringUtils.isNullorEmpty(content))
                    contentView.setText(content);
                if (!StringUtils.isNullorEmpty(buttonText))
                    confirmButton.setText(buttonText);
               //点击按钮后事件：1、有链接地址则跳转到链接，2、没有则保存图片到手机并提示：截图成功
                if (positiveListener != null) {
                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmButton.setClickable(true);
                            // The listener runs first, which in HandleVipUtil dismisses the
                            // dialog. rootView is then captured and saved to the gallery only when
                            // linkUrl is empty and a bitmap was produced.
                            positiveListener.onClick(dialog,
                                    BUTTON_POSITIVE);
                            Bitmap bitmap = MLSdkUtils.getViewBitmap(rootView);
                            if (StringUtils.isNullorEmpty(linkUrl) && bitmap != null)  MLSdkUtils.saveImageToGallery(context, bitmap);
                        }
                    });
                }
               //退出图片事件
                if (negativeListener != null) {
                    // Tapping the close area forwards to the negative listener with this dialog.
                    closeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeLayout.setClickable(true);
                            negativeListener.onClick(dialog,
                                    BUTTON_POSITIVE);
                        }
                    });
                }

                // Back and outside touches do nothing, so the dialog closes only through the wired
                // listeners.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.setContentView(rootView);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return dialog;
        }

    }

}
