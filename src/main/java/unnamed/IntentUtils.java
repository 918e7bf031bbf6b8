package unnamed;

import android.content.Intent;
import android.net.Uri;

/**
 * Builds the intents that open a link or an e-mail outside the app.
 */
public class IntentUtils {

    public static Intent viewIntent(String url) {
        // Uri.parse does not validate. When no activity resolves the result, startActivity throws
        // ActivityNotFoundException.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * Only mail apps answer a mailto: SENDTO, so a chooser over this intent lists mail apps alone.
     */
    public static Intent emailIntent(String address, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        return intent;
    }
}
