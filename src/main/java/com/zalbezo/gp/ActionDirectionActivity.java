package com.zalbezo.gp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalbezo.gp.utils.MResource;

/**
 * The rules of a legacy gift event: LikeGiftActivity and InviteGiftActivity start it with the
 * server's explanation as the "direction" extra.
 */
public class ActionDirectionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name at run time through MResource.
        setContentView(MResource.getIdByName(this, "layout", "dialog_gift_direction"));
        ((TextView) findViewById(MResource.getIdByName(this, "id", "tv_direction")))
                .setText(getIntent().getStringExtra("direction"));
        // Cancel only closes this screen; no result is returned to the caller.
        findViewById(MResource.getIdByName(this, "id", "btn_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
