/*
 * Holds one offer's fields as strings plus its list of image paths. business_id, start_date and
 * expiry_date are stored but have no getters, so only this class can read them.
 */
package za.co.elraren.elraren.datasets;

import java.util.ArrayList;

/**
 * Read-only holder for one offer. images holds the image paths, relative to the image host.
 */
public class LatestOffer {
    String id;
    String business_name;
    String business_id;
    String message;
    String subject;
    /**
     * Kept as given, not copied; getImages returns this same list, so a caller's change to it
     * shows here too.
     */
    ArrayList<String> images;
    String start_date;
    String expiry_date;

    public LatestOffer(String id, String business_name, String business_id, String message, String subject,
                       ArrayList<String> images, String start_date, String expiry_date) {
        this.id = id;
        this.business_name = business_name;
        this.business_id = business_id;
        this.message = message;
        this.subject = subject;
        this.images = images;
        this.start_date = start_date;
        this.expiry_date = expiry_date;
    }

    public String getId() {
        return id;
    }

    public String getBusinessName() {
        return business_name;
    }

    public String getMessage() {
        return message;
    }

    public String getSubject() {
        return subject;
    }

    public ArrayList<String> getImages() {
        return images;
    }
}
