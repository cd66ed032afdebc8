package com.belrovel.airplaneotp.totp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovel.airplaneotp.R;

/**
 * Compound view containing user name and PIN.
 */
public class UserRowView extends LinearLayout {

    public UserRowView(Context context) {
        super(context);
    }

    public UserRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Response to an accessibility request to read this view. */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        Context context = getContext();

        // Read the PIN one character at a time.
        TextView otpValueView = findViewById(R.id.pin_value);
        // Spelling the PIN out with a space after each character makes a screen reader speak the
        // digits one by one instead of as a single number.
        CharSequence pin = otpValueView.getText();
        String pinString = "";
        // When the field shows the empty placeholder, a fixed counter prompt is announced in its
        // place, so the placeholder text is never spelled out.
        if (context.getString(R.string.empty_pin).equals(pin)) {
            pinString = context.getString(R.string.counter_pin);
        } else {
            for (int i = 0; i < pin.length(); i++) {
                pinString += pin.charAt(i) + " ";
            }
        }

        // Construct a single string describing this view.
        CharSequence user = ((TextView) findViewById(R.id.current_user)).getText();
        // The PIN comes first and the user name after it, joined into one string so the whole row
        // is read as one item.
        CharSequence announceText = pinString + " " + user;

        // Populate an event with the compound description of this view.
        event.setClassName(getClass().getName());
        event.setPackageName(context.getPackageName());
        event.getText().add(announceText);
        // Returning true marks the event as fully populated, so child views do not add their own
        // text to it.
        return true;
    }
}
