/*
 * Holds a category's name and id, given to the constructor, and a list of its subcategories
 * exposed through a getter.
 */
package za.co.elraren.elraren.datasets;

import java.util.List;

public class BusinessCategory {
    String name;
    String id;
    List<BusinessSubCategory> businessSubCategories;

    public BusinessCategory(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public List<BusinessSubCategory> getBusinessSubCategories() {
        return this.businessSubCategories;
    }
}
