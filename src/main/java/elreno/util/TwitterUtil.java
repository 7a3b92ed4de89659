/*
 * Starts Twitter OAuth sign-in with twitter4j. It builds a client from the configured consumer key
 * and secret, fetches a request token on a new background thread, and launches the web-view auth
 * activity for a result with the token's authentication URL. The client and token live in static
 * fields that are written and read under the class lock, and callers read them through the
 * synchronized getters.
 */
package elreno.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

import elreno.ElrenoConfig;
import elreno.module.auth.TwitterWebViewAuthActivity;
import elreno.module.main.ElrenoLogger;

public class TwitterUtil {

    public static final String TWITTER_EXTRA_VERIFIER_KEY = "access key";
    /**
     * Request code passed to startActivityForResult when the auth activity is launched.
     */
    public static final int TWITTER_REQUEST_CODE = 42;

    private static Twitter mTwitter;
    private static RequestToken mToken;

    /**
     * Read once from ElrenoConfig when the class loads.
     */
    private static String mTwitterConsumerKey = ElrenoConfig.twitterConsumerKey();
    private static String mTwitterConsumerSecret = ElrenoConfig.twitterConsumerSecret();
    /**
     * Public and non-final, so a change here affects the callback URL of any later token request.
     */
    public static String mTwitterCallbackUrl = ElrenoConfig.twitterCallbackUrl();

    public static void signInTwitter(final Activity activity) {
        ConfigurationBuilder confbuilder = new ConfigurationBuilder();
        confbuilder.setOAuthConsumerKey(mTwitterConsumerKey);
        confbuilder.setOAuthConsumerSecret(mTwitterConsumerSecret);
        Configuration myconf = confbuilder.build();
        final Twitter twitter = new TwitterFactory(myconf).getInstance();
        // Publishing the new client under the class lock lets a later sign-in replace this one.
        synchronized (TwitterUtil.class) {
            mTwitter = twitter;
        }

        Thread t = new Thread(() -> {
            try {
                RequestToken token = twitter.getOAuthRequestToken(mTwitterCallbackUrl);
                synchronized (TwitterUtil.class) {
                    // If another sign-in replaced mTwitter in the meantime, this token is dropped
                    // and no activity starts, so the stored client and token always belong
                    // together.
                    if (mTwitter != twitter) {
                        return;
                    }
                    mToken = token;
                    activity.startActivityForResult(new Intent(activity, TwitterWebViewAuthActivity.class).putExtra("mUrl", token.getAuthenticationURL()), TWITTER_REQUEST_CODE);
                }
            } catch (TwitterException e1) {
                // Gives this new worker thread a Looper before ElrenoLogger.showPrettyError runs
                // on it; each sign-in uses its own thread, so prepare runs at most once per
                // thread.
                Looper.prepare();
                ElrenoLogger.showPrettyError(activity, e1, e1.toString());
                e1.printStackTrace();
            }
        });
        t.start();
    }

    /**
     * Uses the same class lock as the writes, so a reader sees the client and token from the same
     * sign-in.
     */
    public static synchronized Twitter getTwitter() {
        return mTwitter;
    }

    public static synchronized RequestToken getRequestToken() {
        return mToken;
    }

}
