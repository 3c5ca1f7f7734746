/*
 * Shows the update confirmation as its own activity. show stores the caller's listener in a static
 * field and starts the activity with the message and change log as extras. Each of the four
 * buttons calls one listener method and then closes the activity.
 */
package com.zentafen.girlcloud.autoupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.zentafen.girlcloud.R;

/**
 * A confirm dialog shown as an activity. Type 1 is the update dialog; its args are the old
 * version, the new version and the size.
 */
public class ConfirmDialoigActivity extends AppCompatActivity implements View.OnClickListener {

    public interface OnActionListener {
        void onAction();

        void onIgnoreUpdate();

        void onNotUpdate();

        void onClose();
    }

    // Static, since show() only starts the activity and cannot hand it an object.
    private static OnActionListener listener;

    /**
     * The listener is stored before the start, so a later show replaces the listener of an earlier
     * one.
     */
    public static void show(Context context, int type, Object[] args, String log, OnActionListener l) {
        listener = l;
        Intent intent = new Intent(context, ConfirmDialoigActivity.class);
        // Only type 1 builds a message, and args must hold three values; for example, "1.0", "1.1"
        // and "5M" fill the current version, newest version and size lines. Other types put no msg
        // extra.
        if (type == 1)
            intent.putExtra("msg", String.format("当前版本：%s\n最新版本：%s\n安装包大小：%s", args));
        intent.putExtra("log", log);
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_dialog);
        setTitle("发现新版本");
        ((TextView) findViewById(R.id.confirm_msg)).setText(getIntent().getStringExtra("msg"));
        ((TextView) findViewById(R.id.confirm_log)).setText(getIntent().getStringExtra("log"));
        findViewById(R.id.confirm_update).setOnClickListener(this);
        findViewById(R.id.confirm_ignore).setOnClickListener(this);
        findViewById(R.id.confirm_not_now).setOnClickListener(this);
        findViewById(R.id.confirm_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the first three buttons, including confirm_close, goes to onClose;
        // every click then finishes the activity.
        int id = v.getId();
        if (id == R.id.confirm_update)
            listener.onAction();
        else if (id == R.id.confirm_ignore)
            listener.onIgnoreUpdate();
        else if (id == R.id.confirm_not_now)
            listener.onNotUpdate();
        else
            listener.onClose();
        finish();
    }
}
