/*
 * Holds one business listing's text fields, set once by the constructor and read back through
 * getters; every value, the premium flag included, is a String.
 */
package za.co.elraren.elraren.datasets;

public class Business {
    String name;
    String business_id;
    String logo;
    String address;
    String is_premium;
    String description;

    /**
     * Takes business_id first and name second, the reverse of the field order, so swapping these
     * two arguments silently mislabels a listing.
     */
    public Business(String business_id, String name, String logo, String address, String is_premium,
                    String description) {
        this.name = name;
        this.business_id = business_id;
        this.logo = logo;
        this.address = address;
        this.is_premium = is_premium;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getBusinessId(){ return this.business_id; }

    public String getAddress(){ return this.address; }

    public String isPremium(){ return this.is_premium; }

    public String getDescription() {
        return this.description;
    }
}
