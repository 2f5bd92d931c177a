/*
 * Runs a modal dialog held as one shared instance: initialize builds it and getInstance returns
 * it, so initialize has to run first. show puts it in the publishing state, an
 * UploadPhotoCompleteEvent switches it to success or failure, and the two buttons post
 * ShareResultEvent codes that depend on that state. The cancel button dismisses the dialog itself.
 * Close, share and retry only post their event and leave the dialog open.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceappdemo.R;

/**
 * Shown while a photo is published. It follows UploadPhotoCompleteEvent and posts the chosen
 * button as ShareResultEvent: 1 cancel, 2 close, 3 share, 4 retry.
 */
public class ShareDialog extends Dialog {

    /**
     * Null until initialize runs, and replaced on each later initialize.
     */
    private static ShareDialog instance;

    private TextView messageTv;
    private View progress;
    private Button firstBtn;
    private Button secondBtn;
    /**
     * Both click handlers read this to choose the code they post.
     */
    private Boolean uploaded;

    public static void initialize(Context context, int color) {
        if (instance != null) {
            // Without this, the replaced dialog would stay registered and keep reacting to upload
            // events.
            EventBus.getDefault().unregister(instance);
        }
        instance = new ShareDialog(context, color);
    }

    public static ShareDialog getInstance() {
        return instance;
    }

    private ShareDialog(Context context, int color) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photo_booth_share_dialog);
        // Back presses do not close the dialog, so leaving it always goes through one of the
        // buttons.
        setCancelable(false);
        messageTv = (TextView) findViewById(R.id.message);
        progress = findViewById(R.id.progress);
        firstBtn = (Button) findViewById(R.id.first_button);
        secondBtn = (Button) findViewById(R.id.second_button);
        firstBtn.setTextColor(color);
        secondBtn.setTextColor(color);
        firstBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While publishing, the first button is cancel (1) and dismisses the dialog here.
                // After a result it is close (2), which does not dismiss.
                if (uploaded == null) {
                    dismiss();
                    EventBus.getDefault().post(new ShareResultEvent(1));
                } else {
                    EventBus.getDefault().post(new ShareResultEvent(2));
                }
            }
        });
        secondBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button is hidden while uploaded is null, so the unboxing only happens after
                // a result. True posts 3 (share) and false posts 4 (retry).
                EventBus.getDefault().post(new ShareResultEvent(uploaded ? 3 : 4));
            }
        });
        // The registration lets onEvent receive upload results. It is removed only when initialize
        // replaces this instance.
        EventBus.getDefault().register(this);
    }

    @Override
    public void show() {
        // Every show starts in the publishing state, whatever an earlier upload reported.
        setUploaded(null);
        super.show();
    }

    /**
     * EventBus calls onEvent on the posting thread. It changes views, so the event must be posted
     * from the main thread.
     */
    public void onEvent(UploadPhotoCompleteEvent event) {
        setUploaded(event.isSuccess());
    }

    /** null while publishing, then whether it succeeded. */
    private void setUploaded(Boolean uploaded) {
        this.uploaded = uploaded;
        progress.setVisibility(uploaded == null ? View.VISIBLE : View.GONE);
        secondBtn.setVisibility(uploaded == null ? View.GONE : View.VISIBLE);
        if (uploaded == null) {
            messageTv.setText(R.string.photo_booth_share_dialog_uploading);
            firstBtn.setText(R.string.photo_booth_cancel_button);
        } else {
            messageTv.setText(uploaded ? R.string.photo_booth_share_dialog_uploaded : R.string.photo_booth_share_dialog_failed);
            firstBtn.setText(R.string.photo_booth_share_dialog_close_button);
            secondBtn.setText(uploaded ? R.string.photo_booth_share_dialog_title : R.string.photo_booth_try_again_button);
        }
    }
}
