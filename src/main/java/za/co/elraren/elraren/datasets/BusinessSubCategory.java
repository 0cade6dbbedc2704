/*
 * Holds one subcategory's id and name together with the id of its parent category, which ties it
 * to the BusinessCategory carrying that id.
 */
package za.co.elraren.elraren.datasets;

public class BusinessSubCategory {
    String category_id;
    String id;
    String name;

    public BusinessSubCategory(String id, String name, String category_id) {
        this.category_id = category_id;
        this.id = id;
        this.name = name;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
