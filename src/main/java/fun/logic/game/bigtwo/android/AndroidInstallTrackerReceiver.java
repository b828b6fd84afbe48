/*
 * Handles the Play Store install referrer broadcast by first passing the intent to the Google
 * Analytics campaign receiver and then looking for a referral code. The referrer is URL-decoded
 * and parsed as a query string, and the utm_content value is saved through ReferralPreference when
 * utm_source is referral. Exceptions are printed and swallowed, so none escapes onReceive.
 */
package fun.logic.game.bigtwo.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import fun.logic.game.bigtwo.preference.ReferralPreference;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class AndroidInstallTrackerReceiver  extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction() != null && intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {

                // Forwarded before parsing, so campaign attribution is recorded even if the
                // referral parse fails.
                new CampaignTrackingReceiver().onReceive(context, intent);

                String rawReferrerString = intent.getStringExtra("referrer");

                String referrer = null;
                try {
                    // A missing referrer extra makes decode throw NullPointerException, which the
                    // outer catch absorbs.
                    referrer = URLDecoder.decode(rawReferrerString, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return;
                }

                if (referrer != null && !"".equals(referrer)) {
                    // The leading ? lets Uri read the raw referrer as a query, e.g.
                    // utm_source=referral&utm_content=ABC gives source referral and content ABC.
                    Uri referrerUri = Uri.parse("?" + referrer);

                    String paramUtmSource = referrerUri.getQueryParameter("utm_source");
                    String paramUtmTerm = referrerUri.getQueryParameter("utm_content");

                    // Only referral installs are handled; their code is carried in the "utm_content" param.
                    if ("referral".equals(paramUtmSource) && paramUtmTerm != null && !"".equals(paramUtmTerm)) {
                        ReferralPreference.saveReferralCode(paramUtmTerm);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
