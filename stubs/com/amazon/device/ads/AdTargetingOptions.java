// Stand-in for the Amazon ad network's AdTargetingOptions.
package com.amazon.device.ads;

public class AdTargetingOptions {
}
