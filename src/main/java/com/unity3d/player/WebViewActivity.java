/*
 * Hosts web content in its own activity: show() starts it with a type extra, and only the "games"
 * type attaches WebModule to the container and listens to its status. A Shown status is logged as
 * an event and Close finishes the activity. onDestroy detaches the module under the same type
 * check, keeping attach and detach paired.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.lambda.web.model.Status;

import java.util.Objects;

import webgame.WebModule;

public class WebViewActivity extends Activity {
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_TYPE_GAMES = "games";
    private String             type;

    public static void show(Context context, String type) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        // Starting an activity from a non-activity context requires NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        type = getIntent().getStringExtra(EXTRA_TYPE);
        if (Objects.equals(type, EXTRA_TYPE_GAMES)) {
            WebModule.INSTANCE.attach(findViewById(R.id.fl_container), (status, bundle) -> {
                if (status instanceof Status.Shown) {
                    EventUtils.logEvent("h5Show", bundle);
                } else if (status instanceof Status.PageSwitched) {
                    // page switches need no handling
                } else if (status instanceof Status.Close) {
                    finish();
                }
                return null;
            });
        }
        // The close button finishes the activity for any type, including types that attach
        // nothing.
        findViewById(R.id.iv_close).setOnClickListener(v -> finish());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stored type is checked again so detach only runs when attach did.
        if (Objects.equals(type, EXTRA_TYPE_GAMES)) {
            WebModule.INSTANCE.detach();
        }
    }
}
