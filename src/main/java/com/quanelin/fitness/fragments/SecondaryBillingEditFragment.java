package com.quanelin.fitness.fragments;

import android.os.Bundle;

import com.quanelin.fitness.model.BillingModel;
import com.quanelin.fitness.model.BillingModel1;

/**
 * The card form filled with the member's second card (the extra "secondarydata"), saved with
 * SaveSecondaryCCInfo.
 */
public class SecondaryBillingEditFragment extends SecondaryBillingAddFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The form reads its card from "primarydata".
        BillingModel1 model = (BillingModel1) getIntent().getSerializableExtra("secondarydata");
        // Runs before super.onCreate, which reads "primarydata"; a missing "secondarydata" makes
        // model null and throws here.
        getIntent().putExtra("primarydata", new BillingModel(model.getFirstNameCC2(), model.getLastNameCC2(),
                model.getCardType2(), model.getAddressCC2(), model.getAddress2CC2(), model.getCardNumber2(),
                model.getCityCC2(), model.getStateCC2(), model.getCardExpDate2(), model.getCountryCC2(),
                model.getZipCodeCC2(), model.getCcLastUpdate2()));
        // Must stay after the rewrite above, or the form reads the extra before it holds the
        // second card.
        super.onCreate(savedInstanceState);
    }
}
