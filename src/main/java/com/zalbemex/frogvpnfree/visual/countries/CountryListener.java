/*
 * Receives the Country bound to a list row when that row is clicked.
 */
package com.zalbemex.frogvpnfree.visual.countries;

import com.zalbemex.frogvpnfree.data.model.Country;

public interface CountryListener {
    void onCountrySelected(Country selectedCountry);
}
