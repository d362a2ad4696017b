/* Stand-in for AndBase's AbActivity (com.ab.activity): an Activity with a title bar above the content,
 * toasts, a progress dialog and a confirm dialog; registers itself with AppManager while alive. */
package com.ab.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ab.view.titlebar.AbTitleBar;

public class AbActivity extends Activity {
    public Application abApplication;
    public LayoutInflater mInflater;
    protected AbTitleBar mAbTitleBar;
    protected ProgressDialog mProgressDialog;
    /** Message of the next showProgressDialog(). */
    protected String mProgressMessage = "正在加载...";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        abApplication = getApplication();
        mInflater = LayoutInflater.from(this);
        mAbTitleBar = new AbTitleBar(this);
        AppManager.getAppManager().addActivity(this);
    }

    /** Shows the layout below the title bar. */
    public void setAbContentView(int layoutResID) {
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        if (mAbTitleBar.getParent() != null) ((ViewGroup) mAbTitleBar.getParent()).removeView(mAbTitleBar);
        box.addView(mAbTitleBar, new LinearLayout.LayoutParams(-1, -2));
        View content = mInflater.inflate(layoutResID, box, false);
        box.addView(content);
        setContentView(box);
    }

    public AbTitleBar getTitleBar() {
        return mAbTitleBar;
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToastInThread(final String text) {
        new Handler(Looper.getMainLooper()).post(() -> showToast(text));
    }

    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.setMessage(mProgressMessage);
        if (!isFinishing()) mProgressDialog.show();
    }

    public void removeProgressDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
        } catch (RuntimeException e) { /* window already gone */ }
    }

    /** A confirm dialog: OK runs the listener, Cancel only closes. */
    public void showDialog(String title, String msg, DialogInterface.OnClickListener l) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setPositiveButton("确认", l).setNegativeButton("取消", null).show();
    }

    @Override
    protected void onDestroy() {
        removeProgressDialog();
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }
}
