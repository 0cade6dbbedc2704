/*
 * Carries one settings row as an id, a name and a value, built either empty or with only a name
 * and then filled through setters.
 */
package za.co.elraren.elraren.db.models;

public class AppSystemSettings {
    /**
     * Left at 0 by the repository's list read, which fills only the name and the value.
     */
    private int _id;
    private String _setting_value;
    private String _setting_name;

    public AppSystemSettings() {
    }

    public AppSystemSettings(String setting_name) {
        this._setting_name = setting_name;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String get_setting_name() {
        return _setting_name;
    }

    public void set_setting_name(String _setting_name) {
        this._setting_name = _setting_name;
    }

    public String get_setting_value() {
        return _setting_value;
    }

    public void set_setting_value(String _setting_value) {
        this._setting_value = _setting_value;
    }
}
