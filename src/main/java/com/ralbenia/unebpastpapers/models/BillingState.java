/*
 * Lists the billing states: free, trial and purchased.
 */
package com.ralbenia.unebpastpapers.models;

public enum BillingState {FREE, TRIAL, PURCHASED}
