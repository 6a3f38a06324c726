// Stand-in for the backup SDK's plugin handler: the token the host gives a running plugin; plugins only hand it on to their base class.
package com.oplus.backup.sdk.component;

public class BRPluginHandler {
}
