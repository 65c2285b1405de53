// Stand-in for the IronSource SDK (ad service): why a request failed. This stand-in fails none.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
}
