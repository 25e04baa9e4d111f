/*
 * Inflates its own layout into itself, fills the policy text with the two policy URLs and makes
 * its links tappable; the disagree and agree handlers come later through setButtonListeners.
 */
package org.zenlatec.ui;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.zenlatec.PolicyUrls;
import org.zenlatec.res.R;

/**
 * The privacy consent layer: the policy text with links to the privacy policy and the terms of use,
 * and the disagree and agree buttons.
 */
public class PrivacyViewLayout extends FrameLayout {

    public PrivacyViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.app_scrim);
        // Being clickable, the layer consumes taps, so views beneath the scrim do not receive
        // them.
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.privacy_view_layout, this, true);
        TextView text = findViewById(R.id.privacy_text);
        // The privacy URL is the first format argument and the terms URL the second; the result is
        // parsed as HTML so its links become spans.
        text.setText(Html.fromHtml(context.getString(R.string.privacy_text,
                PolicyUrls.getPrivacyUrl(), PolicyUrls.getTermsUrl())));
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * A null listener leaves that button with no handler.
     */
    public void setButtonListeners(View.OnClickListener disagreeListener, View.OnClickListener agreeListener) {
        findViewById(R.id.privacy_disagree_btn).setOnClickListener(disagreeListener);
        findViewById(R.id.privacy_agree_btn).setOnClickListener(agreeListener);
    }
}
