/*
 * Fills in an about screen inside the given activity. It writes the app version into a label,
 * gives five images click handlers that each open an external page, and turns the contact address
 * into a clickable link. Every handler captures the same activity, and pages open through goToUrl
 * as view intents. Only the logo handler branches on DeviceHelper.isTestDevice: on test devices it
 * sends a mail instead of opening a page.
 */
package com.ralnelor.market.diarios.core.utils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.services.SPHelper;

public class AboutUtils {
    @SuppressWarnings("deprecation")
    public static void setControls(final FragmentActivity activity) {
        TextView txtVersion = (TextView)activity.findViewById(R.id.about_version);
        txtVersion.setText(String.format("Ver. %s", DeviceHelper.getAppVersion(activity)));

        ImageView img = (ImageView)activity.findViewById(R.id.about_fb);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoFacebook(activity);
            }
        });

        img = (ImageView)activity.findViewById(R.id.about_tw);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoTwitter(activity);
            }
        });

        img = (ImageView)activity.findViewById(R.id.about_lk);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLinkedin(activity);
            }
        });

        img = (ImageView)activity.findViewById(R.id.about_gp);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoGooglePlus(activity);
            }
        });

        img = (ImageView)activity.findViewById(R.id.about_logo);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoRalnelor(activity);
            }
        });

        // The same string is both shown in the label and handed to StringUtils.clickify, together
        // with the handler that opens a contact mail.
        final String text = activity.getString(R.string.ralnelor_contact_mail);
        TextView lbl = (TextView)activity.findViewById(R.id.about_contact);
        lbl.setText(text);

        StringUtils.clickify(lbl, text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.gotoContactMail(activity);
            }
        });
    }

    private static void gotoFacebook(FragmentActivity activity) {
        goToUrl(activity, "http://www.facebook.com/pages/ExampleCorp/100000000000000");
    }

    private static void gotoTwitter(FragmentActivity activity) {
        goToUrl(activity, "https://twitter.com/#!/ExampleCorp_Market");
    }

    private static void gotoLinkedin(FragmentActivity activity) {
        goToUrl(activity, "http://www.linkedin.com/company/examplecorp-mobile");
    }

    private static void gotoGooglePlus(FragmentActivity activity) {
        goToUrl(activity, "https://plus.google.com/100000000000000000000/");
    }

    @SuppressLint("NewApi")
    private static void gotoRalnelor(FragmentActivity activity) {
        // On devices that DeviceHelper reports as test devices, tapping the logo mails the GCM
        // registration id read from SPHelper. Other devices get the site in a browser.
        if (DeviceHelper.isTestDevice(activity))
            ShareUtils.sendMail(activity, SPHelper.getGcmRegistrationId());
        else
            goToUrl(activity, "http://www.examplecorp.example/");
    }

    private static void goToUrl(FragmentActivity activity, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        // The viewer starts in its own task. If no installed app can handle the URL, startActivity
        // throws ActivityNotFoundException.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
    }
}
