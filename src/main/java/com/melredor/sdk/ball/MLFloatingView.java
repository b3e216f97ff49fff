/*
 * Builds the floating-ball icon view. The constructor inflates a layout into this
 * FloatingMagnetView, then looks up its image and container by resource name through
 * ResourceHelper. It picks the icon drawable from the main host cached for the current
 * ThirdGetParamsTool channel id. A nonzero HB app id overrides host matching; otherwise the first
 * matching host fragment chooses a branded logo, and anything else falls back to the default.
 */
package com.melredor.sdk.ball;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.ResourceHelper;
import com.melredor.sdk.utils.ThirdGetParamsTool;

public class MLFloatingView extends FloatingMagnetView {

    public final ImageView iconImage;
    public final LinearLayout iconLayout;

    public MLFloatingView(@NonNull Context context) {
        // The one-argument form uses the SDK's own float icon layout, resolved by name at runtime.
        this(context, ResourceHelper.getIdentifier(context,"R.layout.ml_float_icon_view"));
    }

    public MLFloatingView(@NonNull Context context, @LayoutRes int layoutId) {
        super(context, null);
        // Inflation must come first, since both findViewById lookups below search the children it
        // attaches to this view.
        inflate(context, layoutId, this);

        iconImage = (ImageView) findViewById(ResourceHelper.getIdentifier(context,"R.id.ml_float_img"));
        iconImage.setImageResource(ResourceHelper.getIdentifier(context,"R.drawable.default_float_logo"));

        // The key is "mainHost@" plus the channel id, so channel 12 reads "mainHost@12"; a missing
        // entry, or one not starting with "http" (which also admits "https"), lands in the
        // default-logo branch.
        String mainHost = MLSDK.getInstance().getCache("mainHost@" + ThirdGetParamsTool.getInstance().getChannel_Id());

        // 根据主域名选择悬浮球图标
        if (null != mainHost && mainHost.startsWith("http")) {
            if(MLSDK.getInstance().getHBAppID()!= 0){
                iconImage.setImageResource(ResourceHelper.getIdentifier(context,"R.drawable.ml_hb_fb_icon"));
            }
            else{

                // These are substring matches tried in order, so a host containing more than one
                // fragment takes the first listed logo.
                if (mainHost.contains("portal-one.example")) {
                    iconImage.setImageResource(ResourceHelper.getIdentifier(context,"R.drawable.ml_float_logo"));
                } else if (mainHost.contains("portal-two.example")) {
                    iconImage.setImageResource(ResourceHelper.getIdentifier(context,"R.drawable.cs_float_logo"));
                } else if (mainHost.contains("portal-three.example")) {
                    iconImage.setImageResource(ResourceHelper.getIdentifier(context,"R.drawable.ms_float_logo"));
                } else if (mainHost.contains("portal-four.example")) {
                    iconImage.setImageResource(ResourceHelper.getIdentifier(context,"R.drawable.sd_float_logo"));
                } else if (mainHost.contains("portal-five.example")) {
                    iconImage.setImageResource(ResourceHelper.getIdentifier(context,"R.drawable.ht_float_logo"));
                } else if (mainHost.contains("portal-six.example")) {
                    iconImage.setImageResource(ResourceHelper.getIdentifier(context,"R.drawable.ym_float_logo"));
                }
                else{
                    iconImage.setImageResource(ResourceHelper.getIdentifier(context,"R.drawable.default_float_logo"));
                }
            }
        }
        else{
            iconImage.setImageResource(ResourceHelper.getIdentifier(context,"R.drawable.default_float_logo"));
        }

        iconLayout = (LinearLayout) findViewById(ResourceHelper.getIdentifier(context,"R.id.ml_float_img_lay"));
    }

    public void setIconImage(@DrawableRes int resId) {
        iconImage.setImageResource(resId);
    }

    /**
     * Any exception from setAlpha is swallowed, so callers never see a failure here.
     */
    public void setImageAlaph(float alaph) {
        try {
            iconImage.setAlpha(alaph);
        } catch (Exception e) {
        }

    }

    /**
     * Returns 0 when there is no image view; before layout, View.getWidth also reports 0.
     */
    public int getImageWidth() {
        if (iconImage == null) {
            return 0;
        }
        return iconImage.getWidth();
    }
}
