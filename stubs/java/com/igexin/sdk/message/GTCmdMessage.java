// Stand-in for the Getui push SDK (not served). The push server cannot be had: initialize makes a
// client id and hands it, and later messages, to the app's GTIntentService (found through the
// manifest under GTIntentService.ACTION) as the SDK's own service would.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
