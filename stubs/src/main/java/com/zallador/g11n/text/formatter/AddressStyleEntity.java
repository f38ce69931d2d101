/*
 * Stand-in for the product's globalization library: the parts of a postal address, for the AddressFormatter.
 */
package com.zallador.g11n.text.formatter;

public class AddressStyleEntity {
    String addressLine1;
    String addressLine2;
    String city;
    String addressState;
    String addressProvince;
    String countryRegionID;
    String postalCode;

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAddressState(String addressState) {
        this.addressState = addressState;
    }

    public void setAddressProvince(String addressProvince) {
        this.addressProvince = addressProvince;
    }

    /**
     * @param countryRegionID the ISO 3166 code of the country or region
     */
    public void setCountryRegionID(String countryRegionID) {
        this.countryRegionID = countryRegionID;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }
}
