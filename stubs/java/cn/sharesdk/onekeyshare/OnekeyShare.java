/* Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare): shares the title, text and link through
 * Android's own ACTION_SEND chooser instead of the ShareSDK platforms. */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
    private String title, text, url;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The chooser shares text only; the image is not sent. */
    public void setImageUrl(String imageUrl) {
    }

    /**
     * Like setTheme, setDialogMode and disableSSOWhenAuthorize, this has an empty body, whereas in
     * ShareSDK these settings change how sharing is presented or authorized.
     */
    public void setSilent(boolean silent) {
    }

    public void setTheme(OnekeyShareTheme theme) {
    }

    /** The user picks the target in the chooser. */
    public void setPlatform(String platform) {
    }

    public void setDialogMode() {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void show(Context context, Context app) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, url == null ? text : text + " " + url);
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
