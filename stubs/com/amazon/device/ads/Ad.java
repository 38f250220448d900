// Stand-in for the Amazon ad network's Ad.
package com.amazon.device.ads;

public interface Ad {
}
