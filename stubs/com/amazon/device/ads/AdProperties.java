// Stand-in for the Amazon ad network's AdProperties.
package com.amazon.device.ads;

public class AdProperties {
}
