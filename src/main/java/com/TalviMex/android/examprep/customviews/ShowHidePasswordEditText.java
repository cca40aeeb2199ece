/*
 * An EditText that treats a finger lift within the last 48 dp of its width as a switch between
 * masked and plain text, keeping the cursor in place across the switch.
 */
package com.TalviMex.android.examprep.customviews;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A password field with a show/hide toggle at its end: a tap on the end of the field switches
 * between hidden and plain text.
 */
public class ShowHidePasswordEditText extends AppCompatEditText {
    private static final int TOGGLE_WIDTH_DP = 48;
    /**
     * Starts false whatever the field first shows, so the first tap always asks for plain text.
     */
    private boolean visible;

    public ShowHidePasswordEditText(Context context) {
        super(context);
    }

    public ShowHidePasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowHidePasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On a 300 px wide field at density 2.0, the zone starts at 300 - 96 = 204 px. Only the up
        // event is tested, so the earlier down and move events still go to normal handling.
        if (event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - TOGGLE_WIDTH_DP * getResources().getDisplayMetrics().density) {
            setPasswordVisible(!visible);
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void setPasswordVisible(boolean visible) {
        this.visible = visible;
        // Changing the transformation method resets the cursor, so its end position is saved first
        // and restored afterwards. A value of -1 means there is no selection.
        int selection = getSelectionEnd();
        setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        if (selection >= 0)
            setSelection(selection);
    }
}
