// Stand-in for the Amazon ad network's AdSize.
package com.amazon.device.ads;

public enum AdSize {
	SIZE_320x50, SIZE_600x90, SIZE_728x90, SIZE_1024x50
}
