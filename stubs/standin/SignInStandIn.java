package standin;

/**
 * The one setting behind the sign-in stand-ins (Google sign-in, Facebook login, Firebase Auth and
 * the app's LinkedInHelper). System property {@code stub.signin.account} =
 * {@code "Name|email@x|id"}, read at each call: when it is unset or empty the services answer
 * "cancelled". Tokens handed out are "google-id-token-&lt;id&gt;", "facebook-token-&lt;id&gt;",
 * "linkedin-token-&lt;id&gt;" and, for the Firebase user, "firebase-token-&lt;uid&gt;".
 */
public final class SignInStandIn {

    public static final String PROPERTY = "stub.signin.account";

    private SignInStandIn() {
    }

    /**
     * {name, email, id} from the setting, or null when no account is set.
     */
    public static String[] account() {
        String value = System.getProperty(PROPERTY);
        if (value == null || value.isEmpty()) {
            return null;
        }
        String[] parts = value.split("\\|", -1);
        return new String[]{parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : ""};
    }
}
