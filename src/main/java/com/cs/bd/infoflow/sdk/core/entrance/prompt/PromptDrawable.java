package com.cs.bd.infoflow.sdk.core.entrance.prompt;

import com.cs.bd.infoflow.sdk.core.entrance.bar.RoundDrawable;

/** The prompt entrance's background: the bar's rounded rectangle. */
public class PromptDrawable extends RoundDrawable {
    public PromptDrawable(float radius) {
        super(radius);
    }
}
