/* Stand-in for Facebook SDK 3.x WebDialog (com.facebook.widget). */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.FacebookException;
import com.facebook.Session;

/**
 * Facebook's web dialogs; only the requests dialog, which sends the game's request (its "message"
 * parameter) to friends the player picks. The stand-in lists no friends: the player types their
 * Facebook ids, comma-separated (android.R.id.edit); Send (android.R.id.button1) completes with
 * the request id and the recipients "to[0]", "to[1]", ...; cancelling completes with an error.
 */
public class WebDialog extends Dialog {
    /** Told once how the dialog ended: values on success, an error otherwise. */
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private static int nextRequestId = 1;
    private OnCompleteListener listener;

    private WebDialog(Context context, String message, OnCompleteListener listener) {
        super(context);
        this.listener = listener;
        setTitle(message);
        final EditText friends = new EditText(context);
        friends.setId(android.R.id.edit);
        friends.setHint("Friends' Facebook ids");
        Button send = new Button(context);
        send.setId(android.R.id.button1);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle values = new Bundle();
                int count = 0;
                for (String id : friends.getText().toString().split(",")) {
                    if (!id.trim().isEmpty()) {
                        values.putString("to[" + count++ + "]", id.trim());
                    }
                }
                if (count > 0) {
                    values.putString("request", String.valueOf(nextRequestId++));
                    complete(values, null);
                }
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A plain FacebookException; the SDK reports cancelling with its subclass
                // FacebookOperationCanceledException.
                complete(null, new FacebookException("User canceled the request"));
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(friends);
        layout.addView(send);
        setContentView(layout);
    }

    private void complete(Bundle values, FacebookException error) {
        if (listener != null) {
            listener.onComplete(values, error);
            listener = null;
        }
        dismiss();
    }

    /** Builds the requests dialog; the session is the player's Facebook session. */
    public static class RequestsDialogBuilder {
        private final Context context;
        private final Bundle parameters;
        private OnCompleteListener listener;

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            // The session is ignored; the SDK's dialog sends its access token.
            this.context = context;
            this.parameters = parameters;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, parameters.getString("message"), listener);
        }
    }
}
