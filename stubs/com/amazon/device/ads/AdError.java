// Stand-in for the Amazon ad network's AdError.
package com.amazon.device.ads;

public class AdError {
}
