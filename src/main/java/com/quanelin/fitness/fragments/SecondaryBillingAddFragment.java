package com.quanelin.fitness.fragments;

import com.quanelin.fitness.https.Constants;

/**
 * The empty card form for the member's second card, saved with SaveSecondaryCCInfo.
 */
public class SecondaryBillingAddFragment extends PrimaryBillingAddFragment {
    {
        // This initializer runs after those of PrimaryBillingAddFragment and its parents, so these
        // values win.
        saveMethod = "SaveSecondaryCCInfo";
        saveTag = Constants.WS_TAG_Secondary_save;
    }
}
