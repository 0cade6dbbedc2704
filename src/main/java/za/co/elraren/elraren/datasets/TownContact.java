/*
 * Pairs a contact's description with its telephone number, both plain strings set once by the
 * constructor.
 */
package za.co.elraren.elraren.datasets;

public class TownContact {
    String description;
    String tel;

    public TownContact(String description, String tel) {
        this.description = description;
        this.tel = tel;
    }

    public String getDescription() {
        return description;
    }

    public String getTel() {
        return tel;
    }
}
