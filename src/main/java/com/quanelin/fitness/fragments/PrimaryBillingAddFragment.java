package com.quanelin.fitness.fragments;

/**
 * The card form of PrimaryBillingEditFragment, empty: started without "primarydata", so no card
 * is filled in and SaveCCInfo stores a new primary card.
 */
public class PrimaryBillingAddFragment extends PrimaryBillingEditFragment {
    {
        // No card type until one is picked (the form encrypts it on save, so it may not be null).
        card_type = "";
    }
}
