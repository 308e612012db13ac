/*
 * Plain holder for one address split into province, city, district and street. The no-argument
 * constructor leaves all four null for the setters to fill.
 */
package com.quarovia.ipsmap.dto;

public class RegionItem {

    private String province;
    private String city;
    private String district;
    private String street;

    public RegionItem() {}

    /**
     * Arguments go in the order province, city, district, street, each stored as given, null
     * included.
     */
    public RegionItem(String province, String city, String district, String street) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }
}
