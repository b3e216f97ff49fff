package com.melredor;

import android.view.View;

import com.melredor.sdk.utils.ResourceHelper;

final class SubmitClickListener implements View.OnClickListener {
    SubmitClickListener(RealNameActivity realNameActivity) {
        this.realNameActivity = realNameActivity;
    }

    @Override
    public final void onClick(View view) {
        RealNameActivity.setFullName(this.realNameActivity, realNameActivity.nameEdit.getText().toString().trim());
        RealNameActivity.setIdCard(this.realNameActivity, realNameActivity.idCardEdit.getText().toString().trim());
        if (RealNameActivity.getFullName(this.realNameActivity) == null || "".equals(RealNameActivity.getFullName(this.realNameActivity))) {
            RealNameActivity realNameActivity = this.realNameActivity;
            RealNameActivity.postToHandler(realNameActivity, 10, realNameActivity.getString(ResourceHelper.getIdentifier(realNameActivity, "R.string.ml_RealNameActivity_2")));
        } else if (RealNameActivity.getIdCard(this.realNameActivity) == null || "".equals(RealNameActivity.getIdCard(this.realNameActivity))) {
            RealNameActivity realNameActivity2 = this.realNameActivity;
            RealNameActivity.postToHandler(realNameActivity2, 10, realNameActivity2.getString(ResourceHelper.getIdentifier(realNameActivity2, "R.string.ml_RealNameActivity_3")));
        } else {
            RealNameActivity.submitRealName(this.realNameActivity, RealNameActivity.getFullName(this.realNameActivity), RealNameActivity.getIdCard(this.realNameActivity));
        }
    }

    final RealNameActivity realNameActivity;
}
