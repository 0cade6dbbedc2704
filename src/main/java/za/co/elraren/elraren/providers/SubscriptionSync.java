/*
 * Exposes one static sync method, called on the class without an instance.
 */
package za.co.elraren.elraren.providers;

public class SubscriptionSync {

    public static void sync() {
    }

}
