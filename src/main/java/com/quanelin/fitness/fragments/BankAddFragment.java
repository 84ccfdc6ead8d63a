package com.quanelin.fitness.fragments;

/**
 * The bank account form of BankEditFragment, empty: started without "bankdata", so SaveBankInfo
 * stores a new account.
 */
public class BankAddFragment extends BankEditFragment {
}
