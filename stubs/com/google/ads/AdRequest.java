/* Stand-in for the ad SDK, which is not rebuilt here: it lets the screens run and shows no ads. */
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
	}
}
