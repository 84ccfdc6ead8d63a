package com.quanelin.fitness.fragments;

/**
 * The card screen of a class series (PurchaseDetailsClassSeriesFragment): "packageType" holds the
 * series id, bought with ProcessClassSeriesPayment; everything else is CardDetailsFragment's.
 */
public class CardDetailsFragmentClassSeries extends CardDetailsFragment {

    public CardDetailsFragmentClassSeries() {
        // Set in the constructor, so the method name is in place before any of the screen's
        // lifecycle calls.
        purchaseMethod = "ProcessClassSeriesPayment";
    }
}
