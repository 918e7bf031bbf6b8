package com.welvatix.xpresso;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.webkit.WebView;

/**
 * A WebView that shows Go on the keyboard and tells its listener when Go or Enter is pressed.
 */
public class InputHandlingWebView extends WebView {

    public interface ActionListener {
        void onAction();
    }

    private ActionListener listener;

    public InputHandlingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterface(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // Clears whatever action the page requested and sets Go. This happens before the null
        // check, so outAttrs is changed either way.
        outAttrs.imeOptions = (outAttrs.imeOptions & ~EditorInfo.IME_MASK_ACTION) | EditorInfo.IME_ACTION_GO;
        // With no connection from the WebView there is nothing to wrap.
        if (connection == null) return null;
        return new InputConnectionWrapper(connection, true) {
            @Override
            public boolean performEditorAction(int editorAction) {
                if (editorAction == EditorInfo.IME_ACTION_GO) {
                    notifyAction();
                    // Go is consumed here and never reaches the page.
                    return true;
                }
                return super.performEditorAction(editorAction);
            }

            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                // Acts only on key-up, so one Enter press notifies once. The event is still passed
                // on to the page.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    notifyAction();
                }
                return super.sendKeyEvent(event);
            }
        };
    }

    private void notifyAction() {
        if (listener != null) listener.onAction();
    }
}
