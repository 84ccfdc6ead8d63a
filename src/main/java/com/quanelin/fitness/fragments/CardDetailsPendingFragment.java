package com.quanelin.fitness.fragments;

/**
 * The card screen of a membership balance (PendingMemberWholeDetailsFragment). Its arguments carry
 * "servicemethod" "1" and "paymentamount", which already make CardDetailsFragment send a balance
 * payment, so nothing else differs.
 */
public class CardDetailsPendingFragment extends CardDetailsFragment {
}
