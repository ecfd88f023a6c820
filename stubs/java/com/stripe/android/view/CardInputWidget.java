/*
 * Stand-in for com.stripe.android.view.CardInputWidget from the Stripe Android SDK (a billing
 * service that is not available here). It inflates from XML as an empty layout, and getCard()
 * always answers unpaid: no card.
 */
package com.stripe.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

public class CardInputWidget extends LinearLayout {

    public CardInputWidget(Context context) {
        super(context);
    }

    public CardInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardInputWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** No card can be entered here, so there is never a card. */
    public Card getCard() {
        return null;
    }
}
