/*
 * Holds the ten app-detail strings given to the constructor; the class declares no method to read
 * or change them.
 */
package prilelor.items;

/**
 * The app's details as the server describes them.
 */
public class AppDetails {
    private String appName, appLogo, appDescription, appVersion, appAuthor, appContact, appEmail,
            appWebsite, appPrivacyPolicy, appDevelopedBy;

    /**
     * All ten parameters are strings taken by position, so two swapped arguments still compile and
     * fill the wrong fields.
     */
    public AppDetails(String appName, String appLogo, String appDescription, String appVersion, String appAuthor,
                      String appContact, String appEmail, String appWebsite, String appPrivacyPolicy,
                      String appDevelopedBy) {
        this.appName = appName;
        this.appLogo = appLogo;
        this.appDescription = appDescription;
        this.appVersion = appVersion;
        this.appAuthor = appAuthor;
        this.appContact = appContact;
        this.appEmail = appEmail;
        this.appWebsite = appWebsite;
        this.appPrivacyPolicy = appPrivacyPolicy;
        this.appDevelopedBy = appDevelopedBy;
    }
}
