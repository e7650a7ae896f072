/*
 * Builds its single row in code. It keeps the bubble being edited and the completion callback as
 * state set by the caller, and the button hands the text back and closes the dialog.
 */
package com.tool.av.video.sticker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/** Asks for a bubble's text: an EditText and a "完成" button that hands the text to the callback. */
public class BubbleInputDialog extends Dialog {

    public interface CompleteCallBack {
        void onComplete(View bubbleTextView, String str);
    }

    private final EditText editText;
    private CompleteCallBack callBack;
    private BubbleTextView bubbleTextView;

    public BubbleInputDialog(Context context) {
        super(context);
        editText = new EditText(context);
        Button done = new Button(context);
        done.setText("完成");
        // Without a callback or a bubble, the text is dropped, but the dialog still closes.
        done.setOnClickListener(v -> {
            if (callBack != null && bubbleTextView != null) {
                callBack.onComplete(bubbleTextView, editText.getText().toString());
            }
            dismiss();
        });
        LinearLayout layout = new LinearLayout(context);
        // Width 0 with weight 1 lets the EditText fill whatever width the button leaves.
        layout.addView(editText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(done);
        setContentView(layout);
        // Asks for the soft keyboard to be shown when the dialog window appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public void setCompleteCallBack(CompleteCallBack callBack) {
        this.callBack = callBack;
    }

    /** Sets the bubble to edit; the EditText starts with the bubble's current text. */
    public void setBubbleTextView(BubbleTextView bubbleTextView) {
        this.bubbleTextView = bubbleTextView;
        // A null bubble, or a bubble with no text, clears the field; the cursor is then placed
        // after the last character.
        String s = bubbleTextView == null ? null : bubbleTextView.getText();
        editText.setText(s == null ? "" : s);
        editText.setSelection(editText.length());
    }
}
