/*
 * A TextView that cuts text longer than trimLength, adding "..." and a coloured "View More", and
 * switches to the full text with a coloured " View Less" on each tap. The trim length comes from
 * the ExpandableTextView_trimLength attribute, defaulting to 135, and setTrimLength can change it
 * later. Every setText call stores the original text and rebuilds the trimmed form, so both
 * versions stay in step with the latest text. The private setText() then shows whichever version
 * trim selects.
 */
package com.TalviMex.android.examprep.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.util.CommonUtilities;

public class CustomExpandableTextView extends AppCompatTextView {

    private static final int DEFAULT_TRIM_LENGTH = 135;
    private static final String ELLIPSIS = "...";

    private static final String VIEW_MORE = "View More";
    private static final String VIEW_LESS = " View Less";

    private CharSequence originalText;
    private CharSequence trimmedText;
    private BufferType bufferType;

    private boolean trim = true;
    private int trimLength;

    public CustomExpandableTextView(Context context) {
        this(context, null);
    }

    public CustomExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        // 135 is used when trimLength is not set.
        this.trimLength = typedArray.getInt(R.styleable.ExpandableTextView_trimLength, DEFAULT_TRIM_LENGTH);
        typedArray.recycle();
        // TextView's constructor can already have sent text through the overridden setText while
        // trimLength was still 0, so the trimmed form is rebuilt with the real length.
        trimmedText = getTrimmedText(originalText);
        setText();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips between trimmed and full text; text within trimLength looks the
                // same either way.
                trim = !trim;
                setText();
                requestFocusFromTouch();
            }
        });
    }

    private void setText() {
        super.setText(getDisplayableText(), bufferType);
    }

    private CharSequence getDisplayableText() {
        CommonUtilities._Log(CommonUtilities.logs.e, "getDisplayableText", "trim=" + trim);
        // The "View Less" suffix depends on trimLength.
        return trim ? trimmedText : (originalText.length() > trimLength) ? new SpannableStringBuilder(originalText).append(setStringColor(VIEW_LESS)) : originalText;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // originalText is set before getTrimmedText runs, because getTrimmedText builds from that
        // field.
        originalText = text;
        trimmedText = getTrimmedText(text);
        bufferType = type;
        setText();
    }

    private CharSequence getTrimmedText(CharSequence text) {
        // Example: with trimLength 135 and 200 characters, this keeps characters 0 to 135 (136
        // characters), then appends "..." and "View More"; text of 135 characters or fewer is
        // returned unchanged.
        return (originalText != null && originalText.length() > trimLength)
                ? new SpannableStringBuilder(originalText, 0, trimLength + 1).append(ELLIPSIS).append(setStringColor(VIEW_MORE))
                : originalText;
    }

    private CharSequence setStringColor(String msg) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SpannableString termsString = new SpannableString(msg);
        // The colour span covers the whole label, from 0 to msg.length().
        termsString.setSpan(new ForegroundColorSpan(Color.parseColor("#479EE4")), 0, msg.length(), 0);
        spannableStringBuilder.append(termsString);
        return spannableStringBuilder;
    }

    public CharSequence getOriginalText() {
        return originalText;
    }

    public void setTrimLength(int trimLength) {
        this.trimLength = trimLength;
        trimmedText = getTrimmedText(originalText);
        setText();
    }

    public int getTrimLength() {
        return trimLength;
    }
}
