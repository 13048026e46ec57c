package stubs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the WebView engine's part of WebChromeClient.FileChooserParams.parseResult, which
 * Robolectric has no provider for: an accepted choice gives the chosen content Uri, anything else
 * gives null. Registered for every run in src/test/resources/robolectric.properties.
 */
@Implements(WebChromeClient.FileChooserParams.class)
public class SombraSelectorFicheros {

    @Implementation
    protected static Uri[] parseResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        return new Uri[] {data.getData()};
    }
}
