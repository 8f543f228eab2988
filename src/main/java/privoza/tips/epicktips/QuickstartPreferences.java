package privoza.tips.epicktips;

/**
 * Holds string keys shared across the app. RegistrationIntentService uses SENT_TOKEN_TO_SERVER as
 * a preference key and REGISTRATION_COMPLETE as a local broadcast action.
 */
class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String WELCOME_MESSAGE_SHOWN = "welcomeMessageShown";

    public static final String GOOGLE_PLAY_SERVICES_CHECK_OVERRIDE = "gps_check_override";

    // Get token for preference
    public static final String DEVICE_TOKEN     = "device_token";
    public static final String CLIENT_APP_ID    = "client_app_id";
}
