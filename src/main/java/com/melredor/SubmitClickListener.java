/*
 * Submit-button handler for RealNameActivity: it reads both fields, stores the trimmed values on
 * the activity, and either prompts for the first missing field or starts the submission.
 */
package com.melredor;

import android.view.View;

import com.melredor.sdk.utils.ResourceHelper;

final class SubmitClickListener implements View.OnClickListener {
    SubmitClickListener(RealNameActivity realNameActivity) {
        this.realNameActivity = realNameActivity;
    }

    @Override
    public final void onClick(View view) {
        this.realNameActivity.fullName = realNameActivity.nameEdit.getText().toString().trim();
        this.realNameActivity.idCard = realNameActivity.idCardEdit.getText().toString().trim();
        // The name is checked before the ID, so when both are empty only the name prompt appears;
        // input made only of spaces trims to empty and counts as missing.
        if (this.realNameActivity.fullName == null || "".equals(this.realNameActivity.fullName)) {
            realNameActivity.SendToHandler(10, realNameActivity.getString(ResourceHelper.getIdentifier(realNameActivity, "R.string.ml_RealNameActivity_2")));
        } else if (this.realNameActivity.idCard == null || "".equals(this.realNameActivity.idCard)) {
            realNameActivity.SendToHandler(10, realNameActivity.getString(ResourceHelper.getIdentifier(realNameActivity, "R.string.ml_RealNameActivity_3")));
        } else {
            this.realNameActivity.submitRealName(this.realNameActivity.fullName, this.realNameActivity.idCard);
        }
    }

    final RealNameActivity realNameActivity;
}
