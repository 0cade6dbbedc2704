/*
 * Builds every backend endpoint address once, when the class is first loaded, by joining a base
 * host to a fixed path. Most paths build on domain, while the account paths use domainAccount.
 * Setting elraren.host makes all of these bases the same host.
 */
package za.co.elraren.elraren.providers;

public class RestUrls {

    /**
     * One setting, the system property elraren.host, points every host below at another server
     * (runs and tests: the backend stand-in on this machine). Unset, the hosts named here stay.
     */
    private static final String host = System.getProperty("elraren.host");

    /**
     * Because these are static finals, elraren.host must be set before any code first touches
     * RestUrls; changing it later does not affect the values already built.
     */
    public static final String domain = host != null ? host : "https://admin.marketplace.example";
    public static final String domainImage = host != null ? host : "https://www.marketplace.example";

    public static final String businessCategories = domain+"/api/business/categories";

    /**
     * A path ending in a slash takes a value appended directly: businessList + "7" gives domain +
     * "/api/business/list/7". Paths without a trailing slash are used as they stand.
     */
    public static final String businessList = domain+"/api/business/list/";
    public static final String businessSearch = domain+"/api/business/search/";
    public static final String businessDetails = domain+"/api/business/details/";
    public static final String businessCatalogues = domain+"/api/business/catalogues/";
    public static final String businessOffers = domain+"/api/business/offers/";

    public static final String latestOffers = domain+"/api/offers/latest/";

    public static final String getProvinces = domain+"/api/provinces";
    public static final String getTowns = domain+"/api/towns";

    public static final String notificationSubscriptions = domain+"/api/notification-subscriptions/";
    public static final String notificationUnSubscriptions = domain+"/api/notification-un-subscriptions/";
    public static final String notificationSubscribe = domain+"/api/notification-subscribe/";
    public static final String notificationUnSubscribe = domain+"/api/notification-un-subscribe/";
    public static final String notificationSubscriptionStatus = domain+"/api/notification-subscription-status/";

    public static final String offer = domain+"/api/business/offer/";

    public static final String setToken = domain+"/api/set-device-token";

    public static final String notifications = domain+"/api/notifications/";

    public static final String notificationsNewCount = domain+"/api/notifications-new-count/";

    public static final String businessAction = domain+"/api/business-action";

    public static final String suggestBusiness = domain+"/api/suggest-business";

    public static final String townNotices = domain+"/api/town/notices/";

    public static final String townContacts = domain+"/api/town/contacts/";

    // Account endpoints

    private static final String domainAccount = host != null ? host : "https://marketplace.example";

    /**
     * Sits among the account endpoints but is built on domain, not domainAccount; DBHandler posts
     * its install and upgrade actions here.
     */
    public static final String appAction = domain+"/api/app-action";

    public static final String createAccount = domainAccount+"/api/create-account";

    public static final String updateAccount = domainAccount+"/api/update-account";

    public static final String forgotPassword = domainAccount+"/api/forgot-password";

    public static final String login = domainAccount+"/api/login";

    /**
     * The private constructor stops instantiation, so the class only exposes its constants.
     */
    private RestUrls() {}


}
