package za.co.elraren.elraren.datasets;

/**
 * One catalogue of a business: its document url (often a path on the site host) and its name.
 */
public class BusinessCatalogue {
    String url;
    String name;

    public BusinessCatalogue(String url, String name) {
        this.url = url;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
